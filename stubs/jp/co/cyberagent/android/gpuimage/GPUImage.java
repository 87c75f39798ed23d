package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Stand-in for GPUImage's OpenGL ES renderer, which is not rebuilt here (this host has no GL).
 * It keeps the image and hands back a new bitmap of it, with no filter drawn; the filters
 * themselves are the served package's.
 */
public class GPUImage {

    private Bitmap image;

    /**
     * The context is ignored; the library's constructor throws when OpenGL ES 2.0 is unsupported.
     */
    public GPUImage(Context context) {
    }

    public void setImage(Bitmap bitmap) {
        image = bitmap;
    }

    public void setFilter(GPUImageFilter filter) {
    }

    public Bitmap getBitmapWithFilterApplied() {
        return image.copy(Bitmap.Config.ARGB_8888, true);
    }
}

/*
 * Maps each editor effect to a newly built GPUImage filter, so every call returns a new filter
 * object that the caller owns. Only the lookup effect uses the Context, to decode its lookup image
 * from the app's drawables. Every other branch only constructs a filter with fixed parameters. The
 * tests expect the enum's eighteen values to give eighteen distinct filter classes.
 */
package com.raltetec.tatoos;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.PointF;

import com.raltetec.piercing.photo.editor.R;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorBalanceFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageEmbossFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFalseColorFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHazeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHighlightShadowFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageKuwaharaFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMonochromeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePosterizeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;

/**
 * The effects of the editor's strip. Where a filter's default would leave the photo as it is,
 * a value that shows is set.
 */
public class EffectFilters {

    /**
     * Every constant needs its own case below except VIGNETTE, which the default branch serves. A
     * new constant added without a case would quietly produce a vignette.
     */
    public enum EffectType {
        LOOKUP_AMATORKA, COLOR_BALANCE, CONTRAST, EXPOSURE, FALSE_COLOR, GAMMA, HAZE,
        HIGHLIGHT_SHADOW, HUE, MONOCHROME, SATURATION, SEPIA, SHARPEN, TONE_CURVE, EMBOSS,
        KUWAHARA, POSTERIZE, VIGNETTE
    }

    /**
     * Never returns null, because the default branch catches VIGNETTE and any value without a
     * case. A null type throws from the switch itself.
     */
    public static GPUImageFilter createFilter(Context context, EffectType type) {
        switch (type) {
            case LOOKUP_AMATORKA:
                GPUImageLookupFilter lookupFilter = new GPUImageLookupFilter();
                // The lookup image is decoded again on every call.
                lookupFilter.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.lookup_amatorka));
                return lookupFilter;
            case COLOR_BALANCE:
                GPUImageColorBalanceFilter colorBalanceFilter = new GPUImageColorBalanceFilter();
                // The three values shift the midtones: +0.3 for red, none for green and -0.3 for
                // blue, which warms the middle tones.
                colorBalanceFilter.setMidtones(new float[]{0.3f, 0.0f, -0.3f});
                return colorBalanceFilter;
            case CONTRAST:
                return new GPUImageContrastFilter(2.0f);
            case EXPOSURE:
                return new GPUImageExposureFilter(1.0f);
            case FALSE_COLOR:
                return new GPUImageFalseColorFilter();
            case GAMMA:
                return new GPUImageGammaFilter(2.0f);
            case HAZE:
                return new GPUImageHazeFilter(0.3f, 0.1f);
            case HIGHLIGHT_SHADOW:
                return new GPUImageHighlightShadowFilter(0.6f, 0.4f);
            case HUE:
                return new GPUImageHueFilter(90.0f);
            case MONOCHROME:
                return new GPUImageMonochromeFilter(1.0f, new float[]{0.6f, 0.45f, 0.3f, 1.0f});
            case SATURATION:
                return new GPUImageSaturationFilter(2.0f);
            case SEPIA:
                return new GPUImageSepiaToneFilter(1.0f);
            case SHARPEN:
                return new GPUImageSharpenFilter(2.0f);
            case TONE_CURVE:
                GPUImageToneCurveFilter toneCurveFilter = new GPUImageToneCurveFilter();
                // The curve passes through three points. Black stays at 0 and white stays at 1,
                // but input 0.5 is lifted to 0.7, which brightens the midtones.
                toneCurveFilter.setRgbCompositeControlPoints(new PointF[]{
                        new PointF(0.0f, 0.0f), new PointF(0.5f, 0.7f), new PointF(1.0f, 1.0f)});
                return toneCurveFilter;
            case EMBOSS:
                return new GPUImageEmbossFilter(1.0f);
            case KUWAHARA:
                return new GPUImageKuwaharaFilter(3);
            case POSTERIZE:
                return new GPUImagePosterizeFilter(4);
            default:
                // The vignette is centred at (0.5, 0.5) in texture coordinates and is black. It
                // starts to darken 0.3 of the way out and is full at 0.75.
                return new GPUImageVignetteFilter(new PointF(0.5f, 0.5f), new float[]{0.0f, 0.0f, 0.0f}, 0.3f, 0.75f);
        }
    }
}

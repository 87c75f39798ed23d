/*
 * Lists the file names in the assets' tatoos/category folder and turns each into a category item.
 * The category strip therefore follows whatever thumbnails are packaged.
 */
package com.raltetec.tatoos.data;

import android.content.Context;

import com.raltetec.tatoos.model.StickerItem;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Sticker categories, one for each thumbnail in the assets' tatoos/category/ folder.
 */
public class StickerRepository {

    public static ArrayList<StickerItem> getStickers(Context context) {
        ArrayList<StickerItem> stickers = new ArrayList<>();
        try {
            for (String fileName : context.getAssets().list("tatoos/category")) {
                // The category's name is the thumbnail's file name less its extension.
                stickers.add(new StickerItem(fileName.substring(0, fileName.lastIndexOf('.')), fileName));
            }
        } catch (IOException e) {
            // A failed listing is only logged, so callers get an empty or partial list instead of
            // an exception.
            e.printStackTrace();
        }
        return stickers;
    }
}

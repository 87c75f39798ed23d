/*
 * An immutable pair of a category's display name and its thumbnail file name. The repository
 * builds these from asset listings.
 */
package com.raltetec.tatoos.model;

/**
 * A sticker category: its name and the file name of its thumbnail.
 */
public class StickerItem {

    private final String name;
    private final String fileName;

    public StickerItem(String name, String fileName) {
        this.name = name;
        this.fileName = fileName;
    }

    public String getName() {
        return name;
    }

    public String getFileName() {
        return fileName;
    }
}

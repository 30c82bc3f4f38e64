/*
 * Holds one image's drawable, whose bounds StickerView sets and reads to draw and move it.
 */
package com.talritro.pdfcreator.stickerview;

import android.graphics.drawable.Drawable;

/**
 * One image on a page. Its drawable's bounds are where the image stands in the StickerView.
 */
public class DrawableSticker {

    final Drawable drawable;

    public DrawableSticker(Drawable drawable) {
        this.drawable = drawable;
    }
}

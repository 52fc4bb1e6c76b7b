/*
 * Contract for a single step that takes a bitmap and returns a processed bitmap.
 */
package com.galvimex.asyncimageview;

import android.graphics.Bitmap;

public interface ImageProcessor {
    Bitmap processImage(Bitmap bitmap);
}

/*
 * Reads an image file's pixel width and height by decoding only its header, which costs no bitmap
 * memory.
 */
package com.albetia.youguang.im.helper;

import android.graphics.BitmapFactory;

/** Facts about files sent in a chat. */
public class FileDataHelper {
    /** {width, height} of the image file, without decoding its pixels. */
    public static int[] getImageParamByIntsFile(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and allocates
        // no pixels; if the file is missing or is not an image, both come back as -1, so callers
        // get {-1, -1}.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        return new int[]{options.outWidth, options.outHeight};
    }
}

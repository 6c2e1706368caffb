/*
 * Builds the intents that pick an image from the gallery or start the camera, each with a Fragment
 * and an Activity overload. It also creates the file a capture writes into and rotates a decoded
 * bitmap upright from its EXIF data. A caller makes the output Uri with getOutputMediaFileUri,
 * passes it to captureImage, then on the result reads the angle with readPictureDegree and applies
 * it with rotaingImageView.
 */
package com.albetia.youguang.im.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

import com.albetia.youguang.util.AppCommonUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Taking a photo, picking one from the gallery, and turning it upright. */
public class CameraUtil {
    /**
     * Type values for getOutputMediaFileUri; any value other than MEDIA_TYPE_VIDEO gives an image
     * file.
     */
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;

    public static void pickImageSimple(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(pickIntent(), requestCode);
    }

    public static void pickImageSimple(Activity activity, int requestCode) {
        activity.startActivityForResult(pickIntent(), requestCode);
    }

    private static Intent pickIntent() {
        // Picks from the shared image collection; the type narrows the chooser to images.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        return intent;
    }

    public static void captureImage(Fragment fragment, Uri output, int requestCode) {
        // requireContext throws when the fragment is not attached.
        fragment.startActivityForResult(captureIntent(fragment.requireContext(), output), requestCode);
    }

    public static void captureImage(Activity activity, Uri output, int requestCode) {
        activity.startActivityForResult(captureIntent(activity, output), requestCode);
    }

    /** The camera writes the file of output (a file Uri) through the FileProvider. */
    private static Intent captureIntent(Context context, Uri output) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // output must be a file Uri; its path is turned into a FileProvider content Uri, since
        // newer Android versions reject a raw file Uri passed to another app.
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                AppCommonUtil.getFileProviderUri(context, new File(output.getPath())));
        // Lets the camera app write through that content Uri.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }

    /** A new file in the app's pictures (type 1) or movies (type 2) folder. */
    public static Uri getOutputMediaFileUri(Context context, int type) {
        // The app's external folder, or internal storage when external storage is unavailable
        // (null).
        File dir = context.getExternalFilesDir(type == MEDIA_TYPE_VIDEO ? "Movies" : "Pictures");
        if (dir == null) {
            dir = context.getFilesDir();
        }
        dir.mkdirs();
        // The stamp is precise to the second, so two calls in the same second return the same file
        // name.
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        return Uri.fromFile(new File(dir, (type == MEDIA_TYPE_VIDEO ? "VID_" + stamp + ".mp4" : "IMG_" + stamp + ".jpg")));
    }

    public static String getImagePathFromUri(Context context, Uri uri) {
        return FileUtil.getPath(context, uri);
    }

    /** The rotation the camera recorded in the photo's EXIF data, in degrees. */
    public static int readPictureDegree(String path) {
        try {
            // A photo without the orientation tag counts as normal, giving 0.
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            // An unreadable file also gives 0, leaving the image unrotated.
            return 0;
        }
    }

    public static Bitmap rotaingImageView(int degree, Bitmap bitmap) {
        // For null or 0 degrees the same bitmap comes back, not a copy.
        if (bitmap == null || degree == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // A 90-degree turn swaps the sides: a 32×24 bitmap becomes 24×32; true smooths with
        // filtering.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}

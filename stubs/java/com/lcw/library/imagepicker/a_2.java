// Stand-in for ImagePicker (com.lcw.library.imagepicker), which no registry serves, under the
// short name the app uses (a_2): a() getInstance, a(String) setTitle, a(boolean) showCamera,
// b(boolean) showImage, c(boolean) showVideo, a(int) setMaxCount, a(ArrayList) setImagePaths,
// a(ImageLoader) setImageLoader, a(Activity, int) start. start opens ImagePickerActivity, which
// answers the request code with the selected file paths in the "selectItems" extra.
package com.lcw.library.imagepicker;

import android.app.Activity;
import android.content.Intent;

import com.lcw.library.imagepicker.utils.ImageLoader;

import java.util.ArrayList;

public class a_2 {
    private static final a_2 INSTANCE = new a_2();

    private String title;
    private boolean showCamera;
    private boolean showImage = true;
    private boolean showVideo = true;
    private int maxCount = 1;
    private ArrayList<String> imagePaths = new ArrayList<>();
    private ImageLoader imageLoader;

    private a_2() {
    }

    public static a_2 a() {
        return INSTANCE;
    }

    public a_2 a(String title) {
        this.title = title;
        return this;
    }

    /** The system picker offers the camera where it can; the flag is kept for the app's call. */
    public a_2 a(boolean showCamera) {
        this.showCamera = showCamera;
        return this;
    }

    public a_2 b(boolean showImage) {
        this.showImage = showImage;
        return this;
    }

    public a_2 c(boolean showVideo) {
        this.showVideo = showVideo;
        return this;
    }

    public a_2 a(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    public a_2 a(ArrayList<String> imagePaths) {
        this.imagePaths = imagePaths == null ? new ArrayList<String>() : imagePaths;
        return this;
    }

    public a_2 a(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    public void a(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, ImagePickerActivity.class);
        intent.putExtra(ImagePickerActivity.EXTRA_TITLE, title);
        intent.putExtra(ImagePickerActivity.EXTRA_SHOW_IMAGE, showImage);
        intent.putExtra(ImagePickerActivity.EXTRA_SHOW_VIDEO, showVideo);
        intent.putExtra(ImagePickerActivity.EXTRA_MAX_COUNT, maxCount);
        intent.putStringArrayListExtra(ImagePickerActivity.EXTRA_SELECTED, new ArrayList<>(imagePaths));
        activity.startActivityForResult(intent, requestCode);
    }
}

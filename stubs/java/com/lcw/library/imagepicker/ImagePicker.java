// Stand-in for ImagePicker (com.lcw.library.imagepicker), which no registry serves. start opens
// ImagePickerActivity, which answers the request code with the selected file paths in the
// "selectItems" extra.
package com.lcw.library.imagepicker;

import android.app.Activity;
import android.content.Intent;

import com.lcw.library.imagepicker.utils.ImageLoader;

import java.util.ArrayList;

public class ImagePicker {
    private static final ImagePicker INSTANCE = new ImagePicker();

    private String title;
    private boolean showCamera;
    private boolean showImage = true;
    private boolean showVideo = true;
    private int maxCount = 1;
    private ArrayList<String> imagePaths = new ArrayList<>();
    private ImageLoader imageLoader;

    private ImagePicker() {
    }

    public static ImagePicker getInstance() {
        return INSTANCE;
    }

    public ImagePicker setTitle(String title) {
        this.title = title;
        return this;
    }

    /** The system picker offers the camera where it can; the flag is kept for the app's call. */
    public ImagePicker showCamera(boolean showCamera) {
        this.showCamera = showCamera;
        return this;
    }

    public ImagePicker showImage(boolean showImage) {
        this.showImage = showImage;
        return this;
    }

    public ImagePicker showVideo(boolean showVideo) {
        this.showVideo = showVideo;
        return this;
    }

    public ImagePicker setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    public ImagePicker setImagePaths(ArrayList<String> imagePaths) {
        this.imagePaths = imagePaths == null ? new ArrayList<String>() : imagePaths;
        return this;
    }

    public ImagePicker setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    public void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, ImagePickerActivity.class);
        intent.putExtra(ImagePickerActivity.EXTRA_TITLE, title);
        intent.putExtra(ImagePickerActivity.EXTRA_SHOW_IMAGE, showImage);
        intent.putExtra(ImagePickerActivity.EXTRA_SHOW_VIDEO, showVideo);
        intent.putExtra(ImagePickerActivity.EXTRA_MAX_COUNT, maxCount);
        intent.putStringArrayListExtra(ImagePickerActivity.EXTRA_SELECTED, new ArrayList<>(imagePaths));
        activity.startActivityForResult(intent, requestCode);
    }
}

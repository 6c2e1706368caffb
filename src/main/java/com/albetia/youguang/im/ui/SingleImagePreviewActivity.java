/*
 * Makes a single image view, black behind the picture, the whole screen and loads image_uri into
 * it with Glide, fitted inside the screen.
 */
package com.albetia.youguang.im.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;

import com.bumptech.glide.Glide;

/** One picture full screen (extra image_uri: a URL or a local path); tap closes it. */
public class SingleImagePreviewActivity extends Activity {
    /** shared-element name of the picture opened from a chat row or a card */
    public static final String TRANSIT_PIC = "transit_pic";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView image = new ImageView(this);
        image.setBackgroundColor(Color.BLACK);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // A caller that opens this screen with a shared-element transition named TRANSIT_PIC gets
        // the picture animated into place.
        ViewCompat.setTransitionName(image, TRANSIT_PIC);
        image.setOnClickListener(v -> finish());
        setContentView(image);
        Glide.with(this).load(getIntent().getStringExtra("image_uri")).into(image);
    }
}

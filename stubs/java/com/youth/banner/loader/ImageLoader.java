// Stand-in for Banner 1.4 (com.youth.banner), which no registry serves: loads one page's image
// (the path is whatever the app put in Banner.setImages) into that page's ImageView.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}

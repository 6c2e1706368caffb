package com.albetia.youguang.im.util;

import com.lcw.library.imagepicker.utils.ImageLoader;

/** The image loader handed to the image picker (pictures through Glide). */
public class GlideLoader implements ImageLoader {
}

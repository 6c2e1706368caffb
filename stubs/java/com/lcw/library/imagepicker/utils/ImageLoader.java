// Stand-in for ImagePicker (com.lcw.library.imagepicker), which no registry serves: the type of
// the image loader the app hands to the picker. The stand-in picker opens the system's picker
// screen, which draws its own thumbnails, so it asks nothing of the loader.
package com.lcw.library.imagepicker.utils;

public interface ImageLoader {
}

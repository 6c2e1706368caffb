/*
 * Maps gif-message names to drawable ids in a fixed table built once when the class loads.
 */
package com.albetia.youguang.im.util;

import com.albetia.youguang.R;

import java.util.LinkedHashMap;
import java.util.Map;

/** Names of the gif messages (type 5) and their pictures. */
public class SmileyParser {
    public static class Gifs {
        /**
         * LinkedHashMap keeps insertion order, so names() lists smile before thumb and the panel
         * shows them in that order.
         */
        private static final Map<String, Integer> GIFS = new LinkedHashMap<>();

        static {
            GIFS.put("smile", R.drawable.im_gif_smile);
            GIFS.put("thumb", R.drawable.im_gif_thumb);
        }

        /** The gif names offered in the input, in order. */
        public static String[] names() {
            return GIFS.keySet().toArray(new String[0]);
        }

        /** The picture of the gif name, or -1 when there is none. */
        public static int textMapId(String name) {
            // A null or unknown name gives -1, which is not a valid resource id, so callers need
            // to check the result before using it.
            Integer id = name == null ? null : GIFS.get(name);
            return id == null ? -1 : id;
        }
    }
}

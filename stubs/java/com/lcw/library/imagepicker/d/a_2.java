// Stand-in for ImagePicker (com.lcw.library.imagepicker), which no registry serves: its
// CommonExecutor under the short name the app uses (d.a_2); a() is getInstance() and
// a(Runnable) runs the task on a background thread.
package com.lcw.library.imagepicker.d;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class a_2 {
    private static final a_2 INSTANCE = new a_2();

    private final ExecutorService executor = Executors.newCachedThreadPool();

    private a_2() {
    }

    public static a_2 a() {
        return INSTANCE;
    }

    public void a(Runnable task) {
        executor.execute(task);
    }
}

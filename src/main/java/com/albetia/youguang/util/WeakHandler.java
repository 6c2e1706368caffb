/*
 * Handler base that holds its target only weakly and passes each message to onMessage together
 * with the target, dropping messages once the target has been collected.
 */
package com.albetia.youguang.util;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.lang.reflect.Modifier;

public abstract class WeakHandler<T> extends Handler {

    private WeakReference<T> reference;

    public WeakHandler(T t) {
        reference = new WeakReference<>(t);
        checkStatic();
    }

    /**
     * 强制必须是静态的handler
     */
    private void checkStatic() {
        Class<?> clazz = getClass();
        int modifiers = clazz.getModifiers();
        boolean isStatic = Modifier.isStatic(modifiers);
        // A '$' after the first character marks a nested, inner, local or anonymous class; any
        // such class that is not static makes construction throw.
        boolean isLocal = clazz.getName().indexOf((int) '$') > 0;

        if (!isStatic && isLocal) {
            throw new RuntimeException("handler not static");
        }
    }

    @Override
    public final void dispatchMessage(Message msg) {
        super.dispatchMessage(msg);
    }

    public abstract void onMessage(T t, Message msg);

    @Override
    public final void handleMessage(Message msg) {
        if (reference == null || reference.get() == null) {
            return;
        }
        onMessage(reference.get(), msg);
    }
}

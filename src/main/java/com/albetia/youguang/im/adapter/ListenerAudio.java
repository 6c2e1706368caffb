/*
 * Single no-argument callback, ideChange, for implementers to react to.
 */
package com.albetia.youguang.im.adapter;

public interface ListenerAudio {

     void ideChange();

}

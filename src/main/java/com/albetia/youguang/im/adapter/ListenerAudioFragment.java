/*
 * Single no-argument callback, ideChangeFragment, for implementers to react to.
 */
package com.albetia.youguang.im.adapter;

public interface ListenerAudioFragment {

     void ideChangeFragment();

}

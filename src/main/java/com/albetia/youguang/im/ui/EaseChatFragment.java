/*
 * Empty, deprecated subclass of EaseBaseFragment; ChatFragment extends it.
 */
package com.albetia.youguang.im.ui;

@Deprecated
public class EaseChatFragment extends EaseBaseFragment {

}

package com.albetia.youguang.im.ui;

/**
 * IM界面 - 聊天界面
 */
@Deprecated
public class ChatFragment extends EaseChatFragment {

}

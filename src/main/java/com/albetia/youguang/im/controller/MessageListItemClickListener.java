package com.albetia.youguang.im.controller;

/** Taps on the rows of the older message list (EaseMessageAdapter). */
public interface MessageListItemClickListener {
}

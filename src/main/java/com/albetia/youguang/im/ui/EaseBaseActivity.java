package com.albetia.youguang.im.ui;

import androidx.fragment.app.FragmentActivity;

/** Base of the chat screens: a fragment host (the screens register with EventBus themselves). */
public class EaseBaseActivity extends FragmentActivity {
}

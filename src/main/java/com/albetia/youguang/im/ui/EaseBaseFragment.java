package com.albetia.youguang.im.ui;

import androidx.fragment.app.Fragment;

/** Base of the older chat fragments. */
public class EaseBaseFragment extends Fragment {
}

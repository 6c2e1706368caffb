/*
 * Creates the sign-in fragment for position 0 and the footprint fragment for position 1 on the
 * first request, then returns the cached instance; any other position returns null.
 */
package com.albetia.youguang.fragments;

import java.util.HashMap;
import java.util.Map;

/**
 * 移动办公
 */
public class OutSideSignFragmentFactory {
    private Map<Integer, BaseFragment> fragmentCache = new HashMap<>();
    public BaseFragment getFragment(int position) {
        BaseFragment fragment = fragmentCache.get(position);
        if (null == fragment) {
            switch (position) {
                case 0: {
                    //签到
                    fragment = new OutSideSignFragment();
                    break;
                }
                case 1: {
                    //轨迹
                    fragment = new FootprintFragment();
                    break;
                }

                default:
                    break;
            }
            // A null result is cached too, and it reads back as a miss on the next call.
            fragmentCache.put(position, fragment);
        }
        return fragment;
    }
}

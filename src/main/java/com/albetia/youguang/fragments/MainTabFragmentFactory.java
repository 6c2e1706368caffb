/*
 * Maps each bottom-tab position of the main screen to its fragment. Each fragment is built only on
 * the first request and kept in fragmentCache, so returning to a tab reuses the same instance and
 * its state.
 */
package com.albetia.youguang.fragments;

import java.util.HashMap;
import java.util.Map;

/**
 * 主页面底部标签
 */
public class MainTabFragmentFactory {
    private Map<Integer, BaseFragment> fragmentCache = new HashMap<>();
    public BaseFragment getFragment(int position) {
        BaseFragment fragment = fragmentCache.get(position);
        if (null == fragment) {
            switch (position) {
                case 0: {
                    //首页
                    fragment = new MyHomeFragment();
                    break;
                }
                case 1: {
                    //工作台
                    fragment = new WorkBenchFragment();
                    break;
                }
                case 2: {
                    //发现
                    fragment = new FindFragment();
                    break;
                }
                case 3: {
                    //我的
                    fragment = new UserInfoFragment();
                    break;
                }

                default:
                    break;
            }
            // For positions other than 0 to 3 the fragment stays null; that null is cached and
            // returned, and the next call reads null and runs the switch again.
            fragmentCache.put(position, fragment);
        }
        return fragment;
    }
}

/*
 * Lazily creates the daily (position 0) and weekly (position 1) statistics fragments and caches
 * each by position, so repeated requests get the same instance; other positions return null.
 */
package com.albetia.youguang.fragments;

import java.util.HashMap;
import java.util.Map;

/**
 * 统计三级标签
 */
public class StatisticsFragmentFactory {
    private Map<Integer, BaseFragment> fragmentCache = new HashMap<>();
    public BaseFragment getFragment(int position) {
        BaseFragment fragment = fragmentCache.get(position);
        if (null == fragment) {
            switch (position) {
                case 0: {
                    //日统计
                    fragment = new DailyStatisticsFragment();
                    break;
                }
                case 1: {
                    //周统计
                    fragment = new WeeklyStatisticsFragment();
                    break;
                }


                default:
                    break;
            }
            // Caching happens after the switch, so a null from the default branch is stored as
            // well.
            fragmentCache.put(position, fragment);
        }
        return fragment;
    }
}

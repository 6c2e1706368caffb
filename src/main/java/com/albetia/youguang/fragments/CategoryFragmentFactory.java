/*
 * Hands out the fragment for each position of these sub-tabs, creating it on the first request and
 * caching it in a map so later calls for the same position return the same instance.
 */
package com.albetia.youguang.fragments;

import java.util.HashMap;
import java.util.Map;

/**
 * 考勤详情二级标签
 */
public class CategoryFragmentFactory {
    private Map<Integer, BaseFragment> fragmentCache = new HashMap<>();

    public BaseFragment getFragment(int position) {
        BaseFragment fragment = fragmentCache.get(position);
        if (null == fragment) {
            switch (position) {
                case 0: {
                    //打卡
                    fragment = new ClockFragment();
                    break;
                }
                case 1: {
                    //打卡记录
                    fragment = new RecordFragment();
                    break;
                }
                case 2: {
                    //统计
                    fragment = new StatisticsFragment();
                    break;
                }


                default:
                    break;
            }
            // For a position outside 0 to 2 the fragment is null, and a stored null reads back as
            // null, so a later call for that position enters the switch again.
            fragmentCache.put(position, fragment);
        }
        return fragment;
    }
}

/*
 * Builds the organization-list and group-list fragments on demand and caches them by position.
 * Each receives the constructor's operateType under the key "operateType".
 */
package com.albetia.youguang.fragments;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * 组织列表和群组列表二级标签
 */
public class OperateFragmentFactory {
    private Map<Integer, BaseFragment> fragmentCache = new HashMap<>();
    private int operateType;

    public OperateFragmentFactory(int operateType) {
        this.operateType = operateType;
    }

    public BaseFragment getFragment(int position) {
        BaseFragment fragment = fragmentCache.get(position);
        if (null == fragment) {

            // A new Bundle is made on each miss, so the two fragments never share an arguments
            // object. operateType is fixed for the life of the factory, so both always get the
            // same value.
            Bundle bundle = new Bundle();
            bundle.putInt("operateType", operateType);
            switch (position) {
                case 0: {
                    //组织列表
                    fragment = new OrganizationFragment();
                    fragment.setArguments(bundle);
                    break;
                }
                case 1: {
                    //群组列表
                    fragment = new GroupListFragment();
                    fragment.setArguments(bundle);
                    break;
                }

                default:
                    break;
            }
            fragmentCache.put(position, fragment);
        }
        return fragment;
    }
}

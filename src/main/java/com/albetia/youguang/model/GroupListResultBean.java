package com.albetia.youguang.model;

/**
 * Reply listing chat groups found; its code is a number.
 */
public class GroupListResultBean extends PageResultBean<SearchResultEntity.GroupsBean> {
}

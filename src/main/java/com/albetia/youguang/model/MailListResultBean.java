package com.albetia.youguang.model;

/**
 * Reply listing people found; its code is a number.
 */
public class MailListResultBean extends PageResultBean<SearchResultEntity.AddressbookBean> {
}

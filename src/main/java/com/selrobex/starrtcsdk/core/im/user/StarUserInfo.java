package com.selrobex.starrtcsdk.core.im.user;

/**
 * 用户实体类
 */
public class StarUserInfo{
    /**
     * 用户id
     */
    public String userId;

    /**
     * 用户名称
     */
    public String userName;

    /**
     * 用户头像url
     */
    public String userAvatar;
}

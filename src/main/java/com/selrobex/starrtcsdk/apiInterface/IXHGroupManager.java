package com.selrobex.starrtcsdk.apiInterface;

import com.selrobex.starrtcsdk.KeepMe;
import com.selrobex.starrtcsdk.core.im.message.XHIMMessage;

import java.util.ArrayList;

/**
 * Group API. Every group operation names the group by gid. Member sets are passed as
 * ArrayList<String>. In the send methods, members lists who gets the push, not who belongs to the
 * group.
 */
@KeepMe
public interface IXHGroupManager {
    /**
     * 添加监听器
     * */
    void                addListener(IXHGroupManagerListener listener);
    /**
     * 查询群组列表
     * */
    void                queryGroupList(IXHResultCallback callback);
    /**
     * 查询群组成员
     * @param gid   群id
     * */
    void                queryGroupInfo(String gid, IXHResultCallback callback);
    /**
     * 创建群组
     * @param gid   群id
     * */
    void                createGroup(String gid, IXHResultCallback callback);
    /**
     * 删除群组
     * @param gid   群id
     * */
    void                deleteGroup(String gid, IXHResultCallback callback);
    /**
     * 添加群成员
     * @param gid       群id
     * @param members   加入的群成员
     * */
    void                addGroupMembers(String gid, ArrayList<String> members, IXHResultCallback callback);
    /**
     * 删除群成员
     * @param gid       群id
     * @param members   删除的群成员
     * */
    void                deleteGroupMembers(String gid, ArrayList<String> members, IXHResultCallback callback);
    /**
     * 发送可以离线的关键消息，群消息
     * @param gid   群id
     * @param members   需要推送的人
     * */
    XHIMMessage         sendMessage(String gid, ArrayList<String> members, String content, IXHResultCallback callback);
    /**
     * 发送不离线的非关键消息，群消息
     * @param gid   群id
     * @param members   需要推送的人
     * */
    XHIMMessage         sendOnlineMessage(String gid, ArrayList<String> members, String content, IXHResultCallback callback);
    /**
     * 离线推送开关
     * @param gid   群id
     * */
    void                setPushEnable(String gid,Boolean enable, IXHResultCallback callback);
    /**
     * 删除该管理器内所有本地数据
     * */
    void                clear();
}

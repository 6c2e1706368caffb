package com.selrobex.starrtcsdk.apiInterface;

import com.selrobex.starrtcsdk.KeepMe;
import com.selrobex.starrtcsdk.api.XHConstants;
import com.selrobex.starrtcsdk.core.im.message.XHIMMessage;

/**
 * Most operations name the room through chatroomId, but sendMessage and sendPrivateMessage do not.
 * Those two act on a room the implementation already holds. The list type is an int for saveToList
 * and deleteFromList but a String for queryList, so callers must keep the two forms in step.
 */
@KeepMe
public interface IXHChatroomManager {
    /**
     * 创建一个聊天室
     * @param chatroomId    房间号
     * @param type          房间类型
     * */
    void            createChatroom(String chatroomId, XHConstants.XHChatroomType type, IXHResultCallback callback);
    /**
     * 删除一个聊天室
     * @param chatroomId    房间号
     * */
    void            deleteChatroom(String chatroomId, IXHResultCallback callback);
    /**
     * 加入一个聊天室
     * @param chatroomId    房间号
     * */
    void            joinChatroom(String chatroomId, IXHResultCallback callback);
    /**
     * 退出一个聊天室
     * @param chatroomId    房间号
     * */
    void            exitChatroom(String chatroomId, IXHResultCallback callback);
    /**
     * 添加成员或禁言
     * @param chatroomId    房间号
     * @param type          列表类型
     * */
    void            saveToList(String chatroomId, int type, String user, String reason, IXHResultCallback callback);
    /**
     * 删除成员或解除禁言
     * @param chatroomId    房间号
     * @param type          列表类型
     * */
    void            deleteFromList(String chatroomId, int type, String user, IXHResultCallback callback);
    /**
     * 查询禁言或管理员列表
     * @param chatroomId    房间ID
     * @param type          列表类型
     * */
    void            queryList(String chatroomId, String type, IXHResultCallback callback);
    /**
     * 踢出聊天室
     * @param chatroomId    房间号
     * @param member        被踢出的成员id
     * */
    void            kickMember(String chatroomId, String member, IXHResultCallback callback);
    /**
     * 禁言成员
     * @param chatroomId    房间号
     * @param member        被禁言的成员id
     * @param duration      禁言时长
     * */
    void            muteMember(String chatroomId, String member, int duration, IXHResultCallback callback);
    /**
     * 成员解除禁言
     * @param chatroomId    房间号
     * @param member        被禁言的成员id
     * */
    void            unMuteMember(String chatroomId, String member, IXHResultCallback callback);
    /**
     * 发送可以离线的关键消息
     * */
    XHIMMessage     sendMessage(String content, IXHResultCallback callback);
    /**
     * 发送私聊消息
     * @param to            私聊的人
     * */
    XHIMMessage     sendPrivateMessage(String to, String content, IXHResultCallback callback);
    /**
     * 删除该管理器内所有本地数据
     * */
    void            clear();
    /**
     * 添加监听器
     * */
    void            addListener(IXHChatroomManagerListener listener);
}

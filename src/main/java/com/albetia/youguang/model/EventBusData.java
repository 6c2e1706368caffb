/*
 * Carries one event: an EventAction naming what happened and two untyped payloads, msg and
 * msgList. The payloads are Object, so a receiver must cast them, and a cast that does not match
 * what the sender stored throws ClassCastException. IEventBusAction gives one method for
 * receivers, and it takes the whole event object.
 */
package com.albetia.youguang.model;

public class EventBusData {
    private EventAction action;
    private Object msg;
    private Object msgList;

    /**
     * Leaves the action and both payloads null, so a receiver switching on getAction() would throw
     * NullPointerException unless setAction runs first.
     */
    public EventBusData() {
    }

    public EventAction getAction() {
        return action;
    }

    /**
     * Either payload may be null depending on which constructor or setters were used.
     */
    public Object getMsg() {
        return msg;
    }

    public Object getMsgList() {
        return msgList;
    }

    public void setAction(EventAction action) {
        this.action = action;
    }

    public void setMsg(Object msg) {
        this.msg = msg;
    }

    public void setMsgList(Object msgList) {
        this.msgList = msgList;
    }

    /**
     * Prints msgList under the label msg1.
     */
    @Override
    public String toString() {
        return "EventBusData{" +
                "action=" + action +
                ", msg=" + msg +
                ", msg1=" + msgList +
                '}';
    }

    /**
     * Leaves msgList null; use the three-argument form when a second payload is needed.
     */
    public EventBusData(EventAction action, Object msg) {
        this.action = action;
        this.msg = msg;
    }

    /**
     * Sets all three fields at once. A receiver reads msg and msgList separately and casts each
     * one.
     */
    public EventBusData(EventAction action, Object msg, Object msgList) {
        this.action = action;
        this.msg = msg;
        this.msgList = msgList;
    }

    /**
     * Each constant's ordinal follows its place in this list, so inserting or reordering constants
     * changes the ordinal of later ones for any code that stores or compares ordinal().
     */
    public enum EventAction {
        FINISHACTIVITY,
        EDITUSERINFO,
        EDITUSERNAME,
        EDITREALNAME,
        EDITSIGN,
        EDITPOSTION,
        EDITCOMPANYPHONE,
        EDITSTUFPHONE,
        EDITEMAILL,
        EDITSHORTPHONE,
        EDITSHORTSTUFPHONE,
        EDITSEX,
        EDITPHOTO,
        EDITBACKGROUND,
        EDITAREA,
        LOGIN_SUCCESS,
        EDITMOBILE,
        EDITTEXT,
        EDITSELECT,
        SELECTDESTINATION,
        DELPHOTO,
        SELECTOUTSIDETASK,
        TASKLISTCHNAGE,
        JOURNALDEL,
        FINDNEWVERSION,
        RECEIVENEWNOTIFICATION,
        CONVERSATIONCLEAN,
        RECEIVEIMMESSAGE,
        PENDING,
        RECEIVEHELPMESSAGE,
        RECEIVELEAVEMESSAGE, //收到夜阑图片组信息
        SELECTPERSON,
        GROUPCREATESUCCESS,
        GROUPLEAVESUCCESS,
        APPLYGROUP,
        HANDLAPPLY,
        NOTICETOGROUPDETAIL,
        KICKOUTGROUP,
        CHATIMGS,
        /**
         * 初始化极光通知
         */
        INIT_IM_CONFIG, /**
         * 信鸽登陆
         */
        USER_IM_LOGIN_IN, /**
         * 信鸽退出
         */
        USER_IM_LOGIN_OUT, /**
         * 更新未读消息数
         */
        UPDATE_IM_UNREAD_MESSAGE, /**
         * 退出登录
         */
        LOGIN_OUT, /**
         * 刷新最近联系列表
         */
        LOAD_MESSAGE_LIST, /**
         * 信息页面未读小红点刷新数据
         */
        MSG_NUM_RESET,
        // 更新我的界面的组织架构列表
        UPDATE_HOME_ORGANIZATION,
        // 更新工作台界面的我的申请  和  我的代办<pandingnums>
        UPDATE_ORGANIZATION_REQUEST,
        // 更新工作台的日志未读 <logUnreadNum>
        UPDATE_WORK_BENCH,
        // 更新群聊昵称
        UPDATE_GROUP_NICKNAME,
        // 删除好友
        DELETE_FRIEND,
        // 修改群聊名称
        UPDATE_GROUP_NAME,
        SELECT_CONTACTS,
        // 更新工作台的代办选项 <pandingnums>
        UPDATE_HOME_TODO_NUMBER,
        UPDATE_BUSINESS_CIRCLE_MESSAGE,
        RESET_CHAT_FILE_EDIT,
        UPDATE_FILE_EDIT_BUTTON_ENABLE,
        ADDRESS_ITEM_CHECK_CHANGE,
        EDIT_ORGANIZE_INFO,
        // 切换公司，机构，群组信息
        SHOW_HOME_CURRENT_ORG,
        // 刷新云文件列表
        UPDATE_CLOUD_FILE_LIST,
        // 删除云文件
        DELETE_CLOUD_FILE,
        // 重命名云文件
        RENAME_CLOUD_FILE,
        // 转发云文件
        SELECT_CLOUD_FILE,
        // 发送选中的云文件
        GET_SELECT_CLOUD_FILE,
        // 获取日考勤数据
        GET_DAILY_ATTENDANCE_INFO,
        // 获取周考勤数据
        GET_WEEK_ATTENDANCE_INFO,
        // 收到调档合档的申请消息
        RECEIVE_ARCH_APLLY_MESSAGE,
        // 收到调档合档的移动消息
        RECEIVE_ARCH_MOVE_MESSAGE,
        // 收到挂断视频通话的通知。
        RTC_VIDEO_CALLING_HANDUP,
        // 收到视频通话再次通知
        RTC_VIDEO_CALLING_AGAIN,
        // 网络连接重连后，重启RTC服务,通知信息页刷新后再连接
        RTC_RESTART_CONNECT_SERVER,
        // 收到取消登录的通知。
        LOGIN_GIVE_UP

    }


    /**
     * 事件处理接口
     */
    public interface IEventBusAction {
        /**
         * Receives the full event; the implementer reads getAction() to choose how to cast and use
         * the payloads.
         */
        void onEventMainThread(EventBusData eventbusData);
    }

}

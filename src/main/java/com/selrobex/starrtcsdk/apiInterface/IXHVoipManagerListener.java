package com.selrobex.starrtcsdk.apiInterface;

import com.selrobex.starrtcsdk.KeepMe;

/**
 * Call state callbacks. Apart from onTransStateChanged, onError and onReceiveRealtimeData, each
 * carries the peer's user name as target.
 */
@KeepMe
public interface IXHVoipManagerListener {
    /**
     * 通话状态回调
     */
    void onTransStateChanged(final int state);
    /**
     * 包含视频和音频的呼叫
     * @param target 通话的对端用户名
     * */
    void onCalling(String target);
    /**
     * 语音呼叫
     * @param target 通话的对端用户名
     * */
    void onAudioCalling(String target);
    /**
     * 对方忙线
     * @param target 通话的对端用户名
     * */
    void onBusy(String target);
    /**
     * 通话已被取消，请结束本次通话。
     * @param target 通话的对端用户名
     * */
    void onCancled(String target);
    /**
     * 通话已被拒绝。
     * @param target 通话的对端用户名
     * */
    void onRefused(String target);
    /**
     * 通话已成功接通。
     * @param target 通话的对端用户名
     * */
    void onConnected(String target);
    /**
     * 当前通话已挂断。
     * @param target 通话的对端用户名
     * */
    void onHangup(String target);
    /**
     * Reports only a message string, with no target.
     */
    void onError(String error);
    /**
     * Reports a missed call from target.
     */
    void onMiss(String target);
    /**
     * Unlike the room listeners, there is no sender id argument.
     */
    void onReceiveRealtimeData(byte[] data);
}

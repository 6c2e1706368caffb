/*
 * Declares the controls for a one-to-one call: start or answer it with a user id, end it, switch
 * media and camera, and attach players. Outcomes return through IXHResultCallback, and events
 * reach listeners given to addListener.
 */
package com.selrobex.starrtcsdk.apiInterface;

import android.content.Context;

import com.selrobex.starrtcsdk.KeepMe;
import com.selrobex.starrtcsdk.api.XHConstants;
import com.selrobex.starrtcsdk.core.player.StarPlayer;

@KeepMe
public interface IXHVoipP2PManager {
    void call(Context context, String userid, IXHResultCallback callback);
    void accept(Context context, String userid, IXHResultCallback callback);
    /**
     * Unlike call and accept, these three take no user id or Context, only a callback.
     */
    void refuse(IXHResultCallback callback);
    void cancel(IXHResultCallback callback);
    void hangup(IXHResultCallback callback);

    /**
     * setRtcMediaType 设置视频还是音频
     * @param rtcMediaTypeEnum XHRtcMediaTypeEnum
     */
    void setRtcMediaType(XHConstants.XHRtcMediaTypeEnum rtcMediaTypeEnum);
    void setupView(StarPlayer localPlayer, StarPlayer remotePlayer, IXHResultCallback callback);
    void setVideoEnable(Boolean b);
    void setAudioEnable(Boolean b);
    void switchCamera();
    void switchCamera(int id);
    void addListener(IXHVoipP2PManagerListener listener);
    void exit();
    void clear();
}

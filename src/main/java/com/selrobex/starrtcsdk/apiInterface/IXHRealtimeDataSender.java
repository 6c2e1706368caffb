package com.selrobex.starrtcsdk.apiInterface;

/**
 * Sends raw bytes through as they are. Receivers get them in onReceiveRealtimeData.
 */
public interface IXHRealtimeDataSender {
    /**
     * 发送实时数据
     * @param targetBytes  实时数据透传
     * */
    void sendRealtimeData(byte[]  targetBytes);
}

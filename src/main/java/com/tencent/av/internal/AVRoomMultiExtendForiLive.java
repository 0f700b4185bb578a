/*
 * Reads the access-server list of the attached AVRoomMulti through native calls. When getRoom() is
 * null it returns a zeroed IntServerInfo or a count of 0 instead.
 */
package com.tencent.av.internal;

import com.tencent.av.sdk.AVRoomMulti;

public class AVRoomMultiExtendForiLive extends AVRoomMultiExtend {

    /**
     * Unlike the education variant's record, ip is a long here.
     */
    public static class IntServerInfo {
        public long ip = 0;
        public int  port = 0;
        public boolean tcp = false;
    }

    //获取指定序号的接入服务器信息
    public AVRoomMultiExtendForiLive.IntServerInfo getIntServerInfo(int index) {
        IntServerInfo info = new IntServerInfo();
        return (super.getRoom() != null) ? getIntServerInfoNative(super.getRoom(), index): info;
    }
    native IntServerInfo getIntServerInfoNative(AVRoomMulti room, int index);

    //获取接入服务器个数
    native int getIntServerInfoCountNative(AVRoomMulti room);
    public int getIntServerInfoCount(){
        return (super.getRoom() != null) ? getIntServerInfoCountNative(super.getRoom()) : 0;
    }
}

/*
 * Wraps classroom operations on the AVRoomMulti held by the AVRoomMultiExtend superclass, passing
 * each one to a matching native method. Every public wrapper checks getRoom() first. Void calls
 * are silently skipped when it is null, and queries return a default: an empty string, 0, or a
 * zeroed IntServerInfo. Teaching actions such as mode changes, bans and picture-in-picture state
 * are pushed to native code. Server messages and operation results come back through a Delegate
 * registered with setDelegate.
 */
package com.tencent.av.internal;

import com.tencent.av.sdk.AVRoomMulti;

public class AVRoomMultiExtendForEdu extends AVRoomMultiExtend{


    /**
     * Access-server record filled by native code. Every field starts at zero or false, and that is
     * what callers receive when no room exists. Here ip is a plain int.
     */
    public static class IntServerInfo {
        public int ip = 0;
        public int port = 0;
        public boolean tcp = false;
    }

    /**
     * These are int constants, but sendEmbedChn takes a short, so a caller must cast them; for
     * example, (short) SubCmd.BanSpeak gives 4.
     */
    public static class SubCmd{
        public static final int HotKeySpeak = 1;
        public static final int PlayMediaNotifyAll = 2;
        public static final int BanOpenVideo = 3;
        public static final int BanSpeak = 4;
        public static final int StopMediaNotifyAll = 5;
        public static final int ModeChange = 6;
        public static final int EduClassState = 7;
        public static final int GwinTabSwitch = 8;
        public static final int PPTState = 9;
        public static final int ApplyBussiness = 10;
        public static final int PIPState = 11;
        public static final int TeacherQuality = 13;
    }

    public static class RetCode{
        public static final int Success = 0;
        public static final int Failed  = 1;
        public static final int Timeout = 2;
    }

    //配置订阅视频或者音频的上报的间隔
    native void setEndpointsUpdateIntervalNative(AVRoomMulti room, int nAudioInterval, int nVideoInterval);

    //设置说话检测的间隔和音量阈值
    native void setSpeakingCheckIntervalNative(AVRoomMulti room, int interval, int threshold);

    //获取音视频质量参数的JSON字符串
    public String getQualityJsonString() {
        // With no room the result is an empty string, not null. With a room, whatever the native
        // call returns is passed through unchanged.
        return super.getRoom() != null ? getQualityJsonStringNative(super.getRoom()) : "";
    }
    native String getQualityJsonStringNative(AVRoomMulti room);

    /**
     * The native method behind this wrapper is declared at the end of the class, and it is skipped
     * entirely when getRoom() is null.
     */
    public void disableUDTV3(){
        if (super.getRoom() != null){
            disableUDTV3Native(super.getRoom());
        }
    }

    //发自定义的信息
    native void sendEmbedChnNative(AVRoomMulti room, short subCmd, byte [] data);
    /**
     * A skipped send gives no return value or exception, so a caller cannot tell from this call
     * whether the data went out.
     */
    public void sendEmbedChn(short subCmd, byte[] data) {
        if (super.getRoom() != null)
            sendEmbedChnNative(super.getRoom(), subCmd, data);
    }

    //发起播放媒体的自定义通知事件
    native void playMediaNotifyNative(AVRoomMulti room, long type, String data);
    public void playMediaNotify(long type, String data){
        if (super.getRoom() != null)
            playMediaNotifyNative(super.getRoom(), type, data);
    }

    /**
     *@brief 同步上传完成的教具列表
     *@param businessCode 业务Code
     *@param tabJson 教具列表数据
     *@param uploadID 上传的id
     */
    native void synUploadCompleteNative(AVRoomMulti room, long businessCode, byte[] tabJson, int uploadID);
    /**
     * tabJson is passed as raw bytes, so the caller chooses any text encoding before this call.
     */
    public void synUploadComplete(long businessCode, byte[] tabJson, int uploadID) {
        if (super.getRoom() != null)
            synUploadCompleteNative(super.getRoom(), businessCode, tabJson, uploadID);
    }

    /**
     *@brief 同步上传失败的教具列表
     *@param businessCode 业务Code
     *@param tabJson 教具列表数据
     *@param error 错误码
     */
    native void synUploadErrorNative(AVRoomMulti room, long businessCode, byte[] tabJson, int error);
    public void synUploadError(long businessCode, byte[] tabJson, int error) {
        if (super.getRoom() != null)
            synUploadErrorNative(super.getRoom(), businessCode, tabJson, error);
    }

    /**
     *@brief 打开ppt的时候发送到底层
     *@param1 int 业务Code
     *
     *@param2 int ppt数量
     */
    native void synPPTUploadNative(AVRoomMulti room, long businessCode, int pptCount);
    public void synPPTUpload(long businessCode, int pptCount){
        if (super.getRoom() != null)
            synPPTUploadNative(super.getRoom(),businessCode,pptCount);
    }

    /**
     * 停止PPT共享的时候发送
     */
    native void synStopPPTShareNative(AVRoomMulti room, long businessCode, int pptCount);
    /**
     * Takes the same businessCode and pptCount arguments as synPPTUpload but forwards them to a
     * separate native method.
     */
    public void synStopPPTShare(long businessCode, int pptCount){
        if (super.getRoom() != null)
            synStopPPTShareNative(super.getRoom(),businessCode,pptCount);
    }

    //获取指定序号的接入服务器信息
    public AVRoomMultiExtendForEdu.IntServerInfo getIntServerInfo(int index) {
        // A zeroed IntServerInfo is built on every call but returned only when getRoom() is null.
        // Otherwise the native result is returned, and index is not checked here against
        // getIntServerInfoCount().
        AVRoomMultiExtendForEdu.IntServerInfo info = new AVRoomMultiExtendForEdu.IntServerInfo();
        return (super.getRoom() != null) ? getIntServerInfoNative(super.getRoom(), index): info;
    }

    native IntServerInfo getIntServerInfoNative(AVRoomMulti room, int index);

    //获取接入服务器个数
    native int getIntServerInfoCountNative(AVRoomMulti room);
    public int getIntServerInfoCount(){
        // Returns 0 without a room, so a loop from 0 to this count makes no getIntServerInfo calls
        // in that case.
        return (super.getRoom() != null) ? getIntServerInfoCountNative(super.getRoom()) : 0;
    }

    //切换教学模式
    native void changeEduClassStateNative(AVRoomMulti room, long businessId, byte role, int nMode);
    public void changeEduClassState(long businessId, byte role, int nMode){
        if (super.getRoom() != null) {
            changeEduClassStateNative(super.getRoom(), businessId, role, nMode);
        }
    }

    //设置麦克风模式
    native void setMicModeNative(AVRoomMulti room, long businessId, byte role);
    public void setMicMode(long businessId, byte role){
        if (super.getRoom() != null) {
            setMicModeNative(super.getRoom(), businessId, role);
        }
    }

    //切换教学模式中的标签页
    native void eduModeTabSwitchNative(AVRoomMulti room, long businessId, byte role, int type);
    public void eduModeTabSwitch(long businessId, byte role, int type){
        if (super.getRoom() != null) {
            eduModeTabSwitchNative(super.getRoom(), businessId, role, type);
        }
    }

    //老师对学生进行禁言
    native void setBanSpeakNative(AVRoomMulti room, long businessId, byte sendUpload, int banSpeak);
    public void setBanSpeak(long businessId, byte sendUpload, int banSpeak) {
        if (super.getRoom() != null)
            setBanSpeakNative(super.getRoom(), businessId, sendUpload, banSpeak);
    }

    //老师对学生禁画（禁止学生开启摄像头）
    native void setBanOpenVideoNative(AVRoomMulti room, long businessId, byte sendUpload, int banSpeak);
    public void setBanOpenVideo(long businessId, byte sendUpload, int banSpeak) {
        if (super.getRoom() != null)
            setBanOpenVideoNative(super.getRoom(), businessId, sendUpload, banSpeak);
    }

    //发送画中画状态
    native void sendPIPStateNative(AVRoomMulti room, long businessId, boolean isActive, byte role);
    public void sendPIPState(long businessId, boolean isActive, byte role) {
        if (super.getRoom() != null)
            sendPIPStateNative(super.getRoom(), businessId, isActive, role);
    }

    //设置老师的画面质量
    native void setTeacherQualityNative(AVRoomMulti room, long businessId, int ntid, byte type, short width);
    /**
     * width is a short, so a caller holding an int must cast it; for example, (short) 40000
     * becomes -25536.
     */
    public void setTeacherQuality(long businessId, int ntid, byte type, short width) {
        if (super.getRoom() != null) {
            setTeacherQualityNative(super.getRoom(), businessId, ntid, type, width);
        }
    }

    //热键发言
    native void setHotKeySpeakTypeNative(AVRoomMulti room, long businessId, byte role, int type);
    public void setHotKeySpeakType(long businessId, byte role, int type) {
        if (super.getRoom() != null) {
            setHotKeySpeakTypeNative(super.getRoom(), businessId, role, type);
        }
    }

    //房间自定义消息的回调
    public interface Delegate {
        /**
         * @detail 收到服务器发送来的自定义消息
         * @param nType 消息类型
         * @param pData 消息内容
         * @param pEndpoints 服务器下发的用户信息
         */
        void onRoomEmbedS2CNotify(int nType, byte[] pData, byte[] pEndpoints);

        /**
         * @detail 收到服务器返回的操作结果
         * @param nType 操作类型
         * @param dwRetCode 操作结果错误码
         * @param pData 返回的数据
         */
        void onRoomEmbedC2SCallback(int nType, int dwRetCode, byte[] pData);
    }

    native void setDelegateNative(AVRoomMulti room, Delegate delegate);
    /**
     * When getRoom() is null the delegate is not registered and nothing here reports it, so
     * register it only after a room is attached.
     */
    public void setDelegate(Delegate delegate) {
        if (super.getRoom() != null)
        {
            setDelegateNative(super.getRoom(), delegate);
        }
    }

    /**
     * Called from disableUDTV3 above, and, like every native method in this class, it receives the
     * room object explicitly.
     */
    native void disableUDTV3Native(AVRoomMulti room);
}

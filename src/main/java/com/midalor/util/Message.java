package com.midalor.util;

/**
 * @Description 从手表发送的消息
 */
public class Message {

    /**
     * 消息类型 1 文本 2 语音 3 图片
     */
    public byte type;

    /**
     * 来自 哪个设备
     */
    public String remoteDevName;

    /**
     * 语音 文件名
     * */
    public String fileName;

    /**
     * 消息总长度
     */
    public int total;

    /**
     * 收到多长消息了
     */
    public int length;


    /**
     * 如果 是 文本消息 ， msg 就 包含接收到的 消息
     */
    public String msg;
}

/*
 * Response wrapper for the chat voice list: code and success report how the call went, and data
 * holds one VoiceInfo per voice clip.
 */
package com.midalor.modle;

import java.io.Serializable;
import java.util.List;

public class BabyChatVoiceList implements Serializable{

    /** 聊吧-语音列表信息
     *
     *
     */

        public int code;
        public boolean success;
        public List<VoiceInfo> data;

        /**
         * Inner rather than static nested class, so each VoiceInfo instance is tied to an
         * enclosing BabyChatVoiceList.
         */
        public class VoiceInfo implements Serializable{


            public int id;
            public int status;//状态，0： 正在聊天, 2聊天历史
            public int deviceId;
            public int userId;
            public int source;//发起者，2:手机用户 , 1:设备端，3：设备用户
            public String path;//语音地址
            public int length;//语音长度 秒为单位
            public String createTime;
        }

}

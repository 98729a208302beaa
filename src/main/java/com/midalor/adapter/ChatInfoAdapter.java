/*
 * Renders a list of voice chat entries as rows, putting entries from the adapter's own device on
 * one side and all others on the other side, and plays a recording when its bubble is tapped.
 * getView reuses rows through a ViewHolder kept in the row tag, so each bind must set every view
 * state it depends on. Avatars load through Volley's ImageLoader with a cache owned by this
 * adapter. A tap starts the row's animation, downloads the audio on a worker thread, and posts the
 * outcome to handler, which calls playMusic; the shared animationDrawable and the single
 * mMediaPlayer limit playback and animation to one recording at a time.
 */
package com.midalor.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.midalor.R;
import com.midalor.application.MyApplication;
import com.midalor.http.imageload.BitmapCache;
import com.midalor.modle.LiaoBaChatInfo;
import com.midalor.util.AndroidUtil;
import com.midalor.util.DownloadVoice;
import com.midalor.util.LogUtil;
import com.midalor.view.RoundImageViewByXfermode;

import java.util.ArrayList;
import java.util.List;

/**
 * 宝贝信息说说适配器
 */

public class ChatInfoAdapter extends BaseAdapter {
    private Activity activity;
    /**
     * Backing entries; never null after construction, because a null argument becomes an empty
     * list. The caller's list is held as is, so its changes appear after notifyDataSetChanged.
     */
    private List<LiaoBaChatInfo.ChatInfo> chatInfos;
    /**
     * Animation of the most recently tapped row, shared by the click listeners, handler and
     * playMusic so each can reset it to frame 0 and stop it.
     */
    private AnimationDrawable animationDrawable;
    /**
     * One player for the whole adapter; each new recording reuses it through reset, which cuts off
     * any recording still playing.
     */
    private MediaPlayer mMediaPlayer = new MediaPlayer();
    private static final String TAG = "LiaoBaChatInfoAdapter";
    /**
     * Id that marks the own side: rows whose entry deviceId equals it are shown as self. It stays
     * 0 when no id is given and the list is null or empty.
     */
    private int deviceId;
    private RequestQueue mRequestQueue;
    private BitmapCache mBitmapCache;
    /**
     * Volley ImageLoader over the shared queue and this adapter's cache; setUserIcon sends every
     * avatar request through it.
     */
    private ImageLoader imageLoader;


    /**
     * A non-empty deviceId string wins and is parsed with Integer.valueOf, which throws
     * NumberFormatException if it is not a number; otherwise the first entry's deviceId is used.
     */
    public ChatInfoAdapter(Activity activity, List<LiaoBaChatInfo.ChatInfo> chatInfos , String deviceId) {
        LogUtil.i(TAG, " os " + " deviceId:" + deviceId);
        this.activity = activity;
        if(TextUtils.isEmpty(deviceId)){
            if(null != chatInfos && !chatInfos.isEmpty())
                this.deviceId = chatInfos.get(0).deviceId;
        }else{
            this.deviceId = Integer.valueOf(deviceId);
        }
        // The app's one Volley queue is shared. Each adapter owns its own image cache, so icons are
        // cached per adapter instance.
        mRequestQueue = MyApplication.getRequestQueue();
        mBitmapCache = new BitmapCache();
        imageLoader = new ImageLoader(mRequestQueue, mBitmapCache);
        if (null == chatInfos) {
            this.chatInfos = new ArrayList<>();
        } else {
            this.chatInfos = chatInfos;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means a new row: every child is found once, the voice icons get their
        // animations, and the holder is stored as the row tag. A recycled row gets its holder back
        // from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(activity, R.layout.list_item_liaoba_chat, null);
            holder.tvMonth = (TextView) convertView.findViewById(R.id.tv_month);
            holder.selfChatInfo = convertView.findViewById(R.id.ll_liaoba_chat_self);
            holder.otherChatInfo = convertView.findViewById(R.id.ll_liaoba_chat_other);
            holder.tvSelfVoiceData = (TextView) convertView.findViewById(R.id.tv_item_melf_voice_msg_date);
            holder.tvOtherVoiceData = (TextView) convertView.findViewById(R.id.tv_item_other_voice_msg_date);
            holder.selfIcon = (RoundImageViewByXfermode) convertView.findViewById(R.id.imagev_item_chat_self_icon);
            holder.otherIcon = (RoundImageViewByXfermode) convertView.findViewById(R.id.imagev_item_chat_other_icon);
            holder.selfChat = convertView.findViewById(R.id.rl_item_self_chat);
            holder.otherChat = convertView.findViewById(R.id.rl_item_other_chat);
            holder.tvSelfVoiceLength = (TextView) convertView.findViewById(R.id.tv_item_chat_self_time);
            holder.tvOtherVoiceLength = (TextView) convertView.findViewById(R.id.tv_item_chat_other_time);
            holder.ivSelfVoice = (ImageView) convertView.findViewById(R.id.imagev_item_chat_self_voice);
            holder.ivOtherVoice = (ImageView) convertView.findViewById(R.id.imagev_item_chat_other_voice);
            holder.ivSelfVoice.setImageResource(R.anim.anim_self_chat_play);//播放动画
            holder.ivOtherVoice.setImageResource(R.anim.anim_baby_chat_play);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every position maps to an entry, because getCount equals the list size and no trailing
        // extra row is added.
        final LiaoBaChatInfo.ChatInfo chatInfo = chatInfos.get(position);
        // 判断 是否是同一天,显示一次月份一下
        holder.tvMonth.setText(chatInfo.createTime.split(" ")[0]);

        // The header is hidden when the previous entry's createTime has the same text before the
        // first space. Position 0 is set visible explicitly because a recycled row may still carry
        // GONE from an earlier position.
        if (position > 0) {
            String curTime = chatInfos.get(position).createTime.split(" ")[0];
            String preTime = chatInfos.get(position - 1).createTime.split(" ")[0];
            if (preTime.equals(curTime)) {
                holder.tvMonth.setVisibility(View.GONE);
            } else {
                holder.tvMonth.setVisibility(View.VISIBLE);
            }
        } else {
            holder.tvMonth.setVisibility(View.VISIBLE);
        }

        // Sides are decided by device id, not user id: an entry from any other device goes on the
        // other side.
        if (deviceId != chatInfo.deviceId) {
            holder.selfChatInfo.setVisibility(View.GONE);
            holder.otherChatInfo.setVisibility(View.VISIBLE);
            holder.tvOtherVoiceData.setText(formatDate(chatInfo.createTime));
            holder.tvOtherVoiceLength.setText(chatInfo.length + "S");
            // The avatar uses deviceUserId when it is non-zero and falls back to userId; for
            // example, deviceUserId 0 with userId 42 loads the icon for 42.
            if(chatInfo.deviceUserId != 0)
                setUserIcon(holder.otherIcon,chatInfo.deviceUserId);
            else
                setUserIcon(holder.otherIcon, chatInfo.userId);
            // 重置
            AnimationDrawable myAnimationDrawable = (AnimationDrawable) holder.ivOtherVoice.getDrawable();
            // A recycled row may hold an animation still running from its previous entry;
            // resetting to frame 0 and stopping leaves every freshly bound row with an idle icon.
            myAnimationDrawable.selectDrawable(0);
            myAnimationDrawable.stop();
            ViewGroup.LayoutParams params = holder.otherChat.getLayoutParams();
            // The width grows with the voice length through getWidth; length 10 gives 120 + 50 =
            // 170 before conversion.
            params.width = getWidth(chatInfo.length);
            // A new listener is set on every bind and replaces the row's previous one, so the
            // closure always captures the entry now shown.
            holder.otherChat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any earlier tap's animation is stopped and dropped before this row's
                    // drawable takes over the shared field.
                    if (animationDrawable != null) {
                        animationDrawable.selectDrawable(0);
                        animationDrawable.stop();
                        animationDrawable = null;
                    }
                    AnimationDrawable myAnimationDrawable = (AnimationDrawable) ((ImageView) v.findViewById(R.id.imagev_item_chat_other_voice)).getDrawable();
                    animationDrawable = myAnimationDrawable;
                    animationDrawable.start();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Message msg = Message.obtain();
                            String temp[] = chatInfo.path.split("/");
                            // The file name is the last path segment; a path ending in
                            // /voice/abc.amr gives abc.amr. Handler rebuilds the path to play from
                            // the same TestRecord/ folder and this name.
                            String amrName = temp[temp.length - 1];
                            int result = DownloadVoice.downloadmp(activity, chatInfo.path, "TestRecord/", amrName);
                            // -1 marks a failed download. Otherwise what carries the entry id and
                            // the bundle carries the file name, and handler treats every what
                            // other than -1 as success.
                            if (result == -1) {
                                msg.what = result;
                            } else {
                                msg.what = Integer.valueOf(chatInfo.id);
                                Bundle bundle = new Bundle();
                                bundle.putString("name", amrName);
                                msg.setData(bundle);
                            }
                            // Sending through handler runs playback and the animation changes on
                            // the handler's thread instead of this worker thread.
                            handler.sendMessage(msg);
                        }
                    }).start();
                }
            });
        } else {
            // Entries from the adapter's own device mirror the branch above, using the self
            // bubble, icon and animation.
            holder.selfChatInfo.setVisibility(View.VISIBLE);
            holder.otherChatInfo.setVisibility(View.GONE);
            holder.tvSelfVoiceData.setText(formatDate(chatInfo.createTime));
            holder.tvSelfVoiceLength.setText(chatInfo.length + "S");

            if(chatInfo.deviceUserId != 0)
                setUserIcon(holder.selfIcon,chatInfo.deviceUserId);
            else
                setUserIcon(holder.selfIcon, chatInfo.userId);
            // 重置
            AnimationDrawable myAnimationDrawable = (AnimationDrawable) holder.ivSelfVoice.getDrawable();
            myAnimationDrawable.selectDrawable(0);
            myAnimationDrawable.stop();
            ViewGroup.LayoutParams params = holder.selfChat.getLayoutParams();
            params.width = getWidth(chatInfo.length);
            holder.selfChat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (animationDrawable != null) {
                        animationDrawable.selectDrawable(0);
                        animationDrawable.stop();
                        animationDrawable = null;
                    }
                    AnimationDrawable myAnimationDrawable = (AnimationDrawable) ((ImageView) v.findViewById(R.id.imagev_item_chat_self_voice)).getDrawable();
                    animationDrawable = myAnimationDrawable;
                    animationDrawable.start();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Message msg = Message.obtain();

                            String temp[] = chatInfo.path.split("/");
                            String amrName = temp[temp.length - 1];
                            int result = DownloadVoice.downloadmp(activity, chatInfo.path, "TestRecord/", amrName);
                            if (result == -1) {
                                msg.what = result;
                            } else {
                                msg.what = Integer.valueOf(chatInfo.id);
                                Bundle bundle = new Bundle();
                                bundle.putString("name", amrName);
                                msg.setData(bundle);
                            }
                            handler.sendMessage(msg);
                        }
                    }).start();
                }
            });
        }
        return convertView;
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // On success the file is played from the files directory under TestRecord/; on failure
            // the shared animation goes back to frame 0 and stops.
            if (-1 != msg.what) {
                playMusic(activity.getApplicationContext().getFilesDir().getAbsolutePath() + "/TestRecord/" + msg.getData().getString("name"));
            } else if (animationDrawable != null) {
                animationDrawable.selectDrawable(0);
                animationDrawable.stop();
            }
        };
    };

    /**
     * Plays fileName through the shared player and keeps the shared animation in step: it runs
     * during playback and is reset when playback completes or anything fails.
     */
    private void playMusic(String fileName) {
        try {
            // Stopping a recording still playing also resets the animation. By this point the
            // click has swapped in the new row's drawable, which is started again once playback
            // begins.
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
                if (animationDrawable != null) {
                    animationDrawable.selectDrawable(0);
                    animationDrawable.stop();
                }
            }
            // reset returns the player to its idle state, which setDataSource requires in every
            // earlier state the player can be in.
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(fileName);
            // prepare blocks the handler's thread until the file is ready; a missing or unreadable
            // file throws and lands in the catch.
            mMediaPlayer.prepare();
            mMediaPlayer.start();
            if (animationDrawable != null)
                animationDrawable.start();
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (animationDrawable != null) {
                        animationDrawable.selectDrawable(0);
                        animationDrawable.stop();
                    }
                }
            });
        } catch (Exception e) {
            // Any failure above leaves the animation reset, so the icon does not keep animating
            // without sound.
            e.printStackTrace();
            if (animationDrawable != null) {
                animationDrawable.selectDrawable(0);
                animationDrawable.stop();
            }
        }
    }


    /**
     * Loads the avatar for userID into iconView; getImageListener shows list_head_sb both while
     * the image loads and if the load fails.
     */
    private void setUserIcon(ImageView iconView ,int userID){
        ImageLoader.ImageListener listener = ImageLoader.getImageListener(iconView, R.drawable.list_head_sb,
                R.drawable.list_head_sb);
        // The id is appended into a fixed path, so each user id gives one URL and one cache key in
        // this adapter's BitmapCache.
        String faceImageUrl ="http://app.example:8090/api/user/faceimg/"+userID+"/2";
        imageLoader.get(faceImageUrl, listener);
    }

    @Override
    public int getCount() {
        // Exactly the entry count, so every position getView receives has an entry.
        return null == chatInfos ? 20 : chatInfos.size();
    }

    @Override
    public LiaoBaChatInfo.ChatInfo getItem(int position) {
        // Valid only for positions 0 to size minus 1.
        return chatInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 格式化 日期 时间:分钟
     */
    private String formatDate(String time) {
        String result = null;
        try {
            // Takes the text after the first space, splits it on colons and keeps the first two
            // parts, so 09:05:30 gives 09:05. With no space or no colon the index lookup throws,
            // the trace is printed, and null is returned.
            String df[] = time.split(" ")[1].split(":");// 2015-07-11 19:36:20 or 2015-07-11 19:36
            result = df[0] + ":" + df[1];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Bubble width: 120 plus 5 per unit of length, passed with the activity to
     * AndroidUtil.dipToPx. Length 0 gives 120 and length 20 gives 220.
     */
    public int getWidth(int length) {
        return AndroidUtil.dipToPx(activity, 120 + length * 5);
    }

    /**
     * Holds the child views of one row and is stored as the row tag, so a recycled row skips the
     * findViewById lookups.
     */
    static class ViewHolder {
        TextView tvMonth;// 月份
        View selfChatInfo;// 我的聊天信息区
        View otherChatInfo;// 宝宝的聊天信息区
        TextView tvSelfVoiceLength;// 我发的语音长度
        TextView tvOtherVoiceLength;// 宝宝发的语音长度
        TextView tvSelfVoiceData;// 我发的语音时间点
        TextView tvOtherVoiceData;// 宝宝发的语音时间点
        /**
         * Avatar images for each side, filled by setUserIcon.
         */
        RoundImageViewByXfermode selfIcon;
        RoundImageViewByXfermode otherIcon;
        /**
         * Bubble containers whose width follows the voice length and which take the tap that plays
         * the recording.
         */
        View selfChat;
        View otherChat;
        ImageView ivSelfVoice, ivOtherVoice;// 语音播放动画
    }
}

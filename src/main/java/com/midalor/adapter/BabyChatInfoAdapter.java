/*
 * Renders a list of voice chat entries as rows, with each entry on the current user's side or the
 * other side, and plays an entry's recording when its bubble is tapped; one extra trailing row
 * comes from a separate layout. getView builds a fresh row on every call, fills it from the entry
 * at that position, and wires a click listener. The listener starts the row's play animation,
 * downloads the audio on a worker thread, and posts the outcome to handler, which calls playMusic
 * on the handler's thread. The fields animationDrawable and mMediaPlayer are shared by all rows,
 * so one recording plays and animates at a time, and a new tap stops the previous animation before
 * starting its own.
 */
package com.midalor.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.midalor.R;
import com.midalor.modle.LiaoBaChatInfo;
import com.midalor.service.ImageService;
import com.midalor.util.AndroidUtil;
import com.midalor.util.DownloadVoice;
import com.midalor.util.HeremiCommonConstants;
import com.midalor.util.LogUtil;
import com.midalor.view.RoundImageViewByXfermode;

import java.util.ArrayList;
import java.util.List;

/**
 * 宝贝信息说说适配器
 */

public class BabyChatInfoAdapter extends BaseAdapter {
    /**
     * Context used to inflate rows, to convert bubble widths, and to find the files directory that
     * downloaded voice files are read back from.
     */
    private Activity activity;
    /**
     * Backing entries; never null after construction, because a null argument is replaced by an
     * empty list. The caller's list is held as is, so changes made to it show up after
     * notifyDataSetChanged.
     */
    private List<LiaoBaChatInfo.ChatInfo> chatInfos;
    /**
     * Animation of the row whose recording was tapped most recently; the click listeners, handler
     * and playMusic share it, so each can reset it to frame 0 and stop it.
     */
    private AnimationDrawable animationDrawable;
    private  ImageService imageService;
    /**
     * Factor from AndroidUtil.getRATIO(), read when the adapter is built and used to scale the
     * bottom padding of the row.
     */
    private  float RATIO = AndroidUtil.getRATIO();
    /**
     * One player for the whole adapter; each new recording reuses it through reset, so a new tap
     * cuts off the one still playing.
     */
    private MediaPlayer mMediaPlayer = new MediaPlayer();
    private static final String TAG = "BabyChatInfoAdapter";

    public BabyChatInfoAdapter(Activity activity, List<LiaoBaChatInfo.ChatInfo> chatInfos) {
        this.activity = activity;
        imageService = new ImageService(null);
        if (null == chatInfos) {
            this.chatInfos = new ArrayList<>();
        } else {
            this.chatInfos = chatInfos;
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new holder and a freshly inflated row are made on every call; convertView from the
        // list is ignored and no tag is set, so nothing from a row's earlier use carries over.
        final ViewHolder holder = new ViewHolder();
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
        // Each voice icon gets its frame animation here; the casts to AnimationDrawable further
        // down depend on these resources being animation lists.
        holder.ivSelfVoice.setImageResource(R.anim.anim_self_chat_play);//播放动画
        holder.ivOtherVoice.setImageResource(R.anim.anim_baby_chat_play);
        // A position equal to the list size is the extra row that getCount adds; it gets a
        // separate layout and returns before any entry is read, so the holder set up above goes
        // unused for it.
        if(chatInfos.size() == position){
            // Inflating with parent and attachToRoot false gives the footer the list's layout
            // params without adding it to the list directly.
            convertView = LayoutInflater.from(activity).inflate(R.layout.yuyinliebiao_last_item, parent, false);
            return convertView;
        }
        final LiaoBaChatInfo.ChatInfo chatInfo = chatInfos.get(position);
        LogUtil.i(TAG, chatInfo.createTime);
        // The header shows createTime up to its first space; if there is no space, the whole
        // string is shown.
        holder.tvMonth.setText(chatInfo.createTime.split(" ")[0]);
        // The header is hidden when the previous entry has the same text before the first space,
        // so consecutive entries with the same prefix share one header. Position 0 keeps the
        // layout's default visibility, which holds because the row is freshly inflated.
        if (position > 0) {
            String curTime = chatInfos.get(position).createTime.split(" ")[0];
            String preTime = chatInfos.get(position - 1).createTime.split(" ")[0];
            if (preTime.equals(curTime)) {
                holder.tvMonth.setVisibility(View.GONE);
            } else {
                holder.tvMonth.setVisibility(View.VISIBLE);
            }
        }

        // Entries whose userId differs from the parsed current user id go on the other side;
        // USER_ID must be a numeric string, or parseInt throws NumberFormatException and the row
        // cannot be built.
        if (Integer.parseInt(HeremiCommonConstants.USER_ID) != chatInfo.userId) {
            holder.selfChatInfo.setVisibility(View.GONE);
            holder.otherChatInfo.setVisibility(View.VISIBLE);
            holder.tvOtherVoiceData.setText(formatDate(chatInfo.createTime));
            holder.tvOtherVoiceLength.setText(chatInfo.length + "″");
            imageService.setImage(holder.otherIcon, chatInfo.userId+"", 2);
            // 重置
            AnimationDrawable myAnimationDrawable = (AnimationDrawable) holder.ivOtherVoice.getDrawable();
            // Selecting the first frame and stopping makes the icon start idle, whatever the
            // animation list's default state is.
            myAnimationDrawable.selectDrawable(0);
            myAnimationDrawable.stop();
            ViewGroup.LayoutParams params = holder.otherChat.getLayoutParams();
            // The bubble width grows with the voice length through getWidth; for example, length
            // 10 gives 120 + 50 = 170 before conversion.
            params.width = getWidth(chatInfo.length);
            holder.otherChat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The animation of any earlier tap is stopped and dropped before this row's
                    // drawable takes over the shared field.
                    if (animationDrawable != null) {
                        animationDrawable.selectDrawable(0);
                        animationDrawable.stop();
                        animationDrawable = null;
                    }
                    // The drawable is looked up from the tapped view v, which holds this bubble's
                    // own voice icon.
                    AnimationDrawable myAnimationDrawable = (AnimationDrawable) ((ImageView) v.findViewById(R.id.imagev_item_chat_other_voice)).getDrawable();
                    animationDrawable = myAnimationDrawable;
                    animationDrawable.start();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Message msg = Message.obtain();
                            // The file name is the last path segment; a path ending in
                            // /voice/abc.amr gives abc.amr. The same folder name, TestRecord/, is
                            // passed to the download and used by handler to build the path it
                            // plays.
                            String temp[] = chatInfo.path.split("/");
                            String amrName = temp[temp.length - 1];
                            int result = DownloadVoice.downloadmp(activity, chatInfo.path, "TestRecord/", amrName);
                            // A result of -1 marks a failed download. Any other result sends the
                            // entry id as what and the file name in the data bundle, and handler
                            // treats every what other than -1 as success.
                            if (result == -1) {
                                msg.what = result;
                            } else {
                                msg.what = Integer.valueOf(chatInfo.id);
                                Bundle bundle = new Bundle();
                                bundle.putString("name", amrName);
                                msg.setData(bundle);
                            }
                            // Sending through handler moves playback and the animation changes off
                            // this worker thread and onto the handler's thread.
                            handler.sendMessage(msg);
                        }
                    }).start();
                }
            });
        } else {
            // Entries from the current user mirror the branch above, using the self bubble, self
            // icon and self animation.
            holder.selfChatInfo.setVisibility(View.VISIBLE);
            holder.otherChatInfo.setVisibility(View.GONE);
            holder.tvSelfVoiceData.setText(formatDate(chatInfo.createTime));
            holder.tvSelfVoiceLength.setText(chatInfo.length + "″");
            imageService.setImage(holder.selfIcon, chatInfo.userId+"", 2);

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
        if (position == chatInfos.size()) {
            convertView.setPadding(0, 0, 0, (int) (300 * RATIO));
        }
        return convertView;
    }
    /**
     * The no-argument Handler constructor binds the handler to the Looper of the thread that
     * constructs the adapter, so that thread must have one.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // On success the recording is played from the files directory under TestRecord/; on
            // failure the shared animation goes back to frame 0 and stops.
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
     * while sound plays and is reset when playback completes or anything fails.
     */
    private void playMusic(String fileName) {
        try {
            // Stopping a recording that is still playing also resets the animation. The click has
            // already swapped in the new row's drawable, so this acts on the new one, which is
            // started again after start below.
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
                if (animationDrawable != null) {
                    animationDrawable.selectDrawable(0);
                    animationDrawable.stop();
                }
            }
            // reset returns the player to its idle state, which setDataSource requires whether the
            // player was stopped, finished or never used.
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(fileName);
            // prepare blocks the handler's thread until the file is ready; a missing or unreadable
            // file throws and lands in the catch.
            mMediaPlayer.prepare();
            mMediaPlayer.start();
            if (animationDrawable != null)
                animationDrawable.start();
            // On completion, whichever drawable the shared field holds at that moment is reset to
            // frame 0 and stopped.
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
            // Any failure in the steps above leaves the animation reset, so the icon does not keep
            // animating without sound.
            e.printStackTrace();
            if (animationDrawable != null) {
                animationDrawable.selectDrawable(0);
                animationDrawable.stop();
            }
        }
    }
    @Override
    public int getCount() {
        // One more than the entry count, for the trailing row that getView builds from the
        // separate layout.
        return null == chatInfos ? 20 : chatInfos.size() + 1;
    }

    @Override
    public LiaoBaChatInfo.ChatInfo getItem(int position) {
        // Valid only for positions 0 to size minus 1; the trailing row's position has no entry and
        // throws IndexOutOfBoundsException.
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
            // parts, so 19:36:20 gives 19:36. With no space or no colon the index lookup throws,
            // the stack trace is printed, and null is returned.
            String df[] = time.split(" ")[1].split(":");// 2015-07-11 19:36:20 or 2015-07-11 19:36
            result = df[0] + ":" + df[1];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Bubble width for a voice of the given length: 120 plus 5 per unit, passed with the activity
     * to AndroidUtil.dipToPx. Length 0 gives 120 and length 60 gives 420.
     */
    public int getWidth(int length) {
        return AndroidUtil.dipToPx(activity, 120 + length * 5);
    }

    /**
     * Groups the views of one row; this adapter fills a new one on every getView call and does not
     * keep it on the row.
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
         * Avatar images for each side, filled through imageService from the entry's userId.
         */
        RoundImageViewByXfermode selfIcon;
        RoundImageViewByXfermode otherIcon;
        /**
         * Bubble containers whose width is set from the voice length and which take the tap that
         * plays the recording.
         */
        View selfChat;
        View otherChat;
        ImageView ivSelfVoice, ivOtherVoice;// 语音播放动画
    }
}

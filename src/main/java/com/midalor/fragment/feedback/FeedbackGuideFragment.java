/*
 * Shows the current user's feedback history and opens a message-entry screen. The fragment creates
 * a UserService bound to its own Handler. Each onResume schedules a fetch 300 ms later, and the
 * service's MESSAGE_FEEDBACK_INFOS reply arrives in handleMessage. That handler copies the list
 * into infos, swaps the placeholder text for the ListView and attaches a fresh adapter. The title
 * bar edit button replaces this screen in fl_content with a single reused FeedbackInputMsgFragment
 * and pushes the change onto the back stack.
 */
package com.midalor.fragment.feedback;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.midalor.R;
import com.midalor.activity.lang.BaseFragmentActivity;
import com.midalor.adapter.FeedbackFeedInfoAdapter;
import com.midalor.fragment.BaseFragment;
import com.midalor.modle.Feedback;
import com.midalor.service.UserService;
import com.midalor.util.HeremiCommonConstants;

import java.util.ArrayList;
import java.util.List;

public class FeedbackGuideFragment extends BaseFragment {
    private Activity activity;
    private TextView tvDefInfo;
    private ListView lvFeedbackInfo;
    /**
     * This is the fragment's own copy of the loaded items, refilled on each load instead of
     * replaced.
     */
    List<Feedback.Feedbacks> infos = new ArrayList<Feedback.Feedbacks>();
    private FeedbackInputMsgFragment inputMsgFragment;
    private UserService userService;

    @Override
    public void onAttach(Activity activity) {
        // handler is a field initializer, so it already exists when onAttach runs even though it
        // is declared further down.
        userService=new UserService(handler);
        this.activity = activity;
        super.onAttach(activity);
    }


    /**
     * A Handler built without a Looper binds to the looper of the thread that constructs the
     * fragment, so replies are handled on that thread.
     */
    private Handler handler = new Handler() {
        private FeedbackFeedInfoAdapter adapter;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // feedback list loaded
                case UserService.MESSAGE_FEEDBACK_INFOS:
                    // The views referenced here are assigned in onCreateView, which runs before
                    // onResume posts the fetch that leads to this message.
                    tvDefInfo.setVisibility(View.GONE);
                    lvFeedbackInfo.setVisibility(View.VISIBLE);
                    // This is an unchecked cast, so msg.obj must hold a List of Feedback.Feedbacks
                    // for this message type.
                    List<Feedback.Feedbacks> temp=(List<Feedback.Feedbacks>)msg.obj;
                    infos.clear();
                    infos.addAll(temp);
                    // A new adapter is built on every load rather than notifying the previous one.
                    adapter=new FeedbackFeedInfoAdapter(activity, infos);
                    lvFeedbackInfo.setAdapter(adapter);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(activity, R.layout.fragment_feednack_guide_layout, null);
        tvDefInfo = (TextView) view.findViewById(R.id.tv_def_info);
        lvFeedbackInfo = (ListView) view.findViewById(R.id.lv_feedback_info);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (activity instanceof BaseFragmentActivity) {

            ((BaseFragmentActivity)activity).setTitle(getResources().getString(R.string.feed_back));
            ((BaseFragmentActivity)activity).setTitleBarCancleType(1);
            ((BaseFragmentActivity)activity).setTitleBarSure(R.drawable.nav_edit, new BaseFragmentActivity.SureTitleClickListener() {
                @Override
                public boolean onClick() {
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.setCustomAnimations(R.animator.slide_in_left,
                            R.animator.slide_out_right,
                            R.animator.lide_pop_in_left,
                            R.animator.slide_pop_out_right);
                    // The input fragment is created on the first tap and reused afterward, so the
                    // same instance is shown each time.
                    if(inputMsgFragment == null){
                        inputMsgFragment = new FeedbackInputMsgFragment();
                    }
                    transaction.replace(R.id.fl_content, inputMsgFragment, "input_msg");
                    // Because of the back stack entry, Back returns to this fragment, and its
                    // onResume then fetches the list again.
                    transaction.addToBackStack("");
                    transaction.commit();
                    return false;
                }
            });
        }
        // The fetch is scheduled even when the host is not a BaseFragmentActivity, and each resume
        // queues another one.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                userService.getFeedbackInfo(HeremiCommonConstants.USER_ID);
            }
        },300L);

    }
}

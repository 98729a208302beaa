/*
 * Turns a press and hold into a voice recording through three states: normal, recording and
 * want-cancel. A down starts the AudioRecorder and shows a shared dialog. Moves switch between
 * recording and want-cancel by finger position. An up sends the file and its seconds to OnFinish,
 * drops a recording under a second with a brief hint, or cancels. A system cancel drops the
 * recording. changeState keeps the button text, pressed look and dialog hint in step with the
 * state.
 */
package com.midalor.view.record;

import android.app.Dialog;
import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.midalor.R;

/**
 * 按住说话的按钮：按下开始录音，松开结束并把文件和秒数交给OnFinish；
 * 手指滑出按钮上方再松开则取消，不足1秒的录音也不发送
 */
public class AudioRecordButton extends Button {

	public interface OnFinish {
		/**
		 * recodeTime is the held time in seconds, measured from the down to the up.
		 */
		void Finish(String filePath, float recodeTime);
	}

	private static final int STATE_NORMAL = 1;
	private static final int STATE_RECORDING = 2;
	private static final int STATE_WANT_CANCEL = 3;
	// Recordings shorter than this, in seconds, are dropped.
	private static final float MIN_RECORD_TIME = 1f;
	// How far, in dp, the finger must go above the button to cancel.
	private static final int CANCEL_DISTANCE = 50;

	/**
	 * Without it a press does nothing: down checks for null, and every later branch needs a state
	 * other than normal.
	 */
	private AudioRecorder mAudioRecorder;
	private OnFinish mOnFinish;
	private int mState = STATE_NORMAL;
	/**
	 * elapsedRealtime is monotonic, so wall-clock changes do not alter the measured length.
	 */
	private long mStartTime;
	private Dialog mDialog;
	private ImageView record_dialog_img;
	private TextView record_dialog_txt;
	// The text the layout gives the button, shown again when a recording ends.
	private CharSequence mNormalText;
	private Runnable mDismissDialog = new Runnable() {
		@Override
		public void run() {
			mDialog.dismiss();
		}
	};

	public AudioRecordButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mNormalText = getText();
	}

	public void setAudioRecord(AudioRecorder audioRecorder) {
		mAudioRecorder = audioRecorder;
	}

	public void setOnFinish(OnFinish onFinish) {
		mOnFinish = onFinish;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// If start() fails the state stays normal, so the moves and the up that follow are
			// ignored.
			if (mAudioRecorder != null && mAudioRecorder.start()) {
				// A "too short" hint still up is taken over by this recording.
				removeCallbacks(mDismissDialog);
				mStartTime = SystemClock.elapsedRealtime();
				// showDialog runs before changeState, because changeState writes to the dialog
				// views that showDialog finds.
				showDialog();
				changeState(STATE_RECORDING);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mState != STATE_NORMAL) {
				// Each move checks again, so sliding back into place resumes a normal recording.
				changeState(wantToCancel(event.getX(), event.getY()) ? STATE_WANT_CANCEL : STATE_RECORDING);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mState == STATE_RECORDING) {
				// Example: an 850 ms hold gives 0.85 seconds, below 1, so the recording is
				// dropped.
				float seconds = (SystemClock.elapsedRealtime() - mStartTime) / 1000f;
				if (seconds < MIN_RECORD_TIME) {
					mAudioRecorder.cancel();
					record_dialog_img.setImageResource(R.drawable.voice_to_short);
					record_dialog_txt.setText(R.string.record_too_short);
					// The "too short" hint stays up for a second.
					postDelayed(mDismissDialog, 1000);
				} else {
					mAudioRecorder.stop();
					mDialog.dismiss();
					if (mOnFinish != null) {
						mOnFinish.Finish(mAudioRecorder.getFilePath(), seconds);
					}
				}
			} else if (mState == STATE_WANT_CANCEL) {
				mAudioRecorder.cancel();
				mDialog.dismiss();
			}
			// In the too-short branch the dialog stays up with its hint, because this only resets
			// the button.
			changeState(STATE_NORMAL);
			break;
		case MotionEvent.ACTION_CANCEL:
			if (mState != STATE_NORMAL) {
				mAudioRecorder.cancel();
				mDialog.dismiss();
				changeState(STATE_NORMAL);
			}
			break;
		}
		return true;
	}

	/** Above the button by CANCEL_DISTANCE, or off its sides. */
	private boolean wantToCancel(float x, float y) {
		// With density 2, the finger must be 100 px above the button's top.
		float distance = CANCEL_DISTANCE * getResources().getDisplayMetrics().density;
		// y is measured from the button's top, so negative values are above it; going below the
		// button never cancels.
		return x < 0 || x > getWidth() || y < -distance;
	}

	private void showDialog() {
		// The dialog and its two views are made on the first recording and reused afterwards.
		if (mDialog == null) {
			mDialog = new Dialog(getContext(), R.style.Theme_dialog);
			mDialog.setContentView(R.layout.dialog_recorder_layout);
			record_dialog_img = (ImageView) mDialog.findViewById(R.id.record_dialog_img);
			record_dialog_txt = (TextView) mDialog.findViewById(R.id.record_dialog_txt);
		}
		mDialog.show();
	}

	private void changeState(int state) {
		// Returns early on an unchanged state, so repeated moves do not reset the text and images
		// on every event.
		if (mState == state) {
			return;
		}
		mState = state;
		setPressed(state != STATE_NORMAL);
		switch (state) {
		case STATE_NORMAL:
			setText(mNormalText);
			break;
		case STATE_RECORDING:
			setText(R.string.loosen_the_end);
			record_dialog_img.setImageResource(R.drawable.record_bg);
			record_dialog_txt.setText(R.string.fingers_slip_cancel_send);
			break;
		case STATE_WANT_CANCEL:
			setText(R.string.want_to_cancle_send);
			record_dialog_img.setImageResource(R.drawable.record_cancel);
			record_dialog_txt.setText(R.string.want_to_cancle_send);
			break;
		}
	}
}

package com.midalor.view.record;

import android.media.MediaRecorder;

import com.midalor.application.MyApplication;

import java.io.File;

/**
 * 录音：用MediaRecorder把声音录成AMR文件 filesDir/TestRecord/SendVoice.amr，
 * VoiceService上传的就是这个文件
 */
public class AudioRecorder {
	private static AudioRecorder mInstance;
	private MediaRecorder mMediaRecorder;
	private String mFilePath;

	private AudioRecorder() {
	}

	public static synchronized AudioRecorder getInstance() {
		if (mInstance == null) {
			mInstance = new AudioRecorder();
		}
		return mInstance;
	}

	/**
	 * Starts a new recording over the last one.
	 *
	 * @return false if the microphone could not be started
	 */
	public boolean start() {
		File dir = new File(MyApplication.getContext().getFilesDir(), "TestRecord");
		dir.mkdirs();
		File file = new File(dir, "SendVoice.amr");
		mFilePath = file.getAbsolutePath();
		try {
			mMediaRecorder = new MediaRecorder();
			mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mMediaRecorder.setOutputFile(mFilePath);
			mMediaRecorder.prepare();
			mMediaRecorder.start();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			release();
			return false;
		}
	}

	/** Ends the recording; the file stays. */
	public void stop() {
		release();
	}

	/** Ends the recording and deletes the file. */
	public void cancel() {
		release();
		if (mFilePath != null) {
			new File(mFilePath).delete();
		}
	}

	public String getFilePath() {
		return mFilePath;
	}

	private void release() {
		if (mMediaRecorder != null) {
			try {
				mMediaRecorder.stop();
			} catch (RuntimeException e) {
				// Stopping right after start throws, and the file then holds no sound.
				e.printStackTrace();
			}
			mMediaRecorder.release();
			mMediaRecorder = null;
		}
	}
}

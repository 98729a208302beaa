package com.midalor.task;

import android.os.Handler;

/**
 * A job for TaskService's queue. For a connect job mParams[0] is the BluetoothDevice to connect
 * to; a job without params stops the queue.
 */
public class Task {

	/** 结果发给这个 handler */
	public Handler mHandler;
	/** 任务类型 */
	public int mTaskID;
	/** 任务参数 */
	public Object[] mParams;

	public Task(Handler handler, int taskID, Object[] params) {
		this.mHandler = handler;
		this.mTaskID = taskID;
		this.mParams = params;
	}
}

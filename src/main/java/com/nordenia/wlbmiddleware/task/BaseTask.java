/*
 * Adds a completion callback to AsyncTask: onPostExecute passes the task itself and its result to
 * the optional OnTaskListener given to the constructor, so one listener can tell several tasks
 * apart.
 */
package com.nordenia.wlbmiddleware.task;

import android.os.AsyncTask;

/**
 * ASynchTask基类
 */
public abstract class BaseTask <Params, Progress, Result>
		extends AsyncTask<Params, Progress, Result> {
	
	protected OnTaskListener mOnTaskListener;
	
	public BaseTask(OnTaskListener onTaskListener){
		mOnTaskListener = onTaskListener;
	}
	
	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);

		if (mOnTaskListener != null) {
			mOnTaskListener.onTaskPostExecute(this, result);
		}
	}
	
	public interface OnTaskListener {
		/**
		 * 任务执行完成后触发
		 * @param	baseTask	AsyncTask对象
		 * @param	object	AsyncTask<Type1, Type2, Type3>中,Type3类型的执行结果
		 */
		public void onTaskPostExecute(AsyncTask<?,?,?> baseTask, Object object);
	}
}

/*
 * Runs one HTTP request on a background thread and hands the decoded reply to caller-supplied
 * listeners on the UI thread. onPreExecute may show a cancellable wait dialog. doInBackground
 * checks the network, lets the process listener veto or adjust the parameters, then executes the
 * request from getConnectInstance and reads the body. A 500 reply is decompressed into mErrObject.
 * A 200 reply is turned into Result by doReturnResult, which subclasses override. onPostExecute
 * closes the dialog and routes a non-null result to the success listener, and a null one to the
 * error listener or a toast.
 */
package com.nordenia.wlbmiddleware.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.nordenia.wlbmiddleware.R;
import com.nordenia.wlbmiddleware.common.HttpConnectionHelper;
import com.nordenia.wlbmiddleware.common.HttpRequestMethod;
import com.nordenia.wlbmiddleware.common.ToastUtil;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbmiddleware.util.CompressUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpUriRequest;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Result is whatever doReturnResult builds; each subclass fixes it together with its decoding
 * override.
 */
public class HttpAsyncTaskBase<Result extends Object> extends AsyncTask<String, Integer, Result> {
	private String mUrl;
	private List<NameValuePair> mNameValuePairs;
	private HttpRequestMethod mMethod;
	private OnHttpProcessListener mProcessListener;
	private OnHttpSucessListener<Result>  mSucessListener;
	private OnHttpErroListener mErroListener;
	/**
	 * Held weakly, so a running task does not keep the context reachable.
	 */
	private WeakReference<Context> mContext;
	private ProgressDialog mProgressDialog;
	/**
	 * -1 means no dialog at all, 0 means the default text, and any other value is a string
	 * resource id.
	 */
	private int mWaitMsg;
	/**
	 * Same scheme as mWaitMsg, for the failure toast: -1 means silent and 0 means connect_error.
	 * doInBackground may overwrite it when decoding fails.
	 */
	private int mErrMsg;
	private boolean mShowProgressbar = false;
	/**
	 * Set only by the dialog's cancel listener; when it is true, onPostExecute skips all result
	 * handling.
	 */
	private boolean mIsCancel = false;
	/**
	 * Filled only from a status-500 body, and read by processResult to show the server's message.
	 */
	private JSONObject mErrObject = null;
	/**
	 * Kept so that the UI-thread cancel listener can abort the blocking call running in
	 * doInBackground.
	 */
	private HttpUriRequest mRequest =  null;

	// 开始处理
	public interface OnHttpProcessListener
	{
		/** 返回true，继续操作，为false，停止操作 **/
		boolean doHttpProcess(List<NameValuePair> params);
	}

	// 执行成功，会有result返回
	public interface OnHttpSucessListener<T>
	{
		void doHttpSucess(T result);
	}

	// 执行失败，如果这里有实现，就调用这里的方法。
	public interface OnHttpErroListener
	{
		void doHttpError();
	}

	public HttpAsyncTaskBase(Context context, HttpRequestMethod method, String url,
                             List<NameValuePair> nameValuePairs, int waitMsg, int errMsg, OnHttpSucessListener<Result> sucessListener,
                             OnHttpProcessListener processListener, OnHttpErroListener errorListener, boolean showProgressbar)
	{
		this.mContext = new WeakReference<Context>(context);
		this.mUrl = url;
		this.mNameValuePairs = nameValuePairs;
		this.mMethod = method;
		this.mWaitMsg = waitMsg;
		this.mErrMsg = errMsg;
		this.mSucessListener = sucessListener;
		this.mProcessListener = processListener;
		this.mErroListener = errorListener;
		this.mShowProgressbar = showProgressbar;
	}

	protected void onPreExecute()
	{
		super.onPreExecute();
		if (mWaitMsg != -1)
		{
			if(mProgressDialog != null)
			{
				mProgressDialog.dismiss();
			}
			if (mProgressDialog == null) mProgressDialog = new ProgressDialog(mContext.get());

			// The plain dialog defaults to sending_request. The progress-bar dialog starts
			// indeterminate with download_preparing until onProgressUpdate learns the size.
			if(!mShowProgressbar)
			{
				if(mWaitMsg != 0)
				{
					mProgressDialog.setMessage(mContext.get().getResources().getString(mWaitMsg).toString());
				}
				else {
					mProgressDialog.setMessage(mContext.get().getResources().getString(R.string.sending_request).toString());
				}

			}
			else {
				if(mWaitMsg != 0)
				{
					mProgressDialog.setMessage(mContext.get().getResources().getString(mWaitMsg).toString());
				}
				else {
					mProgressDialog.setMessage(mContext.get().getResources().getString(R.string.download_preparing).toString());
				}

				mProgressDialog.setIndeterminate(true);
				mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			}

			mProgressDialog.setCancelable(true);
			mProgressDialog.setCanceledOnTouchOutside(false);
			// Aborting the request unblocks the background read, and cancel(true) makes the
			// isCancelled checks in doInBackground stop the work.
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					mIsCancel = true;
					if(mRequest != null)
						mRequest.abort();
					HttpAsyncTaskBase.this.cancel(true);
				}
			});
			mProgressDialog.show();
		}
	}

	protected void onPostExecute(Result result)
	{
		super.onPostExecute(result);
		if(mProgressDialog != null)
		{
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		if(!mIsCancel)
		{
			processResult(result);
		}
	}

	private void processResult(Result result)
	{
		// A null result covers every failure: no network, a veto, an exception, a status other
		// than 200, an empty body, or no success listener.
		if (result != null)
		{
			if (mSucessListener != null) {
				mSucessListener.doHttpSucess(result);
			}
		}
		else if (mErroListener != null) {
			mErroListener.doHttpError();
		}
		else {
			try {
				// getInt throws when "code" is absent, and that case falls back to the generic
				// toast through the catch.
				if(mErrObject != null && mErrObject.getInt("code") == -1)
				{
					ToastUtil.showMessage(mContext.get(), WlbMiddlewareApplication.getInstance().getString(R.string.HttpAsyncTaskBase_sub_wrongback)+":"+mErrObject.getString("message"));
				}
				else {
					showErrMsg();
				}
			}
			catch (JSONException e) {
				e.printStackTrace();
				showErrMsg();
			}
		}
	}

	private void showErrMsg()
	{
		if (mErrMsg != -1)
		{
			if (mErrMsg != 0) {
				ToastUtil.showMessage(mContext.get(), mErrMsg);
			}
			else {
				ToastUtil.showMessage(mContext.get(), R.string.connect_error);
			}
		}
	}

	protected HttpConnectionHelper getConnectInstance()
	{
		return HttpConnectionHelper.getInstance();
	}

	protected Result doInBackground(String... params)
	{
		Result result = null;
		try
		{
			// 执行操作获取Stream
			if(!WlbMiddlewareApplication.getInstance().isNetworkAvailable())
			{
				return null;
			}

			//开始处理
			if(mProcessListener != null)
			{
				if(!mProcessListener.doHttpProcess(mNameValuePairs))
				{
					return null;
				}
			}

			if(isCancelled())
				return null;

            HttpConnectionHelper helper = getConnectInstance();
			mRequest = helper.obtainHttpRequest(mMethod, mUrl, mNameValuePairs);
			HttpResponse response = helper.execute(mRequest);
			// Without a success listener the body is never read, so the task ends on the error
			// path.
			if (response == null || mSucessListener == null || isCancelled()) {
				return null;
			}

			InputStream is = null;
			try {
				int statusCode = response.getStatusLine().getStatusCode();
				is = response.getEntity().getContent();
				// A 500 body is buffered into memory and then decompressed. result stays null, so
				// processResult later shows mErrObject's message.
				if(statusCode == 500 )  //返回内容为压缩的json错误信息
				{
					InputStream streamTmp = new ByteArrayInputStream(IOUtils.toByteArray(is));
					result = null;
					String sTmp = CompressUtils.decompressToString(streamTmp);
					mErrObject = new JSONObject(sTmp);
				}
				else if (statusCode == 200)
				{
					// The byte array is sized from Content-Length; an unknown length (-1) skips
					// the progress loop. A body longer than declared makes the copy throw, and
					// the task then fails through the outer catch.
					int size = (int)response.getEntity().getContentLength();
					byte[] result2 = null;
					// The byte-by-byte progress copy runs only when a dialog exists and the length
					// is known; otherwise the body is read in one call.
					if(mShowProgressbar && mProgressDialog != null && size >= 0)
					{
						publishProgress(new Integer[] { -1, size });
						int updatedProgress = 0;
						int bufferLength = 1024;
						int readCount = 0;
						byte[] bytes = new byte[bufferLength];
						result2 = new byte[size];
						// With 1024-byte reads of a 3000-byte body, the progress goes 1024, 2048,
						// 3000. Cancelling stops the loop early.
						while(!isCancelled() && ((readCount = is.read(bytes)) > 0))
						{
							System.arraycopy(bytes, 0, result2, updatedProgress, readCount);
							updatedProgress += readCount;
							publishProgress(new Integer[] { -2, updatedProgress });
						}
					}
					else {
						result2 = IOUtils.toByteArray(is);
					}
					if(is != null)
						is.close();
					// An empty body leaves result null, which is treated as a failure.
					if(!isCancelled() && result2.length > 0)
					{
						try
						{
							InputStream dis = new ByteArrayInputStream(result2);
							Object obj = doReturnResult(dis);
							result = (Result)obj;
						}
						catch (Exception e)
						{
							// Replaces the caller's error text, so even a caller that passed -1
							// gets a receive_package_error toast.
							mErrMsg = R.string.receive_package_error;
							return null;
						}
					}

				}
			}finally
			{
				if(is != null)
					is.close();
				
			}
		}catch (Exception e)
		{
			if(e != null)
				e.printStackTrace();
			return null;
		} finally {
			// Runs on every exit path, so the request is released whether the task succeeded,
			// returned early or threw.
			if (mRequest!=null && !mRequest.isAborted()) {
				mRequest.abort();
			}
		}
		return result;
	}

	//如果要做，请实现
	protected Result doReturnResult(InputStream stream)  throws Exception
	{
		// A subclass that does not override this turns every non-empty 200 reply into a null
		// result, and so into the error path.
		return null;
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		// -1 carries the total size and switches the bar to determinate. -2 carries the bytes read
		// so far.
		if (progress[0] == -1) {
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setMax(progress[1]);
			if(mWaitMsg != 0)
			{
				mProgressDialog.setMessage(mContext.get().getResources().getString(mWaitMsg).toString());
			}
			else {
				mProgressDialog.setMessage(mContext.get().getResources().getString(R.string.download_downloading).toString());
			}

		} else if (!isCancelled() && progress[0] == -2) {
			mProgressDialog.setProgress(progress[1]);
		}
	}

}

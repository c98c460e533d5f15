/*
 * Uploads one local file as a multipart POST to the application's web service and hands the
 * server's decompressed JSON reply to the caller. Session, device and a compressed copy of a
 * request string travel in the query string. The AsyncTask steps run in order: onPreExecute shows
 * a progress dialog whose cancel handler aborts the request, doInBackground runs upload on a
 * worker thread, and onPostExecute closes the dialog and passes the result to processResult. On
 * failure, upload leaves its reason in mErrObject or mErrMsg, and processResult and showErrMsg
 * read these later on the main thread.
 */
package com.nordenia.wlbmiddleware.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.provider.Settings;

import com.nordenia.wlbmiddleware.R;
import com.nordenia.wlbmiddleware.common.ToastUtil;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbmiddleware.util.CompressUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.json.JSONException;
import org.json.JSONObject;

public class uploadFileTask extends AsyncTask<Integer, Integer, JSONObject> {
    /**
     * Held weakly so the task does not keep the Context alive; get() is called when the URL is
     * built, when the dialog is created and for every toast.
     */
    private WeakReference<Context> mContext;

    /**
     * Kept as a field so the dialog's cancel listener, on the main thread, can abort the request
     * that upload is running on the worker thread.
     */
    private HttpPost mHttpPost;

    private ProgressDialog mProgressDialog = null;
    /**
     * Set only by the cancel listener; when it is true, onPostExecute closes the dialog and skips
     * all result handling.
     */
    private boolean mIsCancel = false;
    /**
     * Filled from the body of a 500 reply; processResult reads its "code" and "message" to build
     * the error toast.
     */
    private JSONObject mErrObject = null;

    /**
     * Without listeners, a success result is dropped and a failure is reported only through
     * toasts.
     */
    public uploadFileTask(String FuncType, ProgressDialog progressBar, String filepath, String upStr, Context context) {
        mProgressDialog = progressBar;
        mContext = new WeakReference<Context>(context);
        this.filePath = filepath;
        this.uploadStr = upStr;
        this.funcType = FuncType;
    }

    /**
     * The String type argument of the success listener plays no part, because doHttpSucess always
     * receives a JSONObject.
     */
    public uploadFileTask(String FuncType, ProgressDialog progressBar, String filepath, String upStr, Context context, OnHttpSucessListener<String> sucessMethon, OnHttpErroListener errorMethon) {
        this.mProgressDialog = progressBar;
        this.mContext = new WeakReference<Context>(context);
        this.filePath = filepath;
        this.uploadStr = upStr;
        this.funcType = FuncType;
        this.mSucessListener = sucessMethon;
        this.mErroListener = errorMethon;
    }

    /**
     * When set, this listener takes over all failure reporting and processResult shows no toast.
     */
    public interface OnHttpErroListener {
        void doHttpError();
    }

    private OnHttpErroListener mErroListener = null;

    public interface OnHttpSucessListener<T> {
        void doHttpSucess(JSONObject result);
    }

    private OnHttpSucessListener<String> mSucessListener = null;

    @Override
    protected JSONObject doInBackground(Integer... params) {
        if (this.isCancelled()) {
            return null;
        }
        return upload(WlbMiddlewareApplication.GetWebService(), filePath);
    }

    private String filePath;
    private String uploadStr;

    public JSONObject upload(String url, String filepath) {
        try {
            HttpClient httpClient = new DefaultHttpClient();

            // guid, loginid, version, deviceid (the Settings.Secure ANDROID_ID) and jsonparam are
            // URL-encoded as UTF-8, while connectsys and FuncType are inserted as they are;
            // jsonparam is uploadStr compressed by CompressUtils before encoding.
            String httpFullUrl = String.format("%s?connectsys=%s&FuncType=%s&guid=%s&loginid=%s&version=%s&deviceid=%s&jsonparam=%s",
                    url,
                    WlbMiddlewareApplication.CONNECTSYS,
                    funcType,
                    URLEncoder.encode(WlbMiddlewareApplication.CURRSERVERGUID, "UTF-8"),
                    URLEncoder.encode(WlbMiddlewareApplication.OPERATORID, "UTF-8"),
                    URLEncoder.encode(WlbMiddlewareApplication.VERSION_TOSERVER, "UTF-8"),
                    URLEncoder.encode(Settings.Secure.getString(this.mContext.get().getContentResolver(), Settings.Secure.ANDROID_ID), "UTF-8"),
                    URLEncoder.encode(CompressUtils.compressString(uploadStr), "UTF-8")
                    ); // 实例化入口请求参数
            mHttpPost = new HttpPost(httpFullUrl);// 需要发送的request post对象

            // Forces HTTP/1.1 and a UTF-8 content charset on this client.
            httpClient.getParams().setParameter(
                    CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
            httpClient.getParams().setParameter(
                    CoreProtocolPNames.HTTP_CONTENT_CHARSET,
                    "utf-8");

            // 上传的文件
            File file = new File(filepath);
            // 加入参数和文件
            MultipartEntity mpEntity = new MultipartEntity();
            // The file is sent as the multipart part named "file"; a missing or unreadable file
            // fails during execute with an IOException, which the outer catch turns into a null
            // result.
            ContentBody fileBody = new FileBody(file);
            mpEntity.addPart("file", fileBody);

            // Only the bare file name, without its directory, goes into the URL-encoded "filename"
            // header.
            mHttpPost.setHeader("filename", URLEncoder.encode(file.getName(), "UTF-8"));
            mHttpPost.setEntity(mpEntity);
            // 发出入口请求
            HttpResponse httpResponse = httpClient.execute(mHttpPost);

            // A cancel that arrives while execute is blocked is noticed here, so the reply is
            // never read.
            if (httpResponse == null || isCancelled()) {
                return null;
            }
            InputStream in = null;
            try {
                int httpCode = httpResponse.getStatusLine().getStatusCode();
                in = httpResponse.getEntity().getContent();
                // A 500 body is decompressed and parsed as JSON; if that parse fails, the
                // JSONException is caught below and mErrObject stays null.
                if (httpCode == 500) {// 服务器内部异常
                    mErrObject = new JSONObject(
                            CompressUtils.decompressToString(new ByteArrayInputStream(
                                    IOUtils.toByteArray(in))));
                    return null;
                } else if (httpCode != 200) {
                    // Any status other than 200 or 500 sets no message, so showErrMsg later shows
                    // connect_error.
                    return null;
                }

                byte[] finalBuf = IOUtils.toByteArray(in);
                if (in != null) {
                    in.close();
                }
                // An empty 200 body counts as failure, with no specific message.
                if (isCancelled() || finalBuf.length <= 0) {
                    return null;
                }
                try {
                    JSONObject textJSon = doReturnResult(new ByteArrayInputStream(finalBuf));
                    return textJSon;
                } catch (Exception e) {
                    // A reply that cannot be decompressed or parsed is later reported with the
                    // receive_package_error string.
                    mErrMsg = R.string.receive_package_error;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (in != null) {
                    in.close();
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private String funcType;

    /**
     * The whole body is decompressed into one string and parsed as a single JSON object; an
     * exception here is caught in upload.
     */
    protected JSONObject doReturnResult(InputStream in) throws Exception {
        String sationJson = CompressUtils.decompressToString(in);
        return new JSONObject(sationJson);
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        // The dialog is closed before the cancel check, so it also disappears on the cancel path.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        if (this.mIsCancel) {
            return;
        }
        processResult(result);
    }

    @Override
    protected void onPreExecute() {
        // A dialog passed in by the caller is dismissed and shown again at the end, after its
        // listener is set; a new one with the uploading_xdpt message is made only when none was
        // given.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext.get());
            mProgressDialog.setMessage(mContext.get().getResources().getString(R.string.uploading_xdpt));
        }
        // Because the dialog cannot be cancelled, the back key does not fire the listener; only an
        // explicit cancel() on the dialog does.
        mProgressDialog.setCancelable(false);
        mProgressDialog
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // The flag is set first so onPostExecute ignores any result; abort()
                        // unblocks the worker's execute, and cancel(true) marks the task itself.
                        mIsCancel = true;
                        if (mHttpPost != null) {
                            mHttpPost.abort();// 主动让httpPost请求中断
                        }
                        cancel(true);
                    }
                });

        mProgressDialog.show();
    }

    /**
     * A string resource id for the failure toast: 0 (unset) falls back to connect_error, and -1
     * suppresses the toast.
     */
    private int mErrMsg;
    private int mWaitMsg;

    @Override
    protected void onProgressUpdate(Integer... values) {
    }

    /**
     * 根据解析出来的结果做出相应的处理
     */
    private void processResult(JSONObject result) {
        if (result != null) {
            if (mSucessListener != null) {
                mSucessListener.doHttpSucess(result);
            }
        } else {
            if (mErroListener != null) {
                mErroListener.doHttpError();
                return;
            }
            try {
                // A code of -1 shows the HttpAsyncTaskBase_sub_wrongback prefix, a colon and the
                // server's message; any other code, or no error object, falls back to showErrMsg,
                // and a missing key is handled the same way through the catch.
                if (mErrObject != null && mErrObject.getInt("code") == -1) {// 普通错误
                    ToastUtil.showMessage(mContext.get(), new StringBuilder(WlbMiddlewareApplication.getInstance().getString(R.string.HttpAsyncTaskBase_sub_wrongback)).append(":").append(mErrObject.getString("message")).toString());
                } else {
                    showErrMsg();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                showErrMsg();
            }
        }
    }

    /**
     * 显示错误信息
     */
    private void showErrMsg() {
        if (mErrMsg == -1) {
            return;
        }
        if (mErrMsg != 0) {
            ToastUtil.showMessage(mContext.get(), mErrMsg);
        } else {
            ToastUtil.showMessage(mContext.get(), R.string.connect_error);
        }
    }
}

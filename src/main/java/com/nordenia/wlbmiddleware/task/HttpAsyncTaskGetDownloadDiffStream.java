/*
 * Reuses HttpAsyncTaskGetStream's decompressing download and changes only how the connection
 * helper is obtained. The override ends by returning the same shared helper the base class
 * provides, so the request, progress dialog and listener flow stay identical to the parent task.
 */
package com.nordenia.wlbmiddleware.task;

import android.content.Context;

import com.nordenia.wlbmiddleware.common.HttpConnectionHelper;
import com.nordenia.wlbmiddleware.common.HttpRequestMethod;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbmiddleware.util.SharePreferenceUtil;

import java.io.InputStream;
import java.util.List;

import org.apache.http.NameValuePair;

public class HttpAsyncTaskGetDownloadDiffStream extends HttpAsyncTaskGetStream {
    public HttpAsyncTaskGetDownloadDiffStream(Context context, HttpRequestMethod method, String url,
                                              List<NameValuePair> nameValuePairs, int waitMsg, int errMsg, OnHttpSucessListener<InputStream> sucessListener,
                                              OnHttpProcessListener processListener, OnHttpErroListener errorListener, boolean showProgressbar) {
        super(context, method, url, nameValuePairs, waitMsg, errMsg, sucessListener, processListener, errorListener, showProgressbar);
    }

    @Override
    protected HttpConnectionHelper getConnectInstance() {
        SharePreferenceUtil mSpUtil = new SharePreferenceUtil(WlbMiddlewareApplication.getInstance().getApplicationContext(), WlbMiddlewareApplication.SAVE_FILENAME);

        return super.getConnectInstance();
    }
}

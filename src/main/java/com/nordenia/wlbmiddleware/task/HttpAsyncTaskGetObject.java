/*
 * Decodes a 200 reply as a compressed JSON object. Everything else is left to the base task: the
 * request, the progress dialog, cancellation and routing the result to the listeners.
 */
package com.nordenia.wlbmiddleware.task;

import android.content.Context;

import com.nordenia.wlbmiddleware.common.HttpRequestMethod;
import com.nordenia.wlbmiddleware.util.CompressUtils;

import java.io.InputStream;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

//返回JSONOBJECT
public class HttpAsyncTaskGetObject extends HttpAsyncTaskBase<JSONObject> {
    public HttpAsyncTaskGetObject(Context context, HttpRequestMethod method, String url,
                                  List<NameValuePair> nameValuePairs, int waitMsg, int errMsg, OnHttpSucessListener<JSONObject> sucessListener,
                                  OnHttpProcessListener processListener, OnHttpErroListener errorListener, boolean showProgressbar) {
        super(context, method, url, nameValuePairs, waitMsg, errMsg, sucessListener, processListener, errorListener, showProgressbar);
    }


    @Override
    protected JSONObject doReturnResult(InputStream stream) throws Exception {
        String sTmp = CompressUtils.decompressToString(stream);
        return new JSONObject(sTmp);

    }
}

/*
 * Decodes a 200 reply as a compressed JSON array. The base task handles the request, dialog and
 * error routing, and this class only converts the body.
 */
package com.nordenia.wlbmiddleware.task;

import android.content.Context;

import com.nordenia.wlbmiddleware.common.HttpRequestMethod;
import com.nordenia.wlbmiddleware.util.CompressUtils;

import java.io.InputStream;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;

//返回JSONARRAY
public class HttpAsyncTaskGetArray extends HttpAsyncTaskBase<JSONArray> {
    public HttpAsyncTaskGetArray(Context context, HttpRequestMethod method, String url,
                                 List<NameValuePair> nameValuePairs, int waitMsg, int errMsg, OnHttpSucessListener<JSONArray> sucessListener,
                                 OnHttpProcessListener processListener, OnHttpErroListener errorListener, boolean showProgressbar) {
        super(context, method, url, nameValuePairs, waitMsg, errMsg, sucessListener, processListener, errorListener, showProgressbar);
    }


    @Override
    protected JSONArray doReturnResult(InputStream stream) throws Exception {
        String sTmp = CompressUtils.decompressToString(stream);
        return new JSONArray(sTmp);

    }
}

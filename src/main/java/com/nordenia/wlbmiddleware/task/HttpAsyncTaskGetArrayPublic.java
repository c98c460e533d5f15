/*
 * Variant of the JSON-array task for uncompressed replies: the body is read as UTF-8 text and
 * parsed directly, with no decompression step.
 */
package com.nordenia.wlbmiddleware.task;

import android.content.Context;

import com.nordenia.wlbmiddleware.common.HttpRequestMethod;

import java.io.InputStream;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.http.NameValuePair;
import org.json.JSONArray;

/**
 * 用途：返回JSONARRAY，内容没压缩,是普通的json格式
 */


public class HttpAsyncTaskGetArrayPublic extends HttpAsyncTaskBase<JSONArray> {
    public HttpAsyncTaskGetArrayPublic(Context context, HttpRequestMethod method, String url,
                                       List<NameValuePair> nameValuePairs, int waitMsg, int errMsg, OnHttpSucessListener<JSONArray> sucessListener,
                                       OnHttpProcessListener processListener, OnHttpErroListener errorListener, boolean showProgressbar) {
        super(context, method, url, nameValuePairs, waitMsg, errMsg, sucessListener, processListener, errorListener, showProgressbar);
    }


    @Override
    protected JSONArray doReturnResult(InputStream stream) throws Exception {
        String sTmp = IOUtils.toString(stream, "UTF-8");
        return new JSONArray(sTmp);

    }
}

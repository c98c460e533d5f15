/*
 * Returns a 200 reply as decompressed text, leaving any parsing to the success listener; the
 * request and error handling stay in the base task.
 */
package com.nordenia.wlbmiddleware.task;

import android.content.Context;

import com.nordenia.wlbmiddleware.common.HttpRequestMethod;
import com.nordenia.wlbmiddleware.util.CompressUtils;

import java.io.InputStream;
import java.util.List;

import org.apache.http.NameValuePair;

//返回String
public class HttpAsyncTaskGetString extends HttpAsyncTaskBase<String> {
    public HttpAsyncTaskGetString(Context context, HttpRequestMethod method, String url,
                                  List<NameValuePair> nameValuePairs, int waitMsg, int errMsg, OnHttpSucessListener<String> sucessListener,
                                  OnHttpProcessListener processListener, OnHttpErroListener errorListener, boolean showProgressbar) {
        super(context, method, url, nameValuePairs, waitMsg, errMsg, sucessListener, processListener, errorListener, showProgressbar);
    }


    @Override
    protected String doReturnResult(InputStream stream) throws Exception {
        return CompressUtils.decompressToString(stream);

    }
}

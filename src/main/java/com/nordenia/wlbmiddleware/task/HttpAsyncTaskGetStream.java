/*
 * Hands the success listener the decompressed body as a stream rather than parsed text. The base
 * task has already buffered the whole reply into memory before this runs.
 */
package com.nordenia.wlbmiddleware.task;

import android.content.Context;

import com.nordenia.wlbmiddleware.common.HttpRequestMethod;
import com.nordenia.wlbmiddleware.util.CompressUtils;

import java.io.InputStream;
import java.util.List;

import org.apache.http.NameValuePair;

//返回解压后的stream
public class HttpAsyncTaskGetStream extends HttpAsyncTaskBase<InputStream> {
    public HttpAsyncTaskGetStream(Context context, HttpRequestMethod method, String url,
                                  List<NameValuePair> nameValuePairs, int waitMsg, int errMsg, OnHttpSucessListener<InputStream> sucessListener,
                                  OnHttpProcessListener processListener, OnHttpErroListener errorListener, boolean showProgressbar) {
        super(context, method, url, nameValuePairs, waitMsg, errMsg, sucessListener, processListener, errorListener, showProgressbar);
    }

    @Override
    protected InputStream doReturnResult(InputStream stream) throws Exception {
        return CompressUtils.decompress(stream);
    }
}

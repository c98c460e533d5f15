package com.nordenia.wlbmiddleware.common;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * 共用的 HttpClient（只用 http）：GET 的参数放在地址的查询串中，POST 的参数作为 UTF-8 表单内容发送
 */
public class HttpConnectionHelper {
	private static HttpConnectionHelper mInstance;
	private final HttpClient mHttpClient;

	private HttpConnectionHelper() {
		RequestConfig config = RequestConfig.custom().setConnectTimeout(10 * 1000).setSocketTimeout(100 * 1000)
				.build();
		mHttpClient = HttpClientBuilder.create().setDefaultRequestConfig(config)
				.setConnectionManager(new PoolingHttpClientConnectionManager(RegistryBuilder
						.<ConnectionSocketFactory> create().register("http", PlainConnectionSocketFactory.getSocketFactory())
						.build()))
				.build();
	}

	public static synchronized HttpConnectionHelper getInstance() {
		if (mInstance == null) {
			mInstance = new HttpConnectionHelper();
		}
		return mInstance;
	}

	public HttpUriRequest obtainHttpRequest(HttpRequestMethod method, String url, List<NameValuePair> params)
			throws UnsupportedEncodingException {
		if (method == HttpRequestMethod.POST) {
			HttpPost post = new HttpPost(url);
			if (params != null) {
				post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			}
			return post;
		}
		if (params != null && !params.isEmpty()) {
			url = url + (url.contains("?") ? "&" : "?") + URLEncodedUtils.format(params, "UTF-8");
		}
		return new HttpGet(url);
	}

	public HttpResponse execute(HttpUriRequest request) throws IOException {
		return mHttpClient.execute(request);
	}
}

/*
 * Names the two HTTP request methods callers may pick between: POST and GET.
 */
package com.nordenia.wlbmiddleware.common;

public enum HttpRequestMethod {
	
	POST,
	GET;

}

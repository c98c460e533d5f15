package com.nordenia.wlbmiddleware.model;

/**
 * 相册中的一张图片
 */
public class Photo {
	public String id;
	public String path;
}

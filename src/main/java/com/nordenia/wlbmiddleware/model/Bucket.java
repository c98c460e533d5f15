package com.nordenia.wlbmiddleware.model;

import java.util.List;

/**
 * 相册（图片目录）
 */
public class Bucket {
	public String id;
	public String name;
	public int count;
	public List<Photo> photos;
	/** 缩略图：第一张图片的路径 */
	public String thumbnail;
}

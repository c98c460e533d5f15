package com.nordenia.wlbmiddleware.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;

/**
 * 压缩文件
 */
public class ZipUtils {

	/** 把 files 逐个（以文件名）写入压缩包 zipFile */
	public static void zipFiles(List<File> files, File zipFile) throws IOException {
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile));
		try {
			for (File file : files) {
				zos.putNextEntry(new ZipEntry(file.getName()));
				InputStream is = new FileInputStream(file);
				try {
					IOUtils.copy(is, zos);
				} finally {
					is.close();
				}
				zos.closeEntry();
			}
		} finally {
			zos.close();
		}
	}
}

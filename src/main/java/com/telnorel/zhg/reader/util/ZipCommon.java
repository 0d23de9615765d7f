/*
 * Extracts every entry of a zip file into a destination folder, creating directories as needed and
 * rejecting any entry whose resolved path leaves that folder.
 */
package com.telnorel.zhg.reader.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipCommon {

	public ZipCommon() {
	}

	public static void unzip(File f, File destFolder) throws IOException {
		ZipInputStream zis = new ZipInputStream(new FileInputStream(f));
		ZipEntry entry;
		// 先创建目标目录
		destFolder.mkdirs();
		String destPath = destFolder.getCanonicalPath();
		// The trailing separator stops a sibling such as /data/book2 from passing the prefix test
		// for /data/book.
		String destPrefix = destPath.endsWith(File.separator) ? destPath : destPath + File.separator;
		/* 此处要注意文件夹的问题 zis.getNextEntry() 读到文件夹也算做一个entry */
		// 读取一个的entry
		while ((entry = zis.getNextEntry()) != null) {
			String filePath = entry.getName();
			File temp = new File(destFolder, filePath);
			String tempPath = temp.getCanonicalPath();
			// Canonical paths resolve "..", so an entry named ../x fails here and the whole
			// extraction stops with an IOException; files already written stay on disk.
			if (!tempPath.equals(destPath) && !tempPath.startsWith(destPrefix)) {
				zis.close();
				throw new IOException("Zip entry outside target folder: " + filePath);
			}
			if (entry.isDirectory()) {
				File cur = new File(temp.getAbsolutePath());
				cur.mkdirs();
				continue;
			}
			File parentFile = new File(temp.getParent());
			parentFile.mkdirs();
			// writeStreamToFile reads only to the end of the current entry, since ZipInputStream
			// returns -1 there; an existing file at that path is overwritten.
			writeStreamToFile(zis, temp);
		}
		zis.close();
	}

	private static final File writeStreamToFile(ZipInputStream in, File tempFile) throws IOException {
		int len = -1;
		byte[] buf = new byte[2048];
		OutputStream out = new FileOutputStream(tempFile);

		while ((len = in.read(buf)) != -1) {
			out.write(buf, 0, len);
		}

		out.close();
		return tempFile;
	}
}

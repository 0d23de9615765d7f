/*
 * Unpacks a ZIP archive into a folder, creating the folder and any parent folders its entries
 * need. Each entry's canonical path is checked against the output folder, and entries that would
 * land outside it are skipped. The bytes of each file entry are copied through writeStreamToFile,
 * which reads only up to the end of the current entry.
 */
package com.bratevel.common.epub.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipCommon {

	/**
	 * <p>
	 * 解压ZIP文件
	 * </p>
	 * 
	 * @param file
	 *            压缩文件
	 * @param output
	 *            提取文件存放目录
	 * @throws IOException
	 */
	public static void unzip(File file, File output) throws IOException {
		ZipInputStream zin = new ZipInputStream(new FileInputStream(file));
		// 创建输出文件夹
		output.mkdirs(); 
		// The trailing separator keeps a sibling folder from passing the prefix test: with output
		// "/data/book", a path such as "/data/book2/x" does not start with "/data/book/".
		String outputPath = output.getCanonicalPath() + File.separator;
		ZipEntry ze = null;
		File tos = null;
		while ((ze = zin.getNextEntry()) != null) {
			String entryName = ze.getName();
			tos = new File(output, entryName);
			// 跳过指向输出目录之外的条目
			if (!tos.getCanonicalPath().startsWith(outputPath)) {
				continue;
			}
			if (ze.isDirectory()) {
				// 创建输出文件夹
				new File(tos.getAbsolutePath()).mkdirs();
			} else {
				// 创建文件所在目录
				new File(tos.getParent()).mkdirs();
				// 把zip文件内容写入到目录中
				writeStreamToFile(zin, tos);
			}
		}
		zin.close();
	}

	/**
	 * <p>
	 * 写入流信息到文件
	 * </p>
	 * 
	 * @param zipIs
	 *            Zip输入流
	 * @param file
	 *            目标文件
	 * @return 目标文件
	 * @throws IOException
	 */
	private final static File writeStreamToFile(ZipInputStream zipIs, File file)
			throws IOException {
		FileOutputStream bos = new FileOutputStream(file);
		byte[] buffer = new byte[2048];
		int length = 0;
		// On a ZipInputStream, read returns -1 at the end of the current entry, so each call
		// copies exactly one entry and the loop in unzip can move on with getNextEntry.
		while ((length = zipIs.read(buffer)) != -1) {
			bos.write(buffer,0,length);
		}
		bos.close();
		return file;
	}
}

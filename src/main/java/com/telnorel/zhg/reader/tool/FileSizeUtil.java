/*
 * Measures a file or a whole directory tree in bytes and formats the total with units.
 * formatPathSize and getPathSize share the same walk: a directory is summed recursively through
 * getDirectorySize, a file is read by getFileSize. Any exception is logged and leaves the size at
 * 0, and a path that doesn't exist is created as an empty file.
 */
package com.telnorel.zhg.reader.tool;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DecimalFormat;

public class FileSizeUtil {
	public static String formatPathSize(String filePath) {
		File file = new File(filePath);
		long size = 0;
        try {
        	if (file.isDirectory()) {
				size = getDirectorySize(file);
			}else {
				size = getFileSize(file);
			}
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("获取文件大小", "获取失败!");
        }
		return formatSize(size);
	}
	public static long getPathSize(String filePath) {
		File file = new File(filePath);
		long size = 0;
        try {
        	if (file.isDirectory()) {
        		size = getDirectorySize(file);
        	}else {
        		size = getFileSize(file);
        	}
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("获取文件大小", "获取失败!");
        }
		return size;
	}
	
    private static long getFileSize(File file) throws IOException {
        long size = 0;
        if (file.exists()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                // For a FileInputStream just opened, available() reports the bytes left to read,
                // taken as the size.
                size = fis.available();
            } finally {
                if (fis != null) {
                    fis.close();
                }
            }
        }else {
            // A missing file is created empty and counted as 0 bytes.
            file.createNewFile();
            Log.e("获取文件大小","文件不存在!");
        }
        return size;
    }
 
    private static long getDirectorySize(File f) throws IOException {
        long size = 0;
        File flist[] = f.listFiles();
        for (int i = 0; i < flist.length; i++) {
            if (flist[i].isDirectory()) {
                size = size + getDirectorySize(flist[i]);
            } else {
                size = size + getFileSize(flist[i]);
            }
        }
        return size;
    }
	
    /**
     * Divides by powers of 1024 and keeps two decimals: 512 gives "512.00B", 1536 gives "1.50KB",
     * 5000000 gives "4.77MB"; exactly 0 gives "0B".
     */
    private static String formatSize(long fileS) {
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        if (fileS == 0) {
            fileSizeString = "0B";
        } else if (fileS < 1024) {
            fileSizeString = df.format((double) fileS) + "B";
        } else if (fileS < 1048576) {
            fileSizeString = df.format((double) fileS / 1024) + "KB";
        } else if (fileS < 1073741824) {
            fileSizeString = df.format((double) fileS / 1048576) + "MB";
        } else {
            fileSizeString = df.format((double) fileS / 1073741824) + "GB";
        }
        return fileSizeString;
    }
}

package com.telnorel.zhg.reader.epub;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 文件管理器
 *
 */
public class FileHandler {
    /**
     * Returns the whole stream as one string, or null if the stream is null or reading fails. The
     * stream is closed in every case, including after a successful read.
     */
    public static String readStream(InputStream is) {
        if (is != null) {
            try {
                String str = "";
                StringBuilder sb = new StringBuilder();
                // Decodes as UTF-8 whatever the file's actual encoding.
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                // readLine drops line breaks, so lines are joined with nothing between them:
                // "a\nb" becomes "ab".
                while ((str = reader.readLine()) != null) {
                    sb.append(str);
                }
                str = sb.toString();
                return str;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        } else {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Returns null if the file cannot be opened.
     */
    public String readFile(String file) {
        try {
            InputStream is = new FileInputStream(file);
            return readStream(is);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}

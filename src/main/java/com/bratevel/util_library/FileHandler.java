package com.bratevel.util_library;

import android.content.Context;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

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
                String line = "";
                StringBuilder sb = new StringBuilder();
                // Decodes as UTF-8 whatever the file's actual encoding.
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                // readLine drops line breaks, so lines are joined with nothing between them:
                // "a\nb" becomes "ab".
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                return sb.toString();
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

    /**
     * 读取assets下的文本文件. Line breaks are kept, since the text is pasted into pages as it is
     * (a script's // comment must not swallow the next line). Returns null if it cannot be read.
     */
    public static String readAssetText(Context context, String assetPath) {
        try {
            return readText(context.getAssets().open(assetPath));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads a file as UTF-8 text with its line breaks. Returns null if the file cannot be read.
     */
    public String readFileText(String path) {
        try {
            return readText(new FileInputStream(path));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String readText(InputStream is) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = is.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            is.close();
        }
    }

    /**
     * 保存对象到文件: Java serialization, the parent folders are created first. Returns false if
     * writing fails.
     */
    public boolean writeObjectFile(Serializable object, String path) {
        try {
            File file = new File(path);
            file.getParentFile().mkdirs();
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
            try {
                out.writeObject(object);
            } finally {
                out.close();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 从文件读取对象. Returns null if the file is missing or cannot be read.
     */
    public Object readObjectFile(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}

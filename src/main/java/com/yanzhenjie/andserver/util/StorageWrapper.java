/*
 * Collects the absolute paths of all regular files under a path by depth-first recursion into
 * subdirectories.
 */
package com.yanzhenjie.andserver.util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Describe: Lists the files under a path, recursively.
 */
public class StorageWrapper {

    public List<String> listFilePaths(String filePath) {
        List<String> list = new ArrayList<>(2);

        File directory = new File(filePath);
        // A plain file gives a one-item list with the path as passed, not its absolute form. A
        // missing path, or an empty or unreadable directory, gives an empty list because listFiles
        // returns null or nothing.
        if (directory.isFile()) {
            list.add(filePath);
        } else {
            File[] files = directory.listFiles();
            if (files != null && files.length > 0) {
                for (File file : files) {
                    if (file.isFile()) {
                        list.add(file.getAbsolutePath());
                    } else {
                        List<String> filePaths = listFilePaths(file.getAbsolutePath());
                        if (filePaths.size() > 0) {
                            list.addAll(filePaths);
                        }
                    }
                }
            }
        }

        return list;
    }

}

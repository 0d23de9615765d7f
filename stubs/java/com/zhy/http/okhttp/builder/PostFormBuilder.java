// Stand-in for the okhttputils library (com.zhy.http.okhttp), written from the project's callers.
package com.zhy.http.okhttp.builder;

import java.io.File;

/**
 * Only its FileInput is used: one file of a form POST.
 */
public class PostFormBuilder
{
    public static class FileInput
    {
        public String key;
        public String filename;
        public File file;

        public FileInput(String key, String filename, File file)
        {
            this.key = key;
            this.filename = filename;
            this.file = file;
        }
    }
}

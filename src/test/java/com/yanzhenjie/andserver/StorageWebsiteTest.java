package com.yanzhenjie.andserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.yanzhenjie.andserver.util.HttpRequestParser;
import com.yanzhenjie.andserver.website.StorageWebsite;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StorageWebsiteTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void mapsEveryFileUnderItsRootAndTheRootToItsIndex() throws Exception {
        File root = folder.newFolder("web");
        File index = new File(root, "index.html");
        File nested = new File(root, "css/deep/a b.css");
        nested.getParentFile().mkdirs();
        assertTrue(index.createNewFile() && nested.createNewFile());

        Map<String, RequestHandler> handlers = new HashMap<String, RequestHandler>();
        new StorageWebsite(root.getAbsolutePath()).addHandlers(handlers);
        assertTrue(handlers.containsKey(index.getAbsolutePath()));
        assertTrue(handlers.containsKey(index.getAbsolutePath() + "?*"));
        assertTrue(handlers.containsKey(nested.getAbsolutePath()));
        assertTrue(handlers.containsKey(nested.getParent() + "/a%20b.css"));
        assertTrue(handlers.containsKey(root.getAbsolutePath() + "/"));
    }

    @Test
    public void mimeTypeFollowsTheExtension() {
        assertEquals("text/html", HttpRequestParser.getMimeType("index.html"));
        assertEquals("text/css", HttpRequestParser.getMimeType("a.CSS"));
        assertEquals("application/epub+zip", HttpRequestParser.getMimeType("book.epub"));
        assertEquals("image/png", HttpRequestParser.getMimeType("cover.png"));
        assertEquals("application/octet-stream", HttpRequestParser.getMimeType("README"));
        assertEquals("application/octet-stream", HttpRequestParser.getMimeType("data.unknownext"));
    }
}

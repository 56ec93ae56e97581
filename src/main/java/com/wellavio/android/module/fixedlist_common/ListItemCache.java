/*
 * Caches list responses as JSON text files in a "ListItems" folder under the app's files
 * directory, one file per url. save writes the raw string as is. load reads it back, parses it
 * with Gson into a FixedResponse and wraps its data in a successful ModelResult. A missing, empty
 * or unreadable file also gives a successful result with an empty list, so a cache miss looks like
 * an empty list to callers.
 */
package com.wellavio.android.module.fixedlist_common;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.wellavio.android.model.FeedData;
import com.wellavio.android.model.ModelResult;
import com.wellavio.android.module.fixedlist_common.model.FixedResponse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ListItemCache {

    /**
     * volatile makes the double-checked locking in getInstance hand other threads a fully built
     * instance.
     */
    private static volatile ListItemCache instance;

    private ListItemCache() {
    }

    public static ListItemCache getInstance() {
        if (instance == null) {
            synchronized (ListItemCache.class) {
                if (instance == null) {
                    instance = new ListItemCache();
                }
            }
        }
        return instance;
    }

    public void save(Context context, String url, String json) {
        File dir = new File(context.getFilesDir(), "ListItems");
        if (!dir.exists()) {
            // The mkdir result is not checked. If the folder is still missing, opening the stream
            // below throws FileNotFoundException, which the catch reports.
            dir.mkdir();
        }
        // The url string, with '/' escaped, is used as the file name, so save and load must receive the same string.
        File cacheFile = new File(dir, toFileName(url));
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(cacheFile);
            // Uses the platform default charset, the same one readFile's String constructor uses,
            // so the text reads back unchanged.
            fos.write(json.getBytes());
        } catch (IOException e) {
            // Write errors are only printed. The caller gets no signal, and a partly written file
            // may remain.
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static String toFileName(String url) {
        // For example "a/b/c" becomes "a%2Fb%2Fc". Only '/' is replaced, so no subfolders are
        // created.
        return url.replace("/", "%2F");
    }

    private String readFile(Context context, String url) {
        File dir = new File(context.getFilesDir(), "ListItems");
        if (!dir.exists()) {
            return null;
        }
        File file = new File(dir, toFileName(url));
        if (!file.exists()) {
            return null;
        }

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            // Collect all bytes first so multi-byte characters are not split between reads
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            int len;
            byte[] buf = new byte[2048];
            while ((len = fis.read(buf)) != -1) {
                bos.write(buf, 0, len);
            }
            return new String(bos.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only after an IOException while reading.
        return null;
    }

    public ModelResult<List<FeedData>> load(Context context, String url) {
        String json = readFile(context, url);
        List<FeedData> list = new ArrayList<>();
        if (TextUtils.isEmpty(json)) {
            // A missing or empty cache still reports success, with status 0 and an empty list.
            return new ModelResult<>(true, 0, "success", list, null, 0, null, null);
        }
        Gson gson = new Gson();
        // Malformed JSON makes fromJson throw, and the exception is not caught here.
        FixedResponse response = gson.fromJson(json, FixedResponse.class);
        if (response != null) {
            return new ModelResult<>(true, 0, "success", response.getData(), null, 0, null, null);
        } else {
            // Gson returns null when the text holds only a JSON null. That case falls back to the
            // same empty success result.
            return new ModelResult<>(true, 0, "success", list, null, 0, null, null);
        }
    }


}

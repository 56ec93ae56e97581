/* Stand-in for the TT uploader SDK (not served): sends each file to the app server stand-in (life.server) and reports the stored uri through the listener. */
package com.ss.ttuploader;

import com.ss.android.socialbase.basenetwork.ServerAddress;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/** What the image and video uploaders share: the request's settings, stop, and sending one file. */
abstract class Sender {
    String domain;
    private String auth;
    private String cookie;
    volatile boolean stopped;

    public void setAuthorization(String auth) {
        this.auth = auth;
    }

    public void setUploadCookie(String cookie) {
        this.cookie = cookie;
    }

    /**
     * The retry, socket, timeout, user-key, fail-time and slice setters keep nothing here, so
     * every file goes up in one request. The uploader SDK applies these settings.
     */
    public void setFileRetryCount(int n) {
    }

    public void setSocketNum(int n) {
    }

    public void setSliceTimeout(int n) {
    }

    public void setUserKey(String key) {
    }

    public void setMaxFailTime(int n) {
    }

    public void setSliceSize(int n) {
    }

    public void setSliceReTryCount(int n) {
    }

    public void stop() {
        stopped = true;
    }

    public void close() {
    }

    /** Sends one file's bytes to the server's upload endpoint; returns {"uri","url"} of the stored file. */
    JSONObject send(String path) throws IOException {
        File file = new File(path);
        String host = domain == null || domain.isEmpty() ? "api.example" : domain;
        String url = ServerAddress.map("https://" + host + "/life/client/upload/file?name="
                + URLEncoder.encode(file.getName(), "UTF-8"));
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        conn.setRequestProperty("Content-Type", "application/octet-stream");
        if (auth != null) {
            conn.setRequestProperty("Authorization", auth);
        }
        if (cookie != null) {
            conn.setRequestProperty("Cookie", cookie);
        }
        try (InputStream in = new FileInputStream(file); OutputStream out = conn.getOutputStream()) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        }
        int code = conn.getResponseCode();
        if (code != 200) {
            throw new IOException("upload http " + code);
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = conn.getInputStream()) {
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                body.write(buf, 0, n);
            }
        }
        try {
            JSONObject json = new JSONObject(body.toString("UTF-8"));
            if (json.optInt("status_code", -1) != 0) {
                throw new IOException("upload refused: " + json.optString("status_message"));
            }
            return json.getJSONObject("data");
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
    }

    static JSONObject event(String path, long size, boolean ok, String error) {
        JSONObject event = new JSONObject();
        try {
            event.put("file", path);
            event.put("size", size);
            event.put("status", ok ? 1 : 0);
            if (error != null) {
                event.put("error", error);
            }
        } catch (org.json.JSONException ignored) {
        }
        return event;
    }
}

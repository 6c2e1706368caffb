/*
 * Sends one file to a URL as a single multipart/form-data part named "file", copying it in
 * 4096-byte chunks. It reports whether the server answered 200.
 */
package com.selrobex.starrtcsdk.core.utils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Uploads one file as a multipart/form-data POST ("file" part). */
public class PostHttpFile {

    public static boolean postFile(String url, File file) throws Exception {
        // The boundary carries the current millisecond time. The same string must open the part
        // and, with a trailing "--", close the body, or the server cannot split the parts.
        String boundary = "----StarRtc" + System.currentTimeMillis();
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        // Both streams are closed by try-with-resources before getResponseCode runs, which
        // finishes the request body first.
        try (DataOutputStream out = new DataOutputStream(conn.getOutputStream());
             InputStream in = new FileInputStream(file)) {
            out.writeBytes("--" + boundary + "\r\n");
            out.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n");
            out.writeBytes("Content-Type: application/octet-stream\r\n\r\n");
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            out.writeBytes("\r\n--" + boundary + "--\r\n");
        }
        int code = conn.getResponseCode();
        conn.disconnect();
        // Only exactly 200 counts as success, so 201 or 204 give false. Connection and I/O
        // failures are not caught and propagate to the caller.
        return code == HttpURLConnection.HTTP_OK;
    }
}

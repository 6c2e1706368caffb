/*
 * Builds a multipart/form-data POST body by hand and sends it through HttpURLConnection on the
 * calling thread. Each text field is written as a part, then each file, then a closing boundary.
 * Only a 200 answer is read back, as UTF-8 text. Every failure gives null rather than an
 * exception, so callers must treat null as an error.
 */
package com.albetia.youguang.im.helper;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** Posts files with form fields as one multipart request (run it off the main thread); returns the answer's text. */
public class UploadService {

    public String uploadFile(String url, Map<String, String> params, List<String> filePaths) {
        // A random UUID with its dashes removed gives "----" plus 32 hex digits, which is unlikely
        // to occur inside file bytes and end a part early.
        String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            // The try-with-resources closes the stream, which completes the request body before
            // getResponseCode sends it and waits for the answer.
            try (DataOutputStream out = new DataOutputStream(c.getOutputStream())) {
                if (params != null) {
                    for (Map.Entry<String, String> e : params.entrySet()) {
                        out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n")
                                .getBytes("UTF-8"));
                        // String.valueOf turns a null value into the text "null" instead of
                        // throwing.
                        out.write(String.valueOf(e.getValue()).getBytes("UTF-8"));
                        out.write("\r\n".getBytes("UTF-8"));
                    }
                }
                // Parts are named file1, file2 and so on, in list order; a null filePaths throws
                // here and ends as a null result.
                int i = 0;
                for (String path : filePaths) {
                    File file = new File(path);
                    i++;
                    out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file" + i + "\"; filename=\""
                            + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                    // The whole file is read into memory before it is written, so each file costs
                    // its full size in heap.
                    out.write(Files.readAllBytes(file.toPath()));
                    out.write("\r\n".getBytes("UTF-8"));
                }
                // The boundary followed by "--" marks the end of the multipart body.
                out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
            }
            // Other 2xx codes, such as 201, also count as failure and give null.
            if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = c.getInputStream()) {
                byte[] buffer = new byte[8192];
                int n;
                // The loop stops when read returns -1 at the end of the stream; each pass appends
                // only the n bytes just read.
                while ((n = in.read(buffer)) > 0) {
                    body.write(buffer, 0, n);
                }
            }
            return body.toString("UTF-8");
        } catch (Exception e) {
            return null;
        }
    }
}

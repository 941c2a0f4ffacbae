/*
 * Sends one multipart/form-data POST: callers add text and file fields, then upload() writes each
 * as a part between random boundary lines, reads the whole response body and returns it decoded as
 * UTF-8. Parts go out in insertion order, text fields before files, and adding a field with an
 * existing name replaces the earlier value.
 */
package com.torrario.mamainst.http;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 文件上传：multipart/form-data 的 POST 请求，需在子线程中调用
 */
public class FileUpload {
    /**
     * Multipart bodies require CRLF line endings, not a bare newline.
     */
    private static final String LINE_END = "\r\n";
    private static final String PREFIX = "--";
    private static final String CHARSET = "UTF-8";

    private final String requestUrl;
    private final Map<String, String> textParameters = new LinkedHashMap<>();
    private final Map<String, File> fileParameters = new LinkedHashMap<>();

    public FileUpload(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    public void addTextParameter(String name, String value) {
        textParameters.put(name, value);
    }

    public void addFileParameter(String name, File file) {
        fileParameters.put(name, file);
    }

    /**
     * 上传
     *
     * @return 服务器返回的内容
     */
    public String upload() throws IOException {
        // A fresh random UUID per call serves as the boundary, so it is unlikely to occur inside
        // any part's content.
        String boundary = UUID.randomUUID().toString();
        HttpURLConnection connection = (HttpURLConnection) new URL(requestUrl).openConnection();
        try {
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Charset", CHARSET);
            // The boundary declared here must match the --boundary lines written into the body.
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

            DataOutputStream out = new DataOutputStream(connection.getOutputStream());
            for (Map.Entry<String, String> entry : textParameters.entrySet()) {
                // A null text value is sent as an empty part.
                String value = entry.getValue() == null ? "" : entry.getValue();
                // Each part is --boundary, CRLF, its headers, a blank line, then the content and a
                // closing CRLF.
                out.write((PREFIX + boundary + LINE_END
                        + "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END
                        + "Content-Type: text/plain; charset=" + CHARSET + LINE_END
                        + LINE_END).getBytes(CHARSET));
                out.write(value.getBytes(CHARSET));
                out.write(LINE_END.getBytes(CHARSET));
            }
            for (Map.Entry<String, File> entry : fileParameters.entrySet()) {
                File file = entry.getValue();
                // File parts always declare application/octet-stream, whatever the file's type.
                out.write((PREFIX + boundary + LINE_END
                        + "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\""
                        + file.getName() + "\"" + LINE_END
                        + "Content-Type: application/octet-stream" + LINE_END
                        + LINE_END).getBytes(CHARSET));
                // A missing file throws here, aborting the upload with an IOException after
                // earlier parts were already written; the outer finally still disconnects.
                InputStream in = new FileInputStream(file);
                try {
                    byte[] buffer = new byte[4096];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                } finally {
                    in.close();
                }
                out.write(LINE_END.getBytes(CHARSET));
            }
            // The closing delimiter --boundary-- marks the end of the body.
            out.write((PREFIX + boundary + PREFIX + LINE_END).getBytes(CHARSET));
            out.flush();
            out.close();

            // Blocks until the server answers.
            int code = connection.getResponseCode();
            // For a status of 400 or more, getInputStream throws, so the error stream is read
            // instead; an error page is therefore returned like a normal body.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            // getErrorStream may be null when there is no body, in which case upload returns null.
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream response = new ByteArrayOutputStream();
            try {
                byte[] buffer = new byte[4096];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    response.write(buffer, 0, len);
                }
            } finally {
                in.close();
            }
            return response.toString(CHARSET);
        } finally {
            // Runs on every path, so disconnect is called even when writing or reading throws.
            connection.disconnect();
        }
    }
}

/*
 * A Volley POST request whose body is built in memory as multipart/form-data. getBody writes one
 * part for each text parameter, then one part for each file, then the closing boundary, and
 * reports progress from the bytes read. The progress listener is therefore called on whichever
 * thread asks for the body. The response arrives through StringRequest's listeners.
 */
package com.zaldetor.torlenor.common;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

/**
 * POSTs the given files as multipart/form-data, each under fieldName, together with the given
 * text params, and hands the response body over as a string. Progress (0-100) follows the file
 * bytes as they are read into the request body.
 */
public class ImagesUploadRequest extends StringRequest {

    private static final String TAG = ImagesUploadRequest.class.getSimpleName();
    private static final String LINE_END = "\r\n";
    private static final String CHARSET = "UTF-8";

    public interface OnProgressListener {
        void onProgress(int progress);
    }

    /**
     * The millisecond time makes the boundary differ between requests; it must not appear inside
     * any part.
     */
    private final String mBoundary = "----TorlenorBoundary" + System.currentTimeMillis();
    private final String mFieldName;
    private final List<File> mFiles;
    private final Map<String, String> mParams;
    private final OnProgressListener mProgressListener;

    /**
     * files must not be null because getBody iterates it; params and progressListener may be null.
     */
    public ImagesUploadRequest(String url, String fieldName, List<File> files,
            Map<String, String> params, Response.Listener<String> listener,
            Response.ErrorListener errorListener, OnProgressListener progressListener) {
        super(Method.POST, url, listener, errorListener);
        mFieldName = fieldName;
        mFiles = files;
        mParams = params;
        mProgressListener = progressListener;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + mBoundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // Text parts come first. A null value is sent as an empty field.
            if (mParams != null) {
                for (Map.Entry<String, String> entry : mParams.entrySet()) {
                    writeString(out, "--" + mBoundary + LINE_END);
                    writeString(out, "Content-Disposition: form-data; name=\"" + entry.getKey()
                            + "\"" + LINE_END);
                    writeString(out, "Content-Type: text/plain; charset=" + CHARSET + LINE_END
                            + LINE_END);
                    writeString(out, (entry.getValue() == null ? "" : entry.getValue()) + LINE_END);
                }
            }

            // The total file length is the basis for the progress percentage.
            long total = 0;
            for (File file : mFiles) {
                total += file.length();
            }
            long written = 0;
            byte[] buffer = new byte[8192];
            for (File file : mFiles) {
                // The content type is guessed from the file extension; for example "a.jpg" gives
                // image/jpeg, and an unknown extension falls back to application/octet-stream.
                String contentType = URLConnection.guessContentTypeFromName(file.getName());
                if (contentType == null) {
                    contentType = "application/octet-stream";
                }
                writeString(out, "--" + mBoundary + LINE_END);
                writeString(out, "Content-Disposition: form-data; name=\"" + mFieldName
                        + "\"; filename=\"" + file.getName() + "\"" + LINE_END);
                writeString(out, "Content-Type: " + contentType + LINE_END + LINE_END);
                InputStream in = new FileInputStream(file);
                try {
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                        written += len;
                        // Example: with files of 300 KB and 100 KB, progress is 50 after 200 KB
                        // have been read. With a total of 0 (no files, or only empty ones),
                        // progress reports 100.
                        notifyProgress(total == 0 ? 100 : (int) (written * 100 / total));
                    }
                } finally {
                    in.close();
                }
                // Each file's data ends with CRLF before the next boundary starts.
                writeString(out, LINE_END);
            }
            // The closing boundary has a trailing "--", which marks the end of the multipart body.
            writeString(out, "--" + mBoundary + "--" + LINE_END);
        } catch (IOException e) {
            Logger.d(TAG, "build body failed: " + e);
            // getBody can only throw AuthFailureError, so a file read error is wrapped in one.
            throw new AuthFailureError("cannot read upload files", e);
        }
        // Reports 100 once the body is complete, including when there were no files.
        notifyProgress(100);
        return out.toByteArray();
    }

    private void notifyProgress(int progress) {
        if (mProgressListener != null) {
            mProgressListener.onProgress(progress);
        }
    }

    /**
     * Every header and text value is encoded as UTF-8, so non-ASCII file names and values go out
     * as UTF-8 bytes.
     */
    private static void writeString(ByteArrayOutputStream out, String s) throws IOException {
        out.write(s.getBytes(CHARSET));
    }
}

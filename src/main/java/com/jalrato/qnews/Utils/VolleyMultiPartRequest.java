/*
 * Subclasses supply the text fields through getParams and the files through getByteData. getBody
 * writes each field and then each DataPart as its own part, separated by one boundary, and ends
 * with the closing boundary. getBodyContentType sends the same boundary in the header. The reply
 * is not parsed: parseNetworkResponse passes the raw NetworkResponse through, and deliverResponse
 * hands it to the listener.
 */
package com.jalrato.qnews.Utils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.util.Map;

/**
 * Volley request that posts multipart/form-data: the text fields of getParams, then the files of
 * getByteData. The raw NetworkResponse is delivered to the listener.
 */
public class VolleyMultiPartRequest extends Request<NetworkResponse> {
    /**
     * Made once per instance from the clock, so the header from getBodyContentType and the
     * delimiters written by getBody always match. For example, it might be "qnews-1700000000000".
     */
    private final String boundary = "qnews-" + System.currentTimeMillis();
    private final Response.Listener<NetworkResponse> mListener;

    public VolleyMultiPartRequest(int method, String url, Response.Listener<NetworkResponse> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.mListener = listener;
    }

    /**
     * The files to send, by part name. None by default.
     */
    protected Map<String, DataPart> getByteData() throws AuthFailureError {
        // A null map means no file parts: getBody skips the file loop and writes only the text
        // fields and the closing delimiter.
        return null;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data;boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            Map<String, String> params = getParams();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // Values are encoded as UTF-8 bytes. Field order follows the iteration order
                    // of the map that getParams returns.
                    writePart(bos, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n", entry.getValue().getBytes("UTF-8"));
                }
            }
            Map<String, DataPart> data = getByteData();
            if (data != null) {
                for (Map.Entry<String, DataPart> entry : data.entrySet()) {
                    DataPart part = entry.getValue();
                    writePart(bos, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\"" + part.fileName + "\"\r\n"
                            + "Content-Type: " + part.type + "\r\n", part.content);
                }
            }
            // The closing delimiter is the boundary with a trailing "--". It has to follow every
            // part, because the server takes it as the end of the body.
            bos.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        } catch (IOException e) {
            // Only IOException is caught here. The bytes written so far are still returned as the
            // body.
            e.printStackTrace();
        }
        return bos.toByteArray();
    }

    private void writePart(ByteArrayOutputStream bos, String headers, byte[] content) throws IOException {
        // Each part is laid out as delimiter, headers, a blank line, the content and a CRLF. For a
        // field "title" holding "Hi" this gives "--qnews-…\r\nContent-Disposition: form-data;
        // name=\"title\"\r\n\r\nHi\r\n".
        bos.write(("--" + boundary + "\r\n" + headers + "\r\n").getBytes("UTF-8"));
        bos.write(content);
        bos.write("\r\n".getBytes("UTF-8"));
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // Reads the cache headers of the reply so Volley can apply its usual caching to it.
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        mListener.onResponse(response);
    }

    /**
     * One file of the body. Its content type is guessed from the file name.
     */
    public static class DataPart {
        private final String fileName;
        private final byte[] content;
        private final String type;

        public DataPart(String fileName, byte[] content) {
            this.fileName = fileName;
            this.content = content;
            // The type is guessed from the extension of the file name. For example, "photo.png"
            // gives "image/png". An unknown or missing extension gives null, so
            // application/octet-stream is used.
            String guessed = URLConnection.guessContentTypeFromName(fileName);
            this.type = guessed != null ? guessed : "application/octet-stream";
        }
    }
}

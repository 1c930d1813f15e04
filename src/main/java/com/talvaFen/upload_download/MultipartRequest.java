/*
 * A Volley POST request that uploads one file as a multipart form and parses the server's reply as
 * JSON. The constructor builds the whole multipart entity up front: the filename and filedir text
 * fields plus the file part. getBodyContentType and getBody both read that one entity, so the
 * boundary in the header matches the body. getBody writes the entity through CountingOutputStream,
 * which reports the bytes written and a percent of the file length to a MultipartProgressListener.
 * The parsed JSON goes to the success listener, and a reply that is not valid JSON becomes a
 * ParseError for the error listener.
 */
package com.talvaFen.upload_download;

import android.util.Log;
import android.webkit.MimeTypeMap;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.json.JSONException;
import org.json.JSONObject;

public class MultipartRequest extends Request<JSONObject> {
    private static final String TAG = "MutlipartRequest";
    private final Class mClass;
    String fileName, file_tag = "";
    private Response.Listener<JSONObject> mListener;
    private HttpEntity mHttpEntity;
    private Map<String, String> mHeaders;
    MultipartProgressListener multipartProgressListener;
    /**
     * File size in bytes, used as the denominator for progress; File.length() gives 0 for a
     * missing file.
     */
    long fileLength;

    /**
     * Reads the file size before building the entity. When headers is non-null it replaces
     * Volley's default headers entirely in getHeaders.
     */
    public MultipartRequest(String url, String filePath, String fileName, String file_tag, Class clazz, Map<String, String> headers, Response.Listener listener, Response.ErrorListener errorListener, MultipartProgressListener listeners) {
        super(Method.POST, url, errorListener);
        this.file_tag = file_tag;
        this.fileName = fileName;
        this.mHeaders = headers;


        File file = new File(filePath);
        Log.e("MutlipartRequest", "fileLength--: " + file.length());
        fileLength = file.length();
        this.multipartProgressListener = listeners;

        mClass = clazz;
        mListener = listener;

        mHttpEntity = buildMultipartEntity(filePath);
        Log.d(TAG, "volleyOnResponse: " + fileName);

    }

    private HttpEntity buildMultipartEntity(String filePath) {
        File file = new File(filePath);
        return buildMultipartEntity(file);
    }

    private HttpEntity buildMultipartEntity(File file) {
        MultipartEntityBuilder multipartEntityBuilder = MultipartEntityBuilder.create();
        multipartEntityBuilder.addTextBody("filename", fileName);
        multipartEntityBuilder.addTextBody("filedir", "/audiocall/admin_2018-06-20/");
        String filepath = file.getPath();

        String mimeType = getMimeTypeFromFilePath(filepath);
        // Word .docx files are sent as application/msword instead of their own type; for example,
        // "report.docx" is labelled application/msword.
        if (mimeType != null && mimeType.equalsIgnoreCase("application/vnd.openxmlformats-officedocument.wordprocessingml.document")) {
            mimeType = "application/msword";
        }

        // An extension the platform does not know is sent as plain binary.
        multipartEntityBuilder.addBinaryBody("file", file, mimeType != null ? ContentType.create(mimeType) : ContentType.DEFAULT_BINARY, this.fileName);
        return multipartEntityBuilder.build();
    }

    public static String getMimeTypeFromFilePath(String filename) {
        // Example: "/sdcard/x.mp3" gives the extension "mp3", which the platform map resolves to
        // "audio/mpeg".
        String extension = getExtensionFromUrl(filename);
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        return mime.getMimeTypeFromExtension(extension);
    }

    public static String getExtensionFromUrl(String url) {
        return MimeTypeMap.getFileExtensionFromUrl(url);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        if (mHeaders != null)
            return mHeaders;
        else
            return super.getHeaders();
    }

    @Override
    public String getBodyContentType() {
        // This value carries the boundary generated with the entity, which is why the same
        // mHttpEntity must also supply the body.
        return mHttpEntity.getContentType().getValue();
    }

    @Override
    public byte[] getBody() throws AuthFailureError {

        // The whole body, file included, is buffered in memory before sending. Each call wraps a
        // fresh counter, so progress restarts from 0 if the body is requested again.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        try {
            mHttpEntity.writeTo(new CountingOutputStream(bos, fileLength, multipartProgressListener));
        } catch (IOException e) {
            // On a write error the bytes written so far are still returned.
            VolleyLog.e("IOException writing to ByteArrayOutputStream");
        }

        return bos.toByteArray();
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            // The charset comes from the response's Content-Type header, with Volley's default
            // when none is given.
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "parsing problem: " + e);
            return Response.error(new ParseError(e));
        }
        try {
            return Response.success(new JSONObject(parsed), HttpHeaderParser.parseCacheHeaders(response));
        } catch (JSONException e) {
            // A ParseError reaches the error listener, so in Manager the task leaves the queue.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        Log.e("response--", response.toString());

        mListener.onResponse(response);
    }

    public static class CountingOutputStream extends FilterOutputStream {

        private final MultipartProgressListener progListener;
        private long fileLength;
        private float transferred;

        public CountingOutputStream(final OutputStream out, long filesize, MultipartProgressListener listener) {
            super(out);
            fileLength = filesize;
            this.progListener = listener;
            transferred = 0;
        }

        @Override
        public void write(byte[] buffer, int offset, int length) throws IOException {
            out.write(buffer, offset, length);
            if (progListener != null) {
                transferred += length;
                // Float division, so a zero file length gives infinity instead of an exception.
                // The body also holds the text fields and boundaries, so its total exceeds
                // fileLength and the last report goes above 100: a 10400-byte body for a
                // 10000-byte file ends at 104.
                float prog = (transferred / (float) fileLength) * 100;
                progListener.transferred(transferred, prog);
                Log.e(TAG, "transfered--" + transferred + " --prog--" + prog + "--filesize--" + fileLength);
            }
        }

        @Override
        public void write(int oneByte) throws IOException {
            out.write(oneByte);
            if (progListener != null) {
                // Single-byte writes are counted but not reported; the next bulk write includes
                // them in its percent.
                transferred++;
            }
        }

    }

    public interface MultipartProgressListener {
        /**
         * num is the running byte count and progress is the percent of the file length.
         */
        void transferred(float num, float progress);
    }
}

/*
 * Runs HTTP requests on new background threads and delivers results on the main thread through a
 * Handler bound to the main Looper. A caller builds a runner with requestWithURL, adds form fields
 * with setPostValueForKey, then calls startAsynRequestString. The static upLoadFile sends a
 * multipart body and reports through a RequestListener instead. Both share openConnection,
 * writeBody and readBody, which set a 10 second timeout, send a fixed-length body and read the
 * reply as UTF-8.
 */
package com.galbevel.gamelife.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.galbevel.gamelife.environment.HttpParames;
import com.galbevel.gamelife.util.GiantLog;
import com.galbevel.gamm.sdk.net.RequestListener;
import com.galbevel.gamm.sdk.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.client.utils.URLEncodedUtils;

/**
 * 异步 http 请求: 在后台线程执行, 回调在主线程
 */
public class AsyncHttpRunner {
    private static final String TAG = "AsyncHttpRunner";
    private static final int TIMEOUT = 10000;

    private String mUrl;
    /**
     * Insertion-ordered, so fields are encoded in the order they were added; a repeated key
     * replaces its value but keeps its first position.
     */
    private Map<String, String> mPostValues = new LinkedHashMap<String, String>();
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public interface HttpLoadTextCallBack {
        void textLoaded(String text);

        void onError(Exception e);
    }

    public static AsyncHttpRunner requestWithURL(Context context, String url) {
        AsyncHttpRunner runner = new AsyncHttpRunner();
        runner.mUrl = url;
        return runner;
    }

    /**
     * 设置 post 参数; 有参数时以表单 POST, 否则 GET
     */
    public void setPostValueForKey(String key, String value) {
        // Add every value before startAsynRequestString, since the map is read later on the
        // background thread.
        mPostValues.put(key, value);
    }

    public void startAsynRequestString(final HttpLoadTextCallBack callBack) {
        new Thread() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = openConnection(mUrl);
                    // An empty map leaves the connection at its default GET method with no body.
                    if (!mPostValues.isEmpty()) {
                        // The values pass through HttpParames.addParameter and are then
                        // URL-encoded as UTF-8; for example a field b with value x y is sent as
                        // b=x+y.
                        String form = URLEncodedUtils.format(HttpParames.addParameter(mPostValues), "UTF-8");
                        connection.setRequestMethod("POST");
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        writeBody(connection, form.getBytes("UTF-8"));
                    }
                    // getInputStream throws an IOException on HTTP error statuses, so a 4xx or 5xx
                    // reply reaches onError, not textLoaded.
                    final String text = readBody(connection);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.textLoaded(text);
                        }
                    });
                } catch (final Exception e) {
                    // Any exception, runtime ones included, is logged and passed to onError on the
                    // main thread instead of textLoaded.
                    GiantLog.e(TAG, "request failed: " + e);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onError(e);
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * 以 multipart/form-data 上传参数和图片
     */
    public static void upLoadFile(final String url, final Map<String, String> params, final byte[] data,
            final RequestListener listener) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                HttpURLConnection connection;
                try {
                    String boundary = "----GameLife" + System.currentTimeMillis();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        // Each parameter becomes its own part; uid=7, for example, yields the
                        // boundary line, a Content-Disposition line naming uid, a blank line, then
                        // 7 and CRLF.
                        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                                + "\"\r\n\r\n" + entry.getValue() + "\r\n").getBytes("UTF-8"));
                    }
                    // The image always comes last, as a part named photo with filename photo and a
                    // generic binary content type.
                    body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"photo\"; filename=\"photo\"\r\n"
                            + "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                    body.write(data);
                    body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
                    connection = openConnection(url);
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                    writeBody(connection, body.toByteArray());
                } catch (final Exception e) {
                    GiantLog.e(TAG, "upload failed: " + e);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(e);
                        }
                    });
                    return;
                }
                // Reading is a separate phase: failures here go to onIOException, whereas failures
                // building or sending the body went to onError and returned early.
                try {
                    final String text = readBody(connection);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onComplete(text);
                        }
                    });
                } catch (final IOException e) {
                    GiantLog.e(TAG, "upload response failed: " + e);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onIOException(e);
                        }
                    });
                }
            }
        }.start();
    }

    private static HttpURLConnection openConnection(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        return connection;
    }

    private static void writeBody(HttpURLConnection connection, byte[] body) throws IOException {
        // Fixed-length mode streams the body without the connection buffering a second copy, and
        // requires exactly body.length bytes to be written.
        connection.setFixedLengthStreamingMode(body.length);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body);
        } catch (IOException e) {
            // On a write failure the connection is dropped here because readBody will not run; on
            // success it stays open for readBody.
            connection.disconnect();
            throw e;
        }
    }

    private static String readBody(HttpURLConnection connection) throws IOException {
        try (InputStream in = connection.getInputStream()) {
            return new String(Util.readAll(in), "UTF-8");
        } finally {
            // Disconnects whether the read succeeded or threw, so each connection is released once
            // its reply has been consumed.
            connection.disconnect();
        }
    }
}

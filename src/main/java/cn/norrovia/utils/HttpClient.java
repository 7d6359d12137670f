/*
 * Runs each request on a cached worker pool. It builds the URL, turning a Map body into a query
 * string for GET, then opens an HttpURLConnection with 15-second timeouts, writes a byte[] body
 * for POST and reads the whole answer, treating any status outside 2xx as an error. The result
 * reaches the callback on the main thread, as raw bytes for a BytesCallback or parsed as JSON for
 * the other kinds. Exceptions and JSON that fails to parse both arrive as onError. Because
 * callback is a plain Object, a value of none of the four types gets nothing.
 */
package cn.norrovia.utils;

import android.os.Handler;
import android.os.Looper;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonValue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import cn.norrovia.base.Log2;

/**
 * HTTP on a worker thread; every callback runs on the main thread. A GET sends its Map body as
 * query parameters, a POST sends its byte[] body as is.
 */
public class HttpClient {
    private static final String TAG = "HttpClient";
    private static final int TIMEOUT_MS = 15000;
    /**
     * A cached pool starts a thread when none is idle and reuses idle ones, so requests do not
     * wait behind each other.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public enum Method {GET, POST}

    public static class Request {
        final String url;
        final Map<String, String> headers;
        /**
         * A Map for GET query parameters or a byte[] for a POST body; a body of any other type, or
         * of the other method's type, is not sent.
         */
        final Object body;
        final Method method;

        public Request(String url) {
            this(url, null, null, Method.GET);
        }

        public Request(String url, Map<String, String> headers, Object body, Method method) {
            this.url = url;
            this.headers = headers;
            this.body = body;
            this.method = method;
        }
    }

    /** The body parsed as JSON. */
    public interface ResponseCallback {
        void onResponse(JsonValue result);

        void onError(String error);
    }

    public interface Callback {
        /** The body parsed as JSON. */
        interface JsonCallback {
            void onResult(JsonValue value);

            void onError(String error);
        }

        /** The raw body. */
        interface BytesCallback {
            void onResponse(byte[] body);

            void onError(String error);
        }
    }

    public interface ResponseHandler {
        /** The body parsed as JSON. */
        interface JsonHandler {
            void onSuccess(JsonValue data);

            void onError(String error);
        }
    }

    /**
     * callback is one of the callback types above, or null.
     */
    public static void send(final Request request, final Object callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                byte[] body;
                try {
                    body = execute(request);
                } catch (Exception e) {
                    Log2.error(TAG, request.url + ": " + e);
                    // String.valueOf turns a null exception message into the text "null" rather
                    // than a null error.
                    deliverError(callback, String.valueOf(e.getMessage()));
                    return;
                }
                deliver(callback, body);
            }
        });
    }

    private static byte[] execute(Request request) throws IOException {
        String url = request.url;
        // An empty or non-Map body leaves the URL unchanged.
        if (request.method == Method.GET && request.body instanceof Map && !((Map<?, ?>) request.body).isEmpty()) {
            StringBuilder query = new StringBuilder();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) request.body).entrySet()) {
                query.append(query.length() == 0 ? "" : "&")
                        .append(URLEncoder.encode(String.valueOf(entry.getKey()), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
            // Example: "h/a?x=1" with {gameId: 7} becomes "h/a?x=1&gameId=7"; "h/a" would become
            // "h/a?gameId=7". URLEncoder writes spaces as '+'.
            url += (url.contains("?") ? "&" : "?") + query;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod(request.method.name());
            if (request.headers != null) {
                for (Map.Entry<String, String> header : request.headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            // setDoOutput must come before getOutputStream, and the stream is closed before
            // getResponseCode reads the answer.
            if (request.method == Method.POST && request.body instanceof byte[]) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write((byte[]) request.body);
                }
            }
            int status = connection.getResponseCode();
            // Any 4xx or 5xx, or a redirect that was not followed, becomes an IOException that
            // send delivers as "HTTP <status>".
            if (status < 200 || status >= 300) {
                throw new IOException("HTTP " + status);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                return out.toByteArray();
            }
        } finally {
            // Runs after the body is read and also on any throw, so the connection is released
            // either way.
            connection.disconnect();
        }
    }

    private static void deliver(final Object callback, final byte[] body) {
        // Raw-bytes callbacks skip parsing, so a non-JSON body reaches them without error.
        if (callback instanceof Callback.BytesCallback) {
            new Handler(Looper.getMainLooper()).post(() -> ((Callback.BytesCallback) callback).onResponse(body));
            return;
        }
        final JsonValue json;
        try {
            // Parsed on the worker thread, so a bad or empty body turns into onError before
            // anything is posted to the main thread.
            json = Json.parse(new String(body, "UTF-8"));
        } catch (Exception e) {
            deliverError(callback, "bad json: " + e.getMessage());
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            // The type checks pick the method; the three JSON kinds get the same parsed value
            // under different method names.
            if (callback instanceof ResponseCallback) {
                ((ResponseCallback) callback).onResponse(json);
            } else if (callback instanceof Callback.JsonCallback) {
                ((Callback.JsonCallback) callback).onResult(json);
            } else if (callback instanceof ResponseHandler.JsonHandler) {
                ((ResponseHandler.JsonHandler) callback).onSuccess(json);
            }
        });
    }

    private static void deliverError(final Object callback, final String error) {
        new Handler(Looper.getMainLooper()).post(() -> {
            // A null callback matches none of these checks, so the error goes nowhere.
            if (callback instanceof ResponseCallback) {
                ((ResponseCallback) callback).onError(error);
            } else if (callback instanceof Callback.JsonCallback) {
                ((Callback.JsonCallback) callback).onError(error);
            } else if (callback instanceof Callback.BytesCallback) {
                ((Callback.BytesCallback) callback).onError(error);
            } else if (callback instanceof ResponseHandler.JsonHandler) {
                ((ResponseHandler.JsonHandler) callback).onError(error);
            }
        });
    }
}

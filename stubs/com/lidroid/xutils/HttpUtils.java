// Stand-in for the xUtils HTTP client (com.lidroid.xutils), which no registry serves: a small working client on
// HttpURLConnection. GET; POST as a UTF-8 form (application/x-www-form-urlencoded) or, when files are added, as
// multipart/form-data; request headers; a retry count for requests that get no answer; connect and read timeouts;
// download to a file (resuming a partial file, taking the server's file name) with progress. The connection goes
// through the JVM's default ProxySelector, so http.proxyHost/http.proxyPort (https.proxyHost/https.proxyPort for
// https) can point it at a local server.
// onStart is posted to the main thread before the work starts, the network work runs on a background thread, and
// onLoading, onSuccess and onFailure are posted to the main thread. Nothing is cached.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils {

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, runnable -> {
        Thread thread = new Thread(runnable, "HttpUtils");
        thread.setDaemon(true);
        return thread;
    });

    /** Least time between two progress reports of a download. */
    private static final long LOADING_INTERVAL_MILLIS = 300;

    private int connectTimeout = 15000;
    private int soTimeout = 15000;
    /** How often a request that got no answer is tried again; without configRequestRetryCount it is tried once. */
    private int retryCount = 0;

    private interface Attempt<R> {
        R run() throws IOException, HttpException;
    }

    /** This client keeps no cache, so every request reaches the network whatever the expiry. */
    public void configDefaultHttpCacheExpiry(long expiry) {
    }

    public void configRequestRetryCount(int count) {
        retryCount = count;
    }

    public void configTimeout(int timeout) {
        connectTimeout = timeout;
    }

    public void configSoTimeout(int timeout) {
        soTimeout = timeout;
    }

    public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
                     final RequestCallBack<String> callBack) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        callBack.setRequestUrl(url);
        mainHandler.post(callBack::onStart);
        EXECUTOR.execute(() -> {
            try {
                String body = withRetries(() -> {
                    HttpURLConnection connection = open(method, url, params, 0);
                    try {
                        checkStatus(connection);
                        return readText(connection, params);
                    } finally {
                        connection.disconnect();
                    }
                });
                mainHandler.post(() -> callBack.onSuccess(new ResponseInfo<String>(body)));
            } catch (HttpException e) {
                mainHandler.post(() -> callBack.onFailure(e, e.getMessage()));
            }
        });
    }

    /**
     * Downloads url into the file target. With autoResume a partial target is continued with a Range request
     * (the server answering 206); with autoRename the file takes the name of the server's Content-Disposition.
     */
    public void download(final String url, final String target, final boolean autoResume, final boolean autoRename,
                         final RequestCallBack<File> callBack) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        callBack.setRequestUrl(url);
        mainHandler.post(callBack::onStart);
        EXECUTOR.execute(() -> {
            try {
                File file = withRetries(() -> {
                    File targetFile = new File(target);
                    long resumeFrom = autoResume && targetFile.isFile() ? targetFile.length() : 0;
                    HttpURLConnection connection = open(HttpRequest.HttpMethod.GET, url, null, resumeFrom);
                    if (resumeFrom > 0 && connection.getResponseCode() == 416) {
                        // The partial file does not fit what the server holds: start again from the beginning.
                        connection.disconnect();
                        targetFile.delete();
                        resumeFrom = 0;
                        connection = open(HttpRequest.HttpMethod.GET, url, null, 0);
                    }
                    try {
                        checkStatus(connection);
                        boolean append = connection.getResponseCode() == HttpURLConnection.HTTP_PARTIAL;
                        long length = connection.getContentLengthLong();
                        long total = append && length >= 0 ? length + resumeFrom : length;
                        long current = append ? resumeFrom : 0;
                        if (targetFile.getParentFile() != null) {
                            targetFile.getParentFile().mkdirs();
                        }
                        long lastReport = 0;
                        try (InputStream in = connection.getInputStream();
                             OutputStream out = new FileOutputStream(targetFile, append)) {
                            byte[] buffer = new byte[8192];
                            for (int n; (n = in.read(buffer)) != -1; ) {
                                out.write(buffer, 0, n);
                                current += n;
                                long now = System.currentTimeMillis();
                                if (now - lastReport >= LOADING_INTERVAL_MILLIS) {
                                    lastReport = now;
                                    postLoading(mainHandler, callBack, total, current);
                                }
                            }
                        }
                        postLoading(mainHandler, callBack, total, current);
                        String serverName = autoRename ? fileNameOf(connection.getHeaderField("Content-Disposition")) : null;
                        if (serverName != null) {
                            File renamed = new File(targetFile.getParentFile(), serverName);
                            if (renamed.equals(targetFile) || targetFile.renameTo(renamed)) {
                                return renamed;
                            }
                        }
                        return targetFile;
                    } finally {
                        connection.disconnect();
                    }
                });
                mainHandler.post(() -> callBack.onSuccess(new ResponseInfo<File>(file)));
            } catch (HttpException e) {
                mainHandler.post(() -> callBack.onFailure(e, e.getMessage()));
            }
        });
    }

    private static void postLoading(Handler mainHandler, final RequestCallBack<File> callBack, final long total,
                                    final long current) {
        mainHandler.post(() -> callBack.onLoading(total, current, false));
    }

    /** Runs the attempt, again up to retryCount times while it fails without an answer (I/O failure). */
    private <R> R withRetries(Attempt<R> attempt) throws HttpException {
        for (int tried = 0; ; tried++) {
            try {
                return attempt.run();
            } catch (IOException e) {
                if (tried >= retryCount) {
                    throw new HttpException(e);
                }
            }
        }
    }

    private HttpURLConnection open(HttpRequest.HttpMethod method, String url, RequestParams params, long resumeFrom)
            throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(soTimeout);
        connection.setUseCaches(false);
        connection.setRequestMethod(method.name());
        if (params != null) {
            for (Map.Entry<String, String> header : params.getHeaders()) {
                connection.addRequestProperty(header.getKey(), header.getValue());
            }
        }
        if (resumeFrom > 0) {
            connection.setRequestProperty("Range", "bytes=" + resumeFrom + "-");
        }
        if (method == HttpRequest.HttpMethod.POST) {
            writeBody(connection, params);
        }
        connection.getResponseCode();
        return connection;
    }

    private static void writeBody(HttpURLConnection connection, RequestParams params) throws IOException {
        String charset = charsetOf(params);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (params == null || params.getFileParams().isEmpty()) {
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + charset);
            StringBuilder form = new StringBuilder();
            if (params != null) {
                for (Map.Entry<String, String> field : params.getBodyParams()) {
                    if (form.length() > 0) {
                        form.append('&');
                    }
                    form.append(URLEncoder.encode(field.getKey(), charset));
                    if (field.getValue() != null) {
                        form.append('=').append(URLEncoder.encode(field.getValue(), charset));
                    }
                }
            }
            body.write(form.toString().getBytes(charset));
        } else {
            String boundary = "----HttpUtils" + UUID.randomUUID().toString().replace("-", "");
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            for (Map.Entry<String, String> field : params.getBodyParams()) {
                body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field.getKey()
                        + "\"\r\nContent-Type: text/plain; charset=" + charset + "\r\n\r\n").getBytes(charset));
                body.write((field.getValue() == null ? "" : field.getValue()).getBytes(charset));
                body.write("\r\n".getBytes(charset));
            }
            for (Map.Entry<String, File> field : params.getFileParams()) {
                File file = field.getValue();
                String type = URLConnection.guessContentTypeFromName(file.getName());
                body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field.getKey()
                        + "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: "
                        + (type != null ? type : "application/octet-stream") + "\r\n\r\n").getBytes(charset));
                body.write(Files.readAllBytes(file.toPath()));
                body.write("\r\n".getBytes(charset));
            }
            body.write(("--" + boundary + "--\r\n").getBytes(charset));
        }
        connection.setDoOutput(true);
        connection.setFixedLengthStreamingMode(body.size());
        try (OutputStream out = connection.getOutputStream()) {
            body.writeTo(out);
        }
    }

    /** An answer outside 2xx fails the request with its status as the exception code. */
    private static void checkStatus(HttpURLConnection connection) throws IOException, HttpException {
        int code = connection.getResponseCode();
        if (code < 200 || code >= 300) {
            String message = connection.getResponseMessage();
            throw new HttpException(code, message != null ? message : "HTTP " + code);
        }
    }

    /** The body as text, in the charset the answer names, else the request's charset. */
    private static String readText(HttpURLConnection connection, RequestParams params) throws IOException {
        String charset = charsetOf(params);
        String contentType = connection.getContentType();
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                part = part.trim();
                if (part.toLowerCase().startsWith("charset=")) {
                    charset = part.substring("charset=".length()).replace("\"", "");
                }
            }
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            return new String(bytes.toByteArray(), Charset.forName(charset));
        }
    }

    private static String charsetOf(RequestParams params) {
        return params != null && params.getCharset() != null ? params.getCharset() : StandardCharsets.UTF_8.name();
    }

    /** The file name of a Content-Disposition header without any folder part, or null. */
    private static String fileNameOf(String contentDisposition) {
        if (contentDisposition == null) {
            return null;
        }
        for (String part : contentDisposition.split(";")) {
            part = part.trim();
            if (part.toLowerCase().startsWith("filename=")) {
                String name = new File(part.substring("filename=".length()).replace("\"", "")).getName();
                return name.isEmpty() ? null : name;
            }
        }
        return null;
    }
}

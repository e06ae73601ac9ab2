package com.calledor.util;

import android.os.Handler;
import android.os.Looper;

import com.calledor.bean.MHashMap;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * HTTP access for the whole app: form POSTs whose JSON reply is parsed with Gson into the type
 * the caller passes as tag, and the APK download. Listeners are called on the main thread; a
 * failed request (network, non-2xx reply, unparsable body) is reported as null.
 */
public class OKNetUtil {

    private static OKNetUtil util;

    private final OkHttpClient client = new OkHttpClient();

    /** Dates on the wire are "yyyy-MM-dd HH:mm:ss", as the server writes them. */
    private final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

    private OKNetUtil() {
    }

    public static synchronized OKNetUtil I() {
        if (util == null) {
            util = new OKNetUtil();
        }
        return util;
    }

    /**
     * Posts params as form fields. tag is the reply's java.lang.reflect.Type (a Class or a
     * TypeToken type). l, when not null, gets the parsed object or null, on the main thread.
     */
    public void post(String url, MHashMap params, final Object tag, final OnOKNetDataEndListener l) {
        Request request;
        try {
            request = buildPost(url, params);
        } catch (IllegalArgumentException e) {
            // not a valid http(s) URL
            end(l, null);
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                end(l, null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                end(l, parse(response, tag));
            }
        });
    }

    /**
     * Same request as post, but blocking on the calling thread (never the main thread): returns
     * the parsed object, or null on any failure.
     */
    public Object postMain(String url, MHashMap params, Object tag) {
        try {
            return parse(client.newCall(buildPost(url, params)).execute(), tag);
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Downloads url to path (replacing any file there), reporting the percent done each time it
     * changes, then checks the file's MD5 against md5. All callbacks run on the main thread.
     */
    public void download(String url, final String path, final String md5, final OnDownloadListener l) {
        Request request;
        try {
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException | NullPointerException e) {
            downloadErr(l, "下载地址错误");
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                downloadErr(l, "下载失败");
            }

            @Override
            public void onResponse(Call call, Response response) {
                final File file = new File(path);
                String hash;
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        downloadErr(l, "下载失败");
                        return;
                    }
                    hash = save(body, file, l);
                } catch (IOException e) {
                    downloadErr(l, "下载失败");
                    return;
                }
                if (!hash.equalsIgnoreCase(md5)) {
                    file.delete();
                    downloadErr(l, "文件校验失败");
                    return;
                }
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        l.onDownLoadSucc(file);
                    }
                });
            }
        });
    }

    /** Streams body into file, reporting progress; returns the MD5 of what was written, in hex. */
    private String save(ResponseBody body, File file, final OnDownloadListener l) throws IOException {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        long total = body.contentLength();
        long read = 0;
        int last = -1;
        byte[] buf = new byte[8192];
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file, false)) {
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                digest.update(buf, 0, n);
                read += n;
                if (total > 0) {
                    final int percent = (int) (read * 100 / total);
                    if (percent != last) {
                        last = percent;
                        runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                l.onDownLoading(percent);
                            }
                        });
                    }
                }
            }
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest()) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    private Request buildPost(String url, MHashMap params) {
        FormBody.Builder form = new FormBody.Builder();
        for (Object o : params.entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            form.add(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
        }
        return new Request.Builder().url(url).post(form.build()).build();
    }

    /** The body parsed into (Type) tag, or null for a non-2xx reply or a body that does not parse. */
    private Object parse(Response response, Object tag) {
        try (ResponseBody body = response.body()) {
            if (!response.isSuccessful()) {
                return null;
            }
            return gson.fromJson(body.string(), (Type) tag);
        } catch (IOException | JsonParseException e) {
            return null;
        }
    }

    private void end(final OnOKNetDataEndListener l, final Object object) {
        if (l == null) {
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                l.onEnd(object);
            }
        });
    }

    private void downloadErr(final OnDownloadListener l, final String msg) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                l.onDownLoadErr(msg);
            }
        });
    }

    private void runOnMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** Result of post: the parsed reply, or null when the request failed. */
    public interface OnOKNetDataEndListener {
        void onEnd(Object object);
    }

    public interface OnDownloadListener {
        void onDownLoadSucc(File file);

        /** percent 0..100 */
        void onDownLoading(int progress);

        void onDownLoadErr(String msg);
    }
}

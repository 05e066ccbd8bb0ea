// Stand-in for OkGo's request builder (not served on Maven Central): GET sends the params as the query,
// POST as a multipart body; the answer reaches the callback on the main thread unless its tag was cancelled.
package com.lzy.okgo.request.base;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class Request<T, R extends Request> {

    private final String mMethod;
    private final String mUrl;
    private Object mTag;
    private final Headers.Builder mHeaders = new Headers.Builder();
    private final Map<String, Object> mParams = new LinkedHashMap<>();

    public Request(String method, String url) {
        mMethod = method;
        mUrl = url;
    }

    public Request<T, R> tag(Object tag) {
        mTag = tag;
        return this;
    }

    public Request<T, R> headers(String key, String value) {
        mHeaders.set(key, value);
        return this;
    }

    public Request<T, R> params(String key, String value) {
        mParams.put(key, value);
        return this;
    }

    public Request<T, R> params(String key, File file) {
        mParams.put(key, file);
        return this;
    }

    public void execute(final StringCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().headers(mHeaders.build()).tag(mTag);
        if ("GET".equals(mMethod)) {
            HttpUrl.Builder url = HttpUrl.get(mUrl).newBuilder();
            for (Map.Entry<String, Object> param : mParams.entrySet()) {
                url.addQueryParameter(param.getKey(), String.valueOf(param.getValue()));
            }
            builder.url(url.build());
        } else {
            // Every POST here is multipart form data, even with no file. The library sends a
            // URL-encoded form when no file is added and multipart is not forced.
            MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, Object> param : mParams.entrySet()) {
                if (param.getValue() instanceof File) {
                    File file = (File) param.getValue();
                    body.addFormDataPart(param.getKey(), file.getName(),
                            RequestBody.create(file, MediaType.get("application/octet-stream")));
                } else {
                    body.addFormDataPart(param.getKey(), String.valueOf(param.getValue()));
                }
            }
            builder.url(mUrl).post(body.build());
        }
        callback.onStart((Request) this);
        OkGo.getInstance().getOkHttpClient().newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(call, false, new Response<String>(null, e.getMessage()));
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                String body = response.body().string();
                deliver(call, response.isSuccessful(), new Response<>(body, response.message()));
            }

            private void deliver(final Call call, final boolean success, final Response<String> response) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (call.isCanceled()) {
                            return;
                        }
                        if (success) {
                            callback.onSuccess(response);
                        } else {
                            callback.onError(response);
                        }
                        callback.onFinish();
                    }
                });
            }
        });
    }
}

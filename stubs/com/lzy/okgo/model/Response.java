// Stand-in for OkGo's Response (not served on Maven Central): the body, and the HTTP status message or the failure's.
package com.lzy.okgo.model;

public class Response<T> {

    private final T mBody;
    private final String mMessage;

    public Response(T body, String message) {
        mBody = body;
        mMessage = message;
    }

    public T body() {
        return mBody;
    }

    public String message() {
        return mMessage;
    }
}

// Stand-in for xUtils' ResponseInfo (the xUtils HTTP client is served by no registry here): the result of a
// request, the body text or the downloaded file.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}

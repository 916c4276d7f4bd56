// Stand-in for xUtils' HttpRequest (the xUtils HTTP client is served by no registry here): only its method names.
package com.lidroid.xutils.http.client;

public class HttpRequest {

    public enum HttpMethod {
        GET, POST
    }
}

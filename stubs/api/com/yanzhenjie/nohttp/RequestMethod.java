// Stand-in for NoHttp (not served on Maven Central): the HTTP methods its requests use.
package com.yanzhenjie.nohttp;

public enum RequestMethod {
    GET, POST
}

// Stand-in for the vendor HTTP library (com.ju.lib, not served): the checked failure of a request.
package com.ju.lib.datacommunication.network.http.core;

public class HttpException extends Exception {

    public HttpException(String message) {
        super(message);
    }

    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }
}

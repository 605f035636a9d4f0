// Stand-in for the analytic server's client library: a failed client call.
package com.spss.ae.client.exception;

public class ApiException extends Exception {
    private static final long serialVersionUID = 1L;

    public ApiException(String message) {
        super(message);
    }
}

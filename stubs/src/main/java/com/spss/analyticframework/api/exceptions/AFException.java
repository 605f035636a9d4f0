// Stand-in for the analytic server's framework API: a server failure (unchecked).
package com.spss.analyticframework.api.exceptions;

public class AFException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public AFException(String message, Throwable cause) {
        super(message, cause);
    }
}

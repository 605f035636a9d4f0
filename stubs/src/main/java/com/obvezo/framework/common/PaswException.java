// Stand-in for the host's API: checked framework exception.
package com.obvezo.framework.common;

public class PaswException extends Exception {
    public PaswException(String message) { super(message); }
    public PaswException(String message, Throwable cause) { super(message, cause); }
}

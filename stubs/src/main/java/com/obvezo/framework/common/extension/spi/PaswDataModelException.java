// Stand-in for the host's API: output data model failure (unchecked).
package com.obvezo.framework.common.extension.spi;

public class PaswDataModelException extends RuntimeException {
    public PaswDataModelException(String message) { super(message); }
    public PaswDataModelException(String message, Throwable cause) { super(message, cause); }
}

// Stand-in for the analytic server's container library: a container that cannot be read.
package com.spss.utilities.container.exceptions;

public class ContainerException extends Exception {
    private static final long serialVersionUID = 1L;

    public ContainerException(String message) {
        super(message);
    }
}

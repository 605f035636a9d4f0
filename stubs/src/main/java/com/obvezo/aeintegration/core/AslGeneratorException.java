// Stand-in for the host's API: ASL generation failed.
package com.obvezo.aeintegration.core;

public class AslGeneratorException extends Exception {
    private static final long serialVersionUID = 1L;

    public AslGeneratorException() {
    }

    public AslGeneratorException(String message) {
        super(message);
    }
}

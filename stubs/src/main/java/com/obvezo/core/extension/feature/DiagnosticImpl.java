// Stand-in for the host's API: a plain diagnostic.
package com.obvezo.core.extension.feature;

import com.obvezo.framework.common.core.Diagnostic;

public class DiagnosticImpl implements Diagnostic {
    private final Severity severity;
    private final String message;

    public DiagnosticImpl(Severity severity, String message) {
        this.severity = severity;
        this.message = message;
    }

    public Severity getSeverity() { return severity; }

    public String getLocalizedMessage() { return message; }

    @Override
    public String toString() { return severity + ": " + message; }
}

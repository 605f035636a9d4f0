// Stand-in for the host's API: a message produced while generating or running a node.
package com.obvezo.framework.common.core;

public interface Diagnostic {
    enum Severity { ERROR, WARNING, INFORMATION }

    Severity getSeverity();

    String getLocalizedMessage();
}

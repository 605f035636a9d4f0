// Stand-in for the host's API: the host application as seen by extensions.
package com.obvezo.framework.common.application;

public interface Application {
    FrameworkApplicationSupport getFrameworkApplicationSupport();
}

// Stand-in for the host's API: marker for the application's framework services.
package com.obvezo.framework.common.application;

public interface FrameworkApplicationSupport {
}

// Stand-in for the host's API: Extension (type only).
package com.obvezo.framework.common.extension;

public interface Extension {
}

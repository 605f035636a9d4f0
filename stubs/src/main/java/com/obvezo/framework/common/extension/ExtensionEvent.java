// Stand-in for the host's API: ExtensionEvent (type only).
package com.obvezo.framework.common.extension;

public interface ExtensionEvent {
}

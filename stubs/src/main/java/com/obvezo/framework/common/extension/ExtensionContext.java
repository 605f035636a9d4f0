// Stand-in for the host's API: ExtensionContext (type only).
package com.obvezo.framework.common.extension;

public interface ExtensionContext {
}

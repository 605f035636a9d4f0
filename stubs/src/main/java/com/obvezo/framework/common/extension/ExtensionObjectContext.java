// Stand-in for the host's API: ExtensionObjectContext (type only).
package com.obvezo.framework.common.extension;

public interface ExtensionObjectContext {
}

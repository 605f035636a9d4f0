// Stand-in for the host's API: localized strings of an extension or module.
package com.obvezo.framework.common.core;

public interface ResourceProvider {
    /** Null when the key is missing. */
    String getString(String key);
}

// Stand-in for the host's API: kinds of session callback requests.
package com.obvezo.framework.common.session;

public enum SessionCallbackType { invoke_native_help, get_attribute, file_system_chooser }

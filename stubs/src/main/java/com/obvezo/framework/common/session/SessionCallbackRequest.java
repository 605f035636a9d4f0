// Stand-in for the host's API: a request an extension sends to the host session.
package com.obvezo.framework.common.session;

import com.obvezo.framework.common.core.Properties;

public interface SessionCallbackRequest extends Properties {
    Object getRequest();

    SessionCallbackType getCallbackType();
}

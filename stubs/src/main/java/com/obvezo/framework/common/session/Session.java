// Stand-in for the host's API: the host session a node lives in.
package com.obvezo.framework.common.session;

import com.obvezo.framework.common.application.Application;

public interface Session {
    Application getApplication();

    /** Asks the host to answer a request; the answer goes into the response object. */
    boolean handleCallback(SessionCallbackRequest request, Object response);

    FrameworkSessionSupport getFrameworkSessionSupport();
}

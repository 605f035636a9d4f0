// Stand-in for the host's Swing API: the session as the user interface sees it.
package com.obvezo.framework.ui.common;

import com.obvezo.framework.common.application.Application;
import com.obvezo.framework.common.session.SessionCallbackRequest;

public interface UISession {
    /** An object implementing FrameworkSwingSupport. */
    Object getFrameworkUISupport();

    boolean handleCallback(SessionCallbackRequest request, Object response);

    Application getApplication();
}

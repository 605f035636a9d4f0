// Stand-in for the host's API: base of the session callback requests.
package com.obvezo.core.application.callback;

import com.obvezo.core.property.DefaultProperties;
import com.obvezo.framework.common.extension.ExtensionObject;
import com.obvezo.framework.common.session.SessionCallbackRequest;
import com.obvezo.framework.common.session.SessionCallbackType;

public abstract class AbstractCallbackRequest extends DefaultProperties implements SessionCallbackRequest {
    private final SessionCallbackType type;
    private final Object request;
    private final ExtensionObject extensionObject;

    protected AbstractCallbackRequest(SessionCallbackType type, Object request, ExtensionObject extensionObject) {
        this.type = type;
        this.request = request;
        this.extensionObject = extensionObject;
    }

    public Object getRequest() { return request; }

    public SessionCallbackType getCallbackType() { return type; }

    public ExtensionObject getExtensionObject() { return extensionObject; }
}

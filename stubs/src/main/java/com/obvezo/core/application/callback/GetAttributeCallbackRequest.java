// Stand-in for the host's API: asks the session for a runtime attribute of a node.
package com.obvezo.core.application.callback;

import com.obvezo.framework.common.extension.ExtensionObject;
import com.obvezo.framework.common.session.SessionCallbackType;

public class GetAttributeCallbackRequest extends AbstractCallbackRequest {
    public GetAttributeCallbackRequest(String attributeName, ExtensionObject extensionObject) {
        super(SessionCallbackType.get_attribute, attributeName, extensionObject);
    }

}

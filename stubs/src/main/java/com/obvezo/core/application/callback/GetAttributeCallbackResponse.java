// Stand-in for the host's API: the session's answer to a GetAttributeCallbackRequest.
package com.obvezo.core.application.callback;

public class GetAttributeCallbackResponse {
    private Object attribute;

    public GetAttributeCallbackResponse() {
    }

    public Object getAtrribute() { return attribute; }

    public void setAttribute(Object attribute) { this.attribute = attribute; }
}

// Stand-in for the host's API: base of the host's interactor stand-ins.
package com.obvezo.core.interaction;

import com.obvezo.core.property.DefaultProperties;
import com.obvezo.core.session.SessionImpl;
import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.extension.interaction.Interactor;
import com.obvezo.framework.common.extension.interaction.InteractorEvent;
import com.obvezo.framework.common.extension.spi.InteractorListener;

import java.nio.charset.StandardCharsets;

public abstract class StandInInteractor implements Interactor {
    protected final SessionImpl session;
    private final String id;
    private final InteractorListener listener;

    protected StandInInteractor(String id, SessionImpl session, InteractorListener listener) {
        this.id = id;
        this.session = session;
        this.listener = listener;
    }

    public void initInteractor() {
    }

    public void disposeInteractor() {
    }

    public Properties getInteractorProperties(Properties extensionProperties) {
        return new DefaultProperties(extensionProperties);
    }

    /** Prints "interactor <id>: request <name>" to the session's out, then answers. */
    public byte[] request(String requestName, Properties properties, byte[] data) {
        session.getOut().println("interactor " + id + ": request " + requestName);
        return answer(requestName, properties, data);
    }

    protected abstract byte[] answer(String requestName, Properties properties, byte[] data);

    public String getModuleID() { return id; }

    /** Sends the listener <Error id="ID"><Param>PARAM</Param></Error> as UTF-8. */
    protected void sendError(String errorId, String param) {
        if (listener == null) return;
        byte[] message = ("<Error id=\"" + escape(errorId) + "\"><Param>" + escape(param) + "</Param></Error>").getBytes(StandardCharsets.UTF_8);
        Interactor interactor = this;
        listener.onInteractorEvent(new InteractorEvent() {
            public byte[] getMessage() { return message.clone(); }

            public Interactor getInteractor() { return interactor; }
        });
    }

    private static String escape(String text) {
        return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}

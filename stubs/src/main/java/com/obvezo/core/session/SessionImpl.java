// Stand-in for the host's API: the host session (settings, callbacks, interactors, analytic server).
package com.obvezo.core.session;

import com.obvezo.aeintegration.framework.AnalyticServer;
import com.obvezo.core.FrameworkApplicationSupportImpl;
import com.obvezo.core.application.callback.FileSystemChooserRequest;
import com.obvezo.core.application.callback.FileSystemChooserResponse;
import com.obvezo.core.application.callback.GetAttributeCallbackRequest;
import com.obvezo.core.application.callback.GetAttributeCallbackResponse;
import com.obvezo.core.datamodel.DataModelSupportImpl;
import com.obvezo.core.extension.feature.FeatureImpl;
import com.obvezo.core.interaction.PySparkInteractor;
import com.obvezo.core.interaction.RInteractor;
import com.obvezo.framework.common.application.Application;
import com.obvezo.framework.common.extension.interaction.Interactor;
import com.obvezo.framework.common.extension.spi.InteractorListener;
import com.obvezo.framework.common.session.FrameworkSessionSupport;
import com.obvezo.framework.common.session.Session;
import com.obvezo.framework.common.session.SessionCallbackRequest;
import com.obvezo.framework.ui.common.UISession;
import com.obvezo.framework.ui.swing.ExtensionObjectSwingUI;
import com.obvezo.framework.ui.swing.FrameworkSwingSupport;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.PrintStream;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.swing.JFileChooser;

public class SessionImpl implements Session, UISession {
    public static final String EXECUTION_MODE_ATTRIBUTE = "feature.runtimattribute.execution_mode";

    private String executionMode = "EMBEDDED_SDL";
    private String chooserPath;
    private String pythonExecutable = "python3";
    private PrintStream out = System.out;
    private boolean embeddedServer = true;
    private final AnalyticServer analyticServer = new AnalyticServer();
    private final FrameworkApplicationSupportImpl applicationSupport = new FrameworkApplicationSupportImpl(this);
    private final Application application = () -> applicationSupport;
    private final DataModelSupportImpl dataModelSupport = new DataModelSupportImpl();
    private final FrameworkSessionSupport sessionSupport = () -> dataModelSupport;
    private final FrameworkSwingSupport swingSupport = new FrameworkSwingSupport() {
        public void helpRequested(ExtensionObjectSwingUI ui) {
            out.println("help requested: " + ui.getExtensionObject().getExtensionObjectID());
        }
    };

    public SessionImpl() {
    }

    public Application getApplication() { return application; }

    public FrameworkSessionSupport getFrameworkSessionSupport() { return sessionSupport; }

    /** A FrameworkSwingSupport whose helpRequested prints "help requested: <node id>". */
    public Object getFrameworkUISupport() { return swingSupport; }

    public AnalyticServer getAnalyticServer() { return analyticServer; }

    /**
     * Execution mode attribute requests get the execution mode; file chooser requests get the
     * chooser path (or what the user picks in a JFileChooser); anything else is printed as "help: ...".
     */
    public boolean handleCallback(SessionCallbackRequest request, Object response) {
        if (request instanceof GetAttributeCallbackRequest) {
            if (!EXECUTION_MODE_ATTRIBUTE.equals(request.getRequest())) return false;
            if (response instanceof GetAttributeCallbackResponse) ((GetAttributeCallbackResponse) response).setAttribute(executionMode);
            return true;
        }
        if (request instanceof FileSystemChooserRequest) {
            String path = chooserPath != null ? chooserPath : choose((FileSystemChooserRequest) request);
            if (response instanceof FileSystemChooserResponse) ((FileSystemChooserResponse) response).setSelectedPath(path);
            return path != null;
        }
        Map<String, Object> properties = new LinkedHashMap<>();
        if (request.propertyNames() != null) {
            for (String name : request.propertyNames()) properties.put(name, request.getProperty(name));
        }
        out.println("help: " + request.getCallbackType() + " " + request.getRequest() + (properties.isEmpty() ? "" : " " + properties));
        return true;
    }

    private static String choose(FileSystemChooserRequest request) {
        if (GraphicsEnvironment.isHeadless()) return null;
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(request.getTitle());
        if (request.getFileName() != null) chooser.setSelectedFile(new File(request.getFileName()));
        int answer = request.isOpenChooser() ? chooser.showOpenDialog(request.getParent())
                : chooser.showDialog(request.getParent(), request.getApproveButtonText());
        return answer == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile().getAbsolutePath() : null;
    }

    /** "rinteractor" or "pyspark_interactor"; null for any other id. */
    public Interactor newInteractor(FeatureImpl feature, String id, InteractorListener listener) {
        if (RInteractor.ID.equals(id)) return new RInteractor(this, listener);
        if (PySparkInteractor.ID.equals(id)) return new PySparkInteractor(this, listener);
        return null;
    }

    public void setExecutionMode(String executionMode) { this.executionMode = executionMode; }

    public void setChooserPath(String chooserPath) { this.chooserPath = chooserPath; }

    public String getPythonExecutable() { return pythonExecutable; }

    public void setPythonExecutable(String pythonExecutable) { this.pythonExecutable = pythonExecutable; }

    public PrintStream getOut() { return out; }

    public void setOut(PrintStream out) { this.out = out; }

    public boolean isEmbeddedServer() { return embeddedServer; }

    public void setEmbeddedServer(boolean embeddedServer) { this.embeddedServer = embeddedServer; }
}

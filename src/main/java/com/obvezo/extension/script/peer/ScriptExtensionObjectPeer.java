/*
 * Shared base for script nodes that generate ASL: it binds to a feature-backed extension object,
 * builds a resource provider from that feature's extension and session, and gives subclasses
 * helpers for empty-script checks, execution-mode lookup and a PySpark configuration check. The
 * configuration check and the interactor callback work together through the volatile errorMessage
 * field: checkPySparkConfig clears it, sends a request, then polls while onInteractorEvent fills
 * it in. The ASL hooks here do nothing, so subclasses supply generateAsl and any post-execution
 * work. initExtensionObject must run before any helper, since each one reads extensionObject.
 */
package com.obvezo.extension.script.peer;

import com.obvezo.aeintegration.core.AslGeneratorException;
import com.obvezo.aeintegration.framework.ASPathRelative;
import com.obvezo.aeintegration.framework.AslExecutionContext;
import com.obvezo.aeintegration.framework.AslGenerationContext;
import com.obvezo.aeintegration.framework.spi.AslGenerationProvider;
import com.obvezo.core.FrameworkApplicationSupportImpl;
import com.obvezo.core.application.callback.GetAttributeCallbackRequest;
import com.obvezo.core.application.callback.GetAttributeCallbackResponse;
import com.obvezo.core.extension.feature.DiagnosticImpl;
import com.obvezo.core.extension.feature.FeatureImpl;
import com.obvezo.core.extension.manager.ModuleDescriptor;
import com.obvezo.extension.script.common.ErrorHelper;
import com.obvezo.framework.common.core.Diagnostic;
import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.core.ResourceProvider;
import com.obvezo.framework.common.extension.ExtensionObject;
import com.obvezo.framework.common.extension.ExtensionObjectContext;
import com.obvezo.framework.common.extension.ExtensionObjectEvent;
import com.obvezo.framework.common.extension.Feature;
import com.obvezo.framework.common.extension.interaction.Interactor;
import com.obvezo.framework.common.extension.interaction.InteractorEvent;
import com.obvezo.framework.common.extension.spi.ExtensionObjectPeer;
import com.obvezo.framework.common.extension.spi.InteractorListener;
import com.obvezo.utilities.interaction.InteractorImpl;

import java.util.List;

public abstract class ScriptExtensionObjectPeer implements ExtensionObjectPeer, AslGenerationProvider, InteractorListener {
    protected ExtensionObject extensionObject;
    protected ResourceProvider resourceProvider;
    protected com.obvezo.framework.common.core.ResourceProvider moduleResourceProvider;

    protected InteractorImpl rInteractor;
    protected InteractorImpl pysparkInteractor;
    /**
     * Polling interval in milliseconds for checkPySparkConfig; with its limit of five passes, the
     * wait is at most 5 × 100 = 500 ms.
     */
    protected int sleepTime = 100;
    /**
     * Volatile because onInteractorEvent writes it while checkPySparkConfig reads it in its
     * polling loop; the empty string means no error has been reported yet.
     */
    protected volatile String errorMessage = "";

    /**
     * Temporary container paths that subclasses assign during ASL generation and read back after
     * execution, so they hold only the values from the most recent generation.
     */
    protected ASPathRelative pySparkOutputContainerPath;
    protected ASPathRelative pySparkErrorContainerPath;
    protected ASPathRelative pySparkModelContainerPath;

    @Override
    public void initExtensionObject(ExtensionObject extensionObject, Properties properties, ExtensionObjectContext extensionObjectContext) {
        this.extensionObject = extensionObject;
        // The casts mean only FeatureImpl-backed extension objects are accepted; the provider is
        // tied to this feature's extension and session.
        this.resourceProvider = ((FeatureImpl)extensionObject).getFeatureDescriptor().getExtension().newResourceProvider(((FeatureImpl)extensionObject).getSession());
    }

    @Override
    public void disposeExtensionObject() {
        // Clears the feature reference; every helper here dereferences it, so none should be
        // called again until initExtensionObject runs.
        this.extensionObject = null;
    }

    @Override
    public void onExtensionObjectEvent(ExtensionObjectEvent extensionObjectEvent) {

    }

    @Override
    public void onInteractorEvent(InteractorEvent interactorEvent) {
        // Locks on this peer so that concurrent interactor replies update errorMessage one at a
        // time; the reply bytes are decoded as UTF-8 and turned into readable text by ErrorHelper
        // with the module's resource provider.
        synchronized (this) {
            try {
                String replyContent = new String(interactorEvent.getMessage(), "UTF-8");
                errorMessage = ErrorHelper.getErrorMessage(getModuleResourceProvider(interactorEvent.getInteractor()), replyContent);
            } catch (Exception e) {
                // A decode or lookup failure still ends the caller's wait, because errorMessage
                // becomes the exception text instead of staying empty.
                this.errorMessage = e.toString();
            }
        }
    }

    @Override
    public boolean canGenerateAsl() {
        return true;
    }

    @Override
    public void preAslGeneration(AslGenerationContext aslGenerationContext, List<Diagnostic> diagnostics) throws AslGeneratorException {

    }

    @Override
    public void postAslExecution(AslExecutionContext aslExecutionContext, List<Diagnostic> diagnostics) throws AslGeneratorException {

    }

    protected ExtensionObject getExtensionObject()
    {
        return this.extensionObject;
    }

    private ResourceProvider getModuleResourceProvider(final Interactor interactor) {
        // Built once from the first interactor's module and cached; later calls reuse it even when
        // a different interactor is passed.
        if (this.moduleResourceProvider == null) {
            this.moduleResourceProvider = this.getModuleDescriptor(interactor).newResourceProvider(this.getFeature().getSession());
        }
        return this.moduleResourceProvider;
    }

    private ModuleDescriptor getModuleDescriptor(final Interactor interactor) {
        // Resolves the interactor's module ID through the application's extension manager, which
        // requires the framework application support to be a FrameworkApplicationSupportImpl.
        return ((FrameworkApplicationSupportImpl)this.getFeature().getSession().getApplication().getFrameworkApplicationSupport()).getExtensionManager().getModuleDescriptor(interactor.getModuleID());
    }

    private Feature getFeature() {
        return (Feature)this.extensionObject;
    }

    protected String checkScriptEmpty(List<Diagnostic> diagnostics, String propertyName, String errMsg) {
        String script = (String) extensionObject.getProperty(propertyName);
        // A null or zero-length property adds one ERROR diagnostic whose text is localized from
        // errMsg only when read, but the script is still returned, so callers must check the
        // diagnostics themselves.
        if (script == null || script.length() == 0) {
            diagnostics.add(new Diagnostic() {
                public Severity getSeverity() {
                    return Severity.ERROR;
                }

                public String getLocalizedMessage() {
                    return extensionObject.getLocalizedMessage(errMsg, new Object[0]);
                }
            });
        }
        return script;
    }

    protected Boolean isRemoteASMode() {
        class ExecutionMode {
            final static String SDL = "SDL";
            final static String EMBEDDED_SDL = "EMBEDDED_SDL";
            final static String ASL = "ASL";
            final static String UNKNOWN = "UNKNOWN ";
        };
        final String PRO_EXECUTION_MODE =  "feature.runtimattribute.execution_mode";
        final String FEATURE_ID = "feature_id";
        final String PASW_ANNOTATION_ID = "pasw.annotation_id";

        // Asks the session, through a callback, for this feature's execution-mode runtime
        // attribute, with the feature identified by its annotation id property.
        GetAttributeCallbackRequest request = new GetAttributeCallbackRequest(PRO_EXECUTION_MODE, extensionObject);
        request.setProperty(FEATURE_ID, (String)extensionObject.getProperty(PASW_ANNOTATION_ID));
        GetAttributeCallbackResponse response = new GetAttributeCallbackResponse();
        ((Feature)extensionObject).getSession().handleCallback(request, response);
        Object execMode = response.getAtrribute();
        // Only an attribute whose string form is exactly "ASL" counts as remote mode; a missing
        // attribute or any other value, such as "SDL", gives false.
        if (execMode == null) {
            return false;
        } else {
            return execMode.toString().equals(ExecutionMode.ASL) ? true : false;
        }
    }

    public void checkPySparkConfig(List<Diagnostic> diagnostics) {
        // In remote AS mode no local PySpark check is made and no diagnostic is added.
        if (isRemoteASMode()) {
            return;
        }
        // Only Python scripts are checked; any other scriptType returns without touching the
        // diagnostics.
        if (extensionObject.getProperty("scriptType").toString().equals("Python")) {
            // Cleared before the request so that an error left over from an earlier check cannot
            // end the wait below too early.
            errorMessage = "";
            pysparkInteractor = new InteractorImpl(extensionObject, "pyspark_interactor", this);
            String response = pysparkInteractor.request("checkPySparkConfig", extensionObject.getProperties(), "");
            // A reply of "0" means the configuration passed; the interactor is disposed and no
            // diagnostic is added.
            if (response.equals("0")) {
                pysparkInteractor.dispose();
                return;
            }

            // wait a short while for the interactor to report the error message
            int count = 0;
            // Stops as soon as onInteractorEvent sets a message, after five sleeps, or on
            // interruption; if nothing arrived, the ERROR diagnostic is added with whatever
            // errorMessage holds, which may still be empty.
            while (count < 5 && errorMessage.equals("")) {
                try {
                    Thread.sleep(sleepTime);
                    count ++;
                } catch (InterruptedException e) {
                    break;
                }
            }
            diagnostics.add(new DiagnosticImpl(Diagnostic.Severity.ERROR, errorMessage));
            pysparkInteractor.dispose();
            return;
        }
    }
}

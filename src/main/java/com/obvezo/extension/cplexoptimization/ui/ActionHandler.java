/*
 * Dispatches named actions from the solver panel. previewTable is forwarded to the application as
 * a UI callback, and helpButton asks the framework's Swing support to show help for this UI.
 */
package com.obvezo.extension.cplexoptimization.ui;

import com.obvezo.framework.ui.common.UICallbackRequest;
import com.obvezo.framework.ui.common.UISession;
import com.obvezo.framework.ui.swing.ExtensionObjectSwingUI;
import com.obvezo.framework.ui.swing.FrameworkSwingSupport;

public class ActionHandler {
	
	private ExtensionObjectSwingUI extensionObjectSwingUI;

	public ActionHandler(ExtensionObjectSwingUI extensionObjectSwingUI) {
		this.extensionObjectSwingUI = extensionObjectSwingUI;
	}

	/**
	 * Any other action name is ignored, and the parameter is never used.
	 */
	public void handleAction(String actionName, String parameter) {
		if (actionName.equals("previewTable")) {
			handlePreviewTable(actionName);
		}
		else if (actionName.equals("helpButton")) {
			handleHelpButton();
		}
		
	}
	
	private void handlePreviewTable(String actionName) {

		// execute the UI callback
		UICallbackRequest request = extensionObjectSwingUI.newUICallbackRequest(actionName, null);
		Object returnValue = extensionObjectSwingUI.invokeUICallback(request);
		// A null return means no application code handled the callback; this is only logged to
		// stderr.
		if (returnValue == null) {
			System.err.println("Action " + request.getActionName() + " not handled by the Application");
		}
	}

	private void handleHelpButton() {
		((FrameworkSwingSupport)getUISession().getFrameworkUISupport()).helpRequested(extensionObjectSwingUI);
	}
	
	private UISession getUISession() {
		return extensionObjectSwingUI.getSwingResourceProvider().getUISession();
	}
}

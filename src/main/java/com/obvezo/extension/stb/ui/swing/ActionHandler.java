/*
 * Routes named UI actions from buttons and similar controls to the extension object's UI callback.
 * The save family, table preview and save-to-project each build a callback request through the
 * ExtensionObjectSwingUI, while any unrecognised name goes to the callback directly. Help goes
 * through the session's framework support instead. When invokeUICallback returns null, a message
 * dialog over the root component shows the error label with the action name appended.
 */
package com.obvezo.extension.stb.ui.swing;

import com.obvezo.extension.stb.util.Copyright;
import com.obvezo.framework.ui.common.UICallbackRequest;
import com.obvezo.framework.ui.common.UISession;
import com.obvezo.framework.ui.swing.ExtensionObjectSwingUI;
import com.obvezo.framework.ui.swing.FrameworkSwingSupport;

import javax.swing.JOptionPane;

/**
 * This class is called by UI components such as buttons. It handles default actions,
 * such as saving the node, previewing a table, saving to a project and showing help, and
 * otherwise invokes the ExtensionObject's UI callback to allow the ExtensionObject to process the Action.
 *
 */
@Copyright("\r\n" + "\r\n" + "Licensed Materials - Property of Acme\r\n" + "\r\n"
        + "Acme SPSS Products: Modeler Common\r\n" + "\r\n" + "\u00a9 Copyright Acme Corp. 2013\r\n" + "\r\n"
        + "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\n"
        + "Schedule Contract with Acme Corp.\r\n" + "\r\n")
public class ActionHandler {
    private ExtensionObjectSwingUI extensionObjectSwingUI;
    /**
     * Resolved once in the constructor, so the resource provider must already be available when
     * the handler is created.
     */
    String actionErrorMessage;

    public ActionHandler(ExtensionObjectSwingUI extensionObjectSwingUI) {
        this.extensionObjectSwingUI = extensionObjectSwingUI;
        actionErrorMessage = extensionObjectSwingUI.getSwingResourceProvider().getLabel("ErrorCompletingAction");
    }

    public void handleAction(String actionName, String parameter) {
        // These names and the ones in the next branch both reach handleSaveNode, so saveNode,
        // storeNode, save, store and saveAs all receive a default_name property.
        if (actionName.equals("saveNode") || actionName.equals("storeNode")) {
            handleSaveNode(actionName);
        } else if (actionName.equals("save") || actionName.equals("store") || actionName.equals("saveAs")) {
            handleSaveNode(actionName);
        } else if (actionName.equals("previewTable")) {
            handlePreviewTable(actionName);
        } else if (actionName.equals("saveToProject")) {
            handleSaveToProject(actionName);
        } else if (actionName.equals("helpButton")) {
            handleHelp();
        } else {
            // call into the ui callback
            UICallbackRequest request = extensionObjectSwingUI.newUICallbackRequest(actionName, null);
            // A null result counts as failure; the dialog text is the label, a space, then the
            // action name.
            if (extensionObjectSwingUI.invokeUICallback(request) == null) {
                JOptionPane.showMessageDialog(extensionObjectSwingUI.getRootComponent(), actionErrorMessage + " "
                    + request.getActionName());
            }
        }
    }

    private void handleSaveNode(String actionName) {
        UICallbackRequest request = extensionObjectSwingUI.newUICallbackRequest(actionName, null);
        String default_name = "";
        // The cast requires this control's value to be a String or null; any other type throws
        // ClassCastException.
        String name = (String) extensionObjectSwingUI.getControlValue("pasw.annotation_label");
        // For example, a label of "Churn" gives "Churn.nod", while a null or empty label leaves
        // the default as "".
        if (name != null && name.length() > 0) {
            default_name = name + ".nod";
        }
        // The property is always set, even to "", before the callback runs.
        request.setProperty("default_name", default_name);

        if (extensionObjectSwingUI.invokeUICallback(request) == null) {
            JOptionPane.showMessageDialog(extensionObjectSwingUI.getRootComponent(), actionErrorMessage + " "
                + request.getActionName());
        }
    }

    private void handlePreviewTable(String actionName) {
        UICallbackRequest request = extensionObjectSwingUI.newUICallbackRequest(actionName, null);
        if (extensionObjectSwingUI.invokeUICallback(request) == null) {
            JOptionPane.showMessageDialog(extensionObjectSwingUI.getRootComponent(), actionErrorMessage + " "
                + request.getActionName());
        }
    }

    private void handleSaveToProject(String actionName) {
        UICallbackRequest request = extensionObjectSwingUI.newUICallbackRequest(actionName, null);
        if (extensionObjectSwingUI.invokeUICallback(request) == null) {
            JOptionPane.showMessageDialog(extensionObjectSwingUI.getRootComponent(), actionErrorMessage + " "
                + request.getActionName());
        }
    }

    /**
     * The cast assumes the session's framework UI support is a FrameworkSwingSupport; otherwise
     * ClassCastException is thrown.
     */
    private void handleHelp() {
        ((FrameworkSwingSupport) getUISession().getFrameworkUISupport()).helpRequested(extensionObjectSwingUI);
    }

    /**
     * The session is looked up through the resource provider on every call rather than cached.
     */
    private UISession getUISession() {
        return extensionObjectSwingUI.getSwingResourceProvider().getUISession();
    }
}

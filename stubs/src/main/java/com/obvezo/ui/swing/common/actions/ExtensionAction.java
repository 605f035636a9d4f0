// Stand-in for the host's Swing API: a menu action of a node, as the dialog's tool menu holds it.
package com.obvezo.ui.swing.common.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ExtensionAction extends AbstractAction {
    private final ActionDescriptor descriptor;
    private final Runnable handler;

    public ExtensionAction(ActionDescriptor descriptor, Runnable handler) {
        super(descriptor.getLabel());
        this.descriptor = descriptor;
        this.handler = handler;
    }

    public ActionDescriptor getActionDescriptor() {
        return descriptor;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        handler.run();
    }
}

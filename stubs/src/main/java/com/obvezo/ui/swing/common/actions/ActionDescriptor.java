// Stand-in for the host's Swing API: id and label of one node action.
package com.obvezo.ui.swing.common.actions;

public class ActionDescriptor {
    private final String id;
    private final String label;

    public ActionDescriptor(String id, String label) {
        this.id = id;
        this.label = label;
    }

    public String getID() {
        return id;
    }

    public String getLabel() {
        return label;
    }
}

// Stand-in for the host's Swing API: a dialog's built-in control of one property (label and editor components).
package com.obvezo.ui.swing.control;

import com.obvezo.framework.common.data.DataModel;
import com.obvezo.ui.common.control.Control;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

public abstract class AbstractSwingControl implements Control {
    private final String propertyName;
    private final List<JComponent> layoutComponents = new ArrayList<>();
    private Runnable changeListener;
    private boolean setting;

    protected AbstractSwingControl(String propertyName) {
        this.propertyName = propertyName;
    }

    public String getPropertyName() {
        return propertyName;
    }

    protected void addLayoutComponent(JComponent c) {
        layoutComponents.add(c);
    }

    public int getLayoutComponentCount() {
        return layoutComponents.size();
    }

    /** The editor (the last layout component; a label, if any, comes first). */
    public JComponent getLayoutComponent() {
        return layoutComponents.get(layoutComponents.size() - 1);
    }

    public JComponent getLayoutComponentAt(int index) {
        return layoutComponents.get(index);
    }

    public abstract Object getValue();

    protected abstract void showValue(Object value);

    /** Shows a value without reporting it as a user change. */
    public void setValue(Object value) {
        setting = true;
        try {
            showValue(value);
        } finally {
            setting = false;
        }
    }

    public void setEnabled(boolean enabled) {
        for (JComponent c : layoutComponents) {
            enable(c, enabled);
        }
    }

    private static void enable(Component c, boolean enabled) {
        c.setEnabled(enabled);
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                enable(child, enabled);
            }
        }
    }

    public void setChangeListener(Runnable listener) {
        this.changeListener = listener;
    }

    /** Called by subclasses when the user edits the value. */
    protected void changed() {
        if (!setting && changeListener != null) {
            changeListener.run();
        }
    }

    public void dataModelUpdated(DataModel dataModel) {
    }
}

// Stand-in for the host's Swing API: one element a managed panel puts into a dialog.
package com.obvezo.framework.ui.swing.spi;

import com.obvezo.framework.ui.common.UIElement;
import com.obvezo.framework.ui.swing.SwingResourceProvider;

import java.util.List;

import javax.swing.JComponent;

public interface ManagedUIElement extends UIElement {
    void initUIElement(String id, SwingResourceProvider resources);

    JComponent getLayoutComponent();

    List<JComponent> getFocusComponents();

    JComponent getComponent();

    boolean isCopy();

    boolean hasSelection();

    boolean canTransfer(List<Object> data);

    List<Object> getTransferData(String type, boolean flag);

    void transferData(List<Object> data);

    default void setData(Object data) {
    }

    default String getID() {
        return null;
    }

    default SwingResourceProvider getResources() {
        return null;
    }
}

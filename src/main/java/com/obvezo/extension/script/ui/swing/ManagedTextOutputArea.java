/*
 * Displays read-only text in a scrollable editor pane and gives the framework its container panel
 * for layout and printing. The constructor wraps the pane in a scroll pane inside a
 * ManagedBasePanel that is 550 pixels wide, with a height the caller chooses. initUIElement then
 * sets the id and resources. Text arrives only through setData, and printing renders the whole
 * container panel.
 */
package com.obvezo.extension.script.ui.swing;

import com.obvezo.extension.oneclasssvm.ui.panels.ManagedBasePanel;
import com.obvezo.framework.ui.swing.SwingResourceProvider;
import com.obvezo.framework.ui.swing.component.PrintableProvider;
import com.obvezo.framework.ui.swing.spi.ManagedUIElement;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;

/**
 * This is a text output area with the ability to print.
 */
public class ManagedTextOutputArea extends JEditorPane implements ManagedUIElement, PrintableProvider {

    private ManagedBasePanel containerPanel;
    private SwingResourceProvider resources;

    /**
     * Creates a new text output frame
     * */
    public ManagedTextOutputArea() {
        // Uses a default minimum and preferred height of 500 pixels.
        this(500);
    }

    /**
     * Creates a new text output frame
     * @param minimumHeight Minimum height of the output area.
     * */
    public ManagedTextOutputArea(final int minimumHeight) {
        super();
        JScrollPane scrollPane = new JScrollPane(this);
        containerPanel = new ManagedBasePanel(new BorderLayout(1, 1));
        containerPanel.setMinimumSize(new Dimension(550, minimumHeight));
        containerPanel.setPreferredSize(new Dimension(550, minimumHeight));
        containerPanel.add(scrollPane, BorderLayout.CENTER);
        // Users can select and copy the output but cannot type into it.
        setEditable(false);
    }

    @Override
    public void initUIElement(String id, SwingResourceProvider resources) {
        this.setName(id);
        // Until this runs, getResources returns null and getID returns null.
        this.resources = resources;
    }

    // ================================= layout ==========================================

    @Override
    public JComponent getLayoutComponent() {
        return containerPanel;
    }

    @Override
    public List<JComponent> getFocusComponents() {
        // Returns a new modifiable list on each call, so callers may change it without affecting
        // this element.
        return new ArrayList<JComponent>(Collections.singletonList(this));
    }

    // ================================= data ==========================================


    @Override
    public void setData(Object data) {
        // Only a String is accepted; null and any other type throw UnsupportedOperationException.
        if (data instanceof String){
            setText((String)data);
        } else {
            throw new UnsupportedOperationException("Unknown data format: ManagedTree.setData()");
        }
    }


    // ================================= copy ==========================================

    @Override
    public JComponent getComponent() {
        return this;
    }

    @Override
    public SwingResourceProvider getResources() {
        return resources;
    }

    @Override
    public boolean isCopy() {
        // The element reports copy support and a selection at all times and accepts any data list,
        // while getTransferData returns null and transferData changes nothing.
        return true;
    }

    @Override
    public boolean hasSelection() {
        return true;
    }

    @Override
    public boolean canTransfer(List<Object> data) {
        return true;
    }

    @Override
    public List<Object> getTransferData(String operationId, boolean delete) {
        return null;
    }

    @Override
    public void transferData(List<Object> data) {

    }



    // ================================= print ==========================================

    @Override
    public List<Printable> getPrintables(int orientation, PageFormat pageFormat) {
        List<Printable> printableComponents = new ArrayList<Printable>();
        // The container panel is printed, not the editor alone. orientation and pageFormat are not
        // used.
        printableComponents.add(containerPanel);
        return printableComponents;
    }


    // ================================= misc ==========================================

    public String getID() {
        // The id is the Swing component name set in initUIElement.
        return getName();
    }
}

// Stand-in for the host's Swing API: model viewer page of a node dialog, showing the node's PMML text.
package com.obvezo.ui.swing.control;

import com.obvezo.framework.common.container.Container;
import com.obvezo.framework.common.extension.ExtensionObject;
import com.obvezo.framework.ui.swing.SwingUIEvent;
import com.obvezo.framework.ui.swing.component.DisplayPanel;

import java.awt.BorderLayout;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class ModelViewerPanel extends JPanel implements DisplayPanel {
    private final ExtensionObject node;
    private final JTextArea text = new JTextArea(16, 60);

    public ModelViewerPanel(String id, ExtensionObject node) {
        super(new BorderLayout());
        this.node = node;
        setName(id);
        text.setEditable(false);
        add(new JScrollPane(text), BorderLayout.CENTER);
        reload();
    }

    /** Reads the node's "PMML" container again. */
    private void reload() {
        String pmml = "";
        Container c = node.getContainer("PMML");
        if (c != null && !c.isEmpty()) {
            try (InputStream in = c.getContentFromInputStream()) {
                pmml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            } catch (Exception e) {
                pmml = "";
            }
        }
        text.setText(pmml);
        text.select(0, 0);
    }

    /** The PMML text in an HTML page; empty when there is none. */
    public String getExportHTML() {
        String pmml = text.getText();
        if (pmml.isEmpty()) {
            return "";
        }
        String escaped = pmml.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<html><head><meta charset=\"UTF-8\"><title>" + getDefaultFileName() + "</title></head><body><pre>"
                + escaped + "</pre></body></html>\n";
    }

    /** The selected text, or null when nothing is selected. */
    public String getExpression(int id) {
        String selected = text.getSelectedText();
        return selected == null || selected.isEmpty() ? null : selected;
    }

    public String getDefaultFileName() {
        return node.getExtensionObjectID() + ".html";
    }

    @Override
    public void onSwingUIEvent(SwingUIEvent event) {
        reload();
    }

    @Override
    public String toString() {
        return "ModelViewerPanel[" + getName() + "]";
    }
}

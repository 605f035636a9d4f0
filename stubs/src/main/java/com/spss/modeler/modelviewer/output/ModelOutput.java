// Stand-in for the host's model viewer: a model output (title, description, items) and its plain Swing view.
package com.spss.modeler.modelviewer.output;

import com.spss.modeler.modelviewer.output.item.OutputItem;

import java.awt.Component;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class ModelOutput {
    private final String title;
    private final String description;
    private final List<OutputItem> items = new ArrayList<>();

    public ModelOutput(String title, String description) {
        this.title = title;
        this.description = description;
    }

    public void addOutputItem(OutputItem item) {
        items.add(item);
    }


    /** Title, description, then each item's title, subtitle and content, top to bottom. */
    public JComponent getView() {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
        add(panel, label(title, Font.BOLD, 4f));
        add(panel, label(description, Font.PLAIN, 0f));
        for (OutputItem item : items) {
            panel.add(javax.swing.Box.createVerticalStrut(8));
            add(panel, label(item.getTitle(), Font.BOLD, 2f));
            add(panel, label(item.getSubTitle(), Font.ITALIC, 0f));
            add(panel, item.getView());
        }
        return new JScrollPane(panel);
    }

    private static void add(JPanel panel, JComponent c) {
        if (c != null) {
            c.setAlignmentX(Component.LEFT_ALIGNMENT);
            panel.add(c);
        }
    }

    private static JLabel label(String text, int style, float bigger) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        JLabel label = new JLabel(text);
        label.setFont(label.getFont().deriveFont(style, label.getFont().getSize2D() + bigger));
        return label;
    }
}

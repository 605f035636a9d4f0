// Stand-in for the host's Swing API: the annotations page of a node dialog (label and annotation text).
package com.obvezo.ui.swing.control;

import com.obvezo.framework.ui.swing.SwingUIEvent;
import com.obvezo.framework.ui.swing.component.DisplayPanel;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class CFAnnotationsPanel extends JPanel implements DisplayPanel {
    private final JTextField label = new JTextField(30);
    private final JTextArea text = new JTextArea(8, 40);

    public CFAnnotationsPanel(String annotationLabel, String annotationText) {
        super(new BorderLayout(4, 4));
        setName("annotations");
        setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
        JPanel top = new JPanel(new BorderLayout(4, 4));
        top.add(new JLabel("Name:"), BorderLayout.WEST);
        top.add(label, BorderLayout.CENTER);
        add(top, BorderLayout.NORTH);
        add(new JScrollPane(text), BorderLayout.CENTER);
        text.setLineWrap(true);
        setAnnotationLabel(annotationLabel);
        setAnnotationText(annotationText);
    }

    public String getAnnotationLabel() {
        return label.getText();
    }

    public void setAnnotationLabel(String value) {
        label.setText(value == null ? "" : value);
    }

    public String getAnnotationText() {
        return text.getText();
    }

    public void setAnnotationText(String value) {
        text.setText(value == null ? "" : value);
    }

    @Override
    public void onSwingUIEvent(SwingUIEvent event) {
    }

    @Override
    public String toString() {
        return "CFAnnotationsPanel[" + getAnnotationLabel() + "]";
    }
}

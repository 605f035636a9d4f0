// Stand-in for the host's Swing API: grid-bag panel that property controls lay themselves out in.
package com.obvezo.ui.swing.control;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;

public class DefaultControlPanel extends JPanel {
    public DefaultControlPanel(String name) {
        super(new GridBagLayout());
        setName(name);
    }

    public void addComponent(Component c, int gridy, int gridx, int gridwidth, int gridheight, double weightx,
            double weighty, int fill, int anchor, Insets insets) {
        add(c, new GridBagConstraints(gridx, gridy, gridwidth, gridheight, weightx, weighty, anchor, fill, insets, 0, 0));
    }

    public void addComponent(Component c, GridBagConstraints gbc) {
        add(c, gbc);
    }

    public Insets getDefaultInsets() {
        return new Insets(2, 2, 2, 2);
    }
}

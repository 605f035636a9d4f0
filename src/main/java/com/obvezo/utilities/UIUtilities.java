package com.obvezo.utilities;

import com.obvezo.framework.ui.swing.SwingResourceProvider;

import java.awt.Dimension;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

/**
 * Builds Swing components from resource keys and gives groups of components one common size.
 */
public final class UIUtilities {
    private UIUtilities() {
    }

    /** Gives every component the same preferred size, large enough for the largest. */
    public static void fitAllComponents(JComponent... components) {
        int width = 0;
        int height = 0;
        for (JComponent c : components) {
            Dimension d = c.getPreferredSize();
            width = Math.max(width, d.width);
            height = Math.max(height, d.height);
        }
        Dimension common = new Dimension(width, height);
        for (JComponent c : components) {
            c.setPreferredSize(common);
        }
    }

    /** A text field of the given columns with the key's tooltip and accessible name. */
    public static JTextComponent createTextField(SwingResourceProvider resources, String key, int columns) {
        JTextField field = new JTextField(columns);
        addTooltipAndName(field, resources, key);
        return field;
    }

    /** A button with the key's label, access key, tooltip and accessible name; the key is its action command. */
    public static AbstractButton createButton(SwingResourceProvider resources, String key) {
        JButton button = new JButton(resources.getLabel(key));
        button.setActionCommand(key);
        Integer mnemonic = resources.getAccessKey(key);
        if (mnemonic != null) {
            button.setMnemonic(mnemonic.intValue());
        }
        addTooltipAndName(button, resources, key);
        return button;
    }

    private static void addTooltipAndName(JComponent c, SwingResourceProvider resources, String key) {
        String tooltip = resources.getTooltip(key);
        if (tooltip != null) {
            c.setToolTipText(tooltip);
        }
        String description = resources.getDescription(key);
        if (description != null) {
            c.getAccessibleContext().setAccessibleName(description);
        }
    }
}

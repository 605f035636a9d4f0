package com.obvezo.extension.cplexoptimization;

import example.Host;
import javax.swing.*;
import java.awt.*;
import java.util.*;
import org.junit.jupiter.api.Test;

class P3ScratchTest {
    static void collect(Container root, java.util.List<Component> all) {
        for (Component c : root.getComponents()) { all.add(c); if (c instanceof Container i) collect(i, all); }
    }
    @Test
    void scratch() throws Exception {
        Host h = new Host(System.out);
        h.load("cplex"); h.node("cplexopt");
        h.input("Products", "products", 1);
        h.field("product", "string", "nominal", "input");
        h.field("2 Sales-Total", "real", "continuous", "input");
        h.openDialog();
        java.util.List<Component> all = new ArrayList<>();
        collect(h.dialog.getDialog().getContentPane(), all);
        JComboBox<?> box = null;
        for (Component c : all) if (c instanceof JComboBox<?> b) { box = b; break; }
        System.out.println("items " + box.getItemCount());
        h.input("Plants", "plants", 2);
        h.field("site", "string", "nominal", "input");
        System.out.println("items after " + box.getItemCount() + " " + box.getSelectedItem());
    }
}

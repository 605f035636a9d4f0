// Stand-in for the host's model viewer: a chart item, shown as its option text (no chart is drawn).
package com.spss.modeler.modelviewer.output.item;

import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class ChartOutputItem extends OutputItem {
    private final String chartOptions;

    public ChartOutputItem(String chartOptions) {
        this.chartOptions = chartOptions;
    }


    @Override
    public JComponent getView() {
        JTextArea text = new JTextArea(chartOptions == null ? "" : chartOptions);
        text.setEditable(false);
        text.setLineWrap(true);
        text.setToolTipText(getTooltip());
        JScrollPane scroll = new JScrollPane(text);
        scroll.setPreferredSize(new Dimension(500, 160));
        return scroll;
    }
}

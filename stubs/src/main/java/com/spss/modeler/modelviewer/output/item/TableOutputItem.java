// Stand-in for the host's model viewer: a table item, shown as a plain JTable.
package com.spss.modeler.modelviewer.output.item;

import com.spss.modeler.modelviewer.tableoutput.Table;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

public class TableOutputItem extends OutputItem {
    private final Table table;

    public TableOutputItem(Table table) {
        this.table = table;
    }


    @Override
    public JComponent getView() {
        int columns = 0;
        for (Table.Row row : table.getRows()) {
            columns = Math.max(columns, row.getCells().size());
        }
        DefaultTableModel model = new DefaultTableModel(table.getRows().size(), columns) {
            @Override
            public boolean isCellEditable(int r, int c) {
                return false;
            }
        };
        for (int r = 0; r < table.getRows().size(); r++) {
            Table.Row row = table.getRows().get(r);
            for (int c = 0; c < row.getCells().size(); c++) {
                model.setValueAt(row.getCells().get(c), r, c);
            }
        }
        JTable view = new JTable(model);
        view.setDefaultRenderer(Object.class, new DefaultTableCellRenderer() {
            @Override
            public Component getTableCellRendererComponent(JTable t, Object v, boolean sel, boolean focus, int r, int c) {
                Component comp = super.getTableCellRendererComponent(t, v, sel, focus, r, c);
                Table.Row row = table.getRows().get(r);
                boolean header = c < row.getCells().size() && row.isHeader(c);
                comp.setFont(comp.getFont().deriveFont(header ? Font.BOLD : Font.PLAIN));
                return comp;
            }
        });
        view.setToolTipText(getTooltip());
        return view;
    }
}

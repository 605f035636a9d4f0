// Stand-in for the host's Swing API: the dialog's built-in controls (text, textarea, check, enum, number, list, table).
package com.obvezo.ui.swing.control;

import com.obvezo.core.extension.feature.FeatureDescriptor;
import com.obvezo.core.property.descriptor.DefaultStructure;
import com.obvezo.core.property.descriptor.EnumProperty;
import com.obvezo.framework.common.core.CFEnum;
import com.obvezo.framework.common.core.Structure;
import com.obvezo.framework.common.data.DataModel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.text.JTextComponent;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public final class SwingControls {
    private SwingControls() {
    }

    /**
     * Makes the control of a dialog spec "kind" for a property; propertySpec is the property's entry of
     * the node spec (used for structure attributes).
     */
    public static AbstractSwingControl create(String kind, String property, String label, FeatureDescriptor descriptor,
            JSONObject propertySpec) {
        switch (kind) {
        case "text":
            return new Text(property, label, new JTextField(30));
        case "textarea":
            return new Text(property, label, new JTextArea(8, 50));
        case "check":
            return new Check(property, label);
        case "enum":
            return new Choice(property, label, descriptor.enumValues(property));
        case "number":
            return new NumberText(property, label, descriptor);
        case "list":
            return new NameList(property, label);
        case "table":
            return new StructureTable(property, label, descriptor, propertySpec);
        default:
            throw new IllegalArgumentException("unknown control kind " + kind + " for " + property);
        }
    }

    private static void onEdit(JTextComponent c, Runnable r) {
        c.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                r.run();
            }

            public void removeUpdate(DocumentEvent e) {
                r.run();
            }

            public void changedUpdate(DocumentEvent e) {
                r.run();
            }
        });
    }

    static class Text extends AbstractSwingControl {
        private final JTextComponent text;

        Text(String property, String label, JTextComponent text) {
            super(property);
            this.text = text;
            addLayoutComponent(new JLabel(label));
            addLayoutComponent(text instanceof JTextArea ? new JScrollPane(text) : text);
            onEdit(text, this::changed);
        }

        public Object getValue() {
            return text.getText();
        }

        protected void showValue(Object value) {
            text.setText(value == null ? "" : value.toString());
            text.setCaretPosition(0);
        }
    }

    static class NumberText extends AbstractSwingControl {
        private final JTextField text = new JTextField(10);
        private final FeatureDescriptor descriptor;
        private Object last;

        NumberText(String property, String label, FeatureDescriptor descriptor) {
            super(property);
            this.descriptor = descriptor;
            addLayoutComponent(new JLabel(label));
            addLayoutComponent(text);
            onEdit(text, this::changed);
        }

        /** The typed value; while the text is no number, the last good value. */
        public Object getValue() {
            try {
                last = descriptor.toValue(getPropertyName(), text.getText().trim());
            } catch (RuntimeException e) {
                // keep the last good value
            }
            return last;
        }

        protected void showValue(Object value) {
            last = value;
            text.setText(value == null ? "" : value.toString());
        }
    }

    static class Check extends AbstractSwingControl {
        private final JCheckBox box;

        Check(String property, String label) {
            super(property);
            box = new JCheckBox(label);
            addLayoutComponent(box);
            box.addItemListener(e -> changed());
        }

        public Object getValue() {
            return box.isSelected();
        }

        protected void showValue(Object value) {
            box.setSelected(Boolean.TRUE.equals(value) || "true".equals(String.valueOf(value)));
        }
    }

    static class Choice extends AbstractSwingControl {
        private final JComboBox<CFEnum> combo;

        Choice(String property, String label, CFEnum[] values) {
            super(property);
            combo = new JComboBox<>(values);
            addLayoutComponent(new JLabel(label));
            addLayoutComponent(combo);
            combo.addActionListener(e -> changed());
        }

        public Object getValue() {
            return combo.getSelectedItem();
        }

        protected void showValue(Object value) {
            for (int i = 0; i < combo.getItemCount(); i++) {
                CFEnum item = combo.getItemAt(i);
                if (item.equals(value) || (value != null && item.getLabel().equals(value.toString()))) {
                    combo.setSelectedIndex(i);
                    return;
                }
            }
        }
    }

    /** A list of names: the list, a field box (filled from the input data model) and Add/Remove. */
    static class NameList extends AbstractSwingControl {
        private final DefaultListModel<Object> model = new DefaultListModel<>();
        private final JList<Object> list = new JList<>(model);
        private final JComboBox<String> entry = new JComboBox<>();

        NameList(String property, String label) {
            super(property);
            entry.setEditable(true);
            JButton add = new JButton("Add");
            JButton remove = new JButton("Remove");
            add.addActionListener(e -> {
                Object item = entry.getEditor().getItem();
                if (item != null && !item.toString().trim().isEmpty() && !model.contains(item.toString().trim())) {
                    model.addElement(item.toString().trim());
                    changed();
                }
            });
            remove.addActionListener(e -> {
                int[] rows = list.getSelectedIndices();
                for (int i = rows.length - 1; i >= 0; i--) {
                    model.remove(rows[i]);
                }
                if (rows.length > 0) {
                    changed();
                }
            });
            JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
            buttons.add(entry);
            buttons.add(add);
            buttons.add(remove);
            JScrollPane scroll = new JScrollPane(list);
            scroll.setPreferredSize(new Dimension(300, 90));
            JPanel panel = new JPanel(new BorderLayout());
            panel.add(scroll, BorderLayout.CENTER);
            panel.add(buttons, BorderLayout.SOUTH);
            addLayoutComponent(new JLabel(label));
            addLayoutComponent(panel);
        }

        public Object getValue() {
            List<Object> names = new ArrayList<>();
            for (int i = 0; i < model.size(); i++) {
                names.add(model.get(i));
            }
            return names;
        }

        protected void showValue(Object value) {
            model.clear();
            if (value instanceof List) {
                for (Object o : (List<?>) value) {
                    model.addElement(o);
                }
            }
        }

        @Override
        public void dataModelUpdated(DataModel dataModel) {
            entry.removeAllItems();
            if (dataModel != null) {
                for (int i = 0; i < dataModel.getFieldCount(); i++) {
                    entry.addItem(dataModel.getFieldName(i));
                }
            }
        }
    }

    /** A table of structures: one column per attribute of the property spec, editable cells, Add/Remove rows. */
    static class StructureTable extends AbstractSwingControl {
        private final FeatureDescriptor descriptor;
        private final List<JSONObject> attributes = new ArrayList<>();
        private final List<Structure> rows = new ArrayList<>();
        private final Model model = new Model();
        private final JTable table = new JTable(model);

        StructureTable(String property, String label, FeatureDescriptor descriptor, JSONObject propertySpec) {
            super(property);
            this.descriptor = descriptor;
            Object attrs = propertySpec == null ? null : propertySpec.get("attributes");
            if (attrs instanceof JSONArray) {
                for (Object a : (JSONArray) attrs) {
                    attributes.add((JSONObject) a);
                }
            }
            model.fireTableStructureChanged();
            for (int c = 0; c < attributes.size(); c++) {
                if ("enum".equals(attributes.get(c).get("type"))) {
                    CFEnum[] values = ((EnumProperty) descriptor.structureDefinition(property).getAttributes().get(c)).getValues();
                    table.getColumnModel().getColumn(c).setCellEditor(new DefaultCellEditor(new JComboBox<>(values)));
                }
            }
            JButton add = new JButton("Add");
            JButton remove = new JButton("Remove");
            add.addActionListener(e -> {
                stopEditing();
                Object[] values = new Object[attributes.size()];
                for (int c = 0; c < values.length; c++) {
                    values[c] = descriptor.attributeValue(getPropertyName(), c, attributes.get(c).get("default"));
                }
                rows.add(new DefaultStructure(descriptor.structureDefinition(getPropertyName()), values));
                model.fireTableDataChanged();
                changed();
            });
            remove.addActionListener(e -> {
                stopEditing();
                int[] selected = table.getSelectedRows();
                for (int i = selected.length - 1; i >= 0; i--) {
                    rows.remove(selected[i]);
                }
                model.fireTableDataChanged();
                if (selected.length > 0) {
                    changed();
                }
            });
            JScrollPane scroll = new JScrollPane(table);
            scroll.setPreferredSize(new Dimension(420, 120));
            JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
            buttons.add(add);
            buttons.add(remove);
            JPanel panel = new JPanel(new BorderLayout());
            panel.add(scroll, BorderLayout.CENTER);
            panel.add(buttons, BorderLayout.SOUTH);
            addLayoutComponent(new JLabel(label));
            addLayoutComponent(panel);
        }

        private void stopEditing() {
            if (table.isEditing()) {
                table.getCellEditor().stopCellEditing();
            }
        }

        private String type(int c) {
            Object t = attributes.get(c).get("type");
            return t == null ? "string" : t.toString();
        }

        /** The cell text or value as the attribute's type; old when it does not convert. */
        private Object convert(int c, Object v, Object old) {
            try {
                return v == null ? old : descriptor.attributeValue(getPropertyName(), c, v);
            } catch (IllegalArgumentException e) {
                return old;
            }
        }

        public Object getValue() {
            stopEditing();
            return new ArrayList<>(rows);
        }

        @SuppressWarnings("unchecked")
        protected void showValue(Object value) {
            stopEditing();
            rows.clear();
            if (value instanceof List) {
                rows.addAll((List<Structure>) value);
            }
            model.fireTableDataChanged();
        }

        private class Model extends AbstractTableModel {
            public int getRowCount() {
                return rows.size();
            }

            public int getColumnCount() {
                return attributes.size();
            }

            @Override
            public String getColumnName(int c) {
                return String.valueOf(attributes.get(c).get("name"));
            }

            @Override
            public Class<?> getColumnClass(int c) {
                return "boolean".equals(type(c)) ? Boolean.class : Object.class;
            }

            public Object getValueAt(int r, int c) {
                Object v = rows.get(r).getAttributeValue(c);
                return "boolean".equals(type(c)) ? Boolean.valueOf(String.valueOf(v)) : v;
            }

            @Override
            public boolean isCellEditable(int r, int c) {
                return true;
            }

            @Override
            public void setValueAt(Object v, int r, int c) {
                Object old = rows.get(r).getAttributeValue(c);
                Object value = convert(c, v, old);
                if (value == null ? old == null : value.equals(old)) {
                    return;
                }
                rows.set(r, rows.get(r).changeAttributeValue(c, value));
                fireTableRowsUpdated(r, r);
                changed();
            }
        }
    }
}

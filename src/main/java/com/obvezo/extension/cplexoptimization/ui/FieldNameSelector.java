/*
 * Table cell editor that offers a combo box of one data model's field names in natural ascending
 * order. CPLEXSolverUIPeer installs it on the data field column and calls setDataModel again
 * whenever the selected source changes.
 */
package com.obvezo.extension.cplexoptimization.ui;

import com.obvezo.framework.common.data.DataModel;
import com.obvezo.framework.common.data.Field;
import com.obvezo.framework.common.data.FieldSortDirection;
import com.obvezo.framework.common.data.FieldSortMode;

import java.util.Iterator;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

public class FieldNameSelector extends DefaultCellEditor {

	private static final long serialVersionUID = 2291847369118194635L;

	private JComboBox<String> comboBox;

	public FieldNameSelector(DataModel dataModel) {
		super(new JComboBox<String>(new DefaultComboBoxModel<String>()));
        // getComponent returns the combo box passed to the superclass; it is kept here so
        // setDataModel can swap its model.
        this.comboBox = (JComboBox<String>) this.getComponent();
        this.setDataModel(dataModel);
	}

	public void setDataModel(DataModel dataModel) {

        // A fresh model replaces the old list rather than adding to it, and a null data model
        // leaves the list empty.
        DefaultComboBoxModel<String> model = new DefaultComboBoxModel<String>();
        
        if (dataModel != null) {
        	Iterator<Field> fields = dataModel.fieldIterator(FieldSortMode.natural, FieldSortDirection.ascending, false);
	        while (fields.hasNext()) {
	        	model.addElement(fields.next().getFieldName());
	        }
        }

        this.comboBox.setModel(model);
	}
	
	public JComboBox<String> getComboBox() {
		return comboBox;
	}
}

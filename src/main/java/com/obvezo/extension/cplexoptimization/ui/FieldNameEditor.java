/*
 * Plain text-field cell editor that CPLEXSolverUIPeer installs on the tuple field name columns of
 * both mapping tables.
 */
package com.obvezo.extension.cplexoptimization.ui;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;

public class FieldNameEditor extends DefaultCellEditor {

	private static final long serialVersionUID = 4008902773059987096L;

	public FieldNameEditor() {
		super(new JTextField());
	}
}

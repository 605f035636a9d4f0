// Stand-in for the host's model viewer: a table of rows, each of header and data cells.
package com.spss.modeler.modelviewer.tableoutput;

import java.util.ArrayList;
import java.util.List;

public class Table {
    private final List<Row> rows = new ArrayList<>();

    public Row newRow() {
        Row row = new Row();
        rows.add(row);
        return row;
    }

    public List<Row> getRows() {
        return rows;
    }

    public static class Row {
        private final List<String> cells = new ArrayList<>();
        private final List<Boolean> header = new ArrayList<>();

        public Row addHeader(String text) {
            cells.add(text);
            header.add(true);
            return this;
        }

        public Row addData(String text) {
            cells.add(text);
            header.add(false);
            return this;
        }

        public List<String> getCells() {
            return cells;
        }

        public boolean isHeader(int index) {
            return header.get(index);
        }
    }
}

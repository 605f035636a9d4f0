package com.obvezo.extension.cplexoptimization;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvezo.extension.cplexoptimization.ui.CPLEXSolverUIPeer;
import com.obvezo.extension.cplexoptimization.ui.FieldNameEditor;
import com.obvezo.extension.cplexoptimization.ui.FieldNameSelector;
import com.obvezo.framework.common.core.Structure;
import com.obvezo.framework.common.data.DataModel;
import example.Host;
import java.awt.Component;
import java.awt.Container;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JTable;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The optimization node through the example host: pre-execution and output model, dialog. */
class CPLEXSolverTest {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    /** A node with inputs Products (tag 1: product, 2 Sales-Total) and Plants (tag 2: site, %%). */
    private Host host() {
        Host h = new Host(new PrintStream(out, true));
        h.load("cplex");
        h.node("cplexopt");
        h.input("Products", "products", 1);
        h.field("product", "string", "nominal", "input");
        h.field("2 Sales-Total", "real", "continuous", "input");
        h.input("Plants", "plants", 2);
        h.field("site", "string", "nominal", "input");
        h.field("%%", "integer", "continuous", "input");
        return h;
    }

    @SuppressWarnings("unchecked")
    private static List<String> rows(Object mappings, String... attributes) {
        List<String> rows = new ArrayList<>();
        for (Structure s : (List<Structure>) mappings) {
            StringBuilder row = new StringBuilder();
            for (String a : attributes) row.append(row.length() == 0 ? "" : "|").append(s.getAttributeValue(a));
            rows.add(row.toString());
        }
        return rows;
    }

    private static String fields(DataModel dm) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < dm.getFieldCount(); i++) {
            sb.append(i == 0 ? "" : ",").append(dm.getFieldName(i)).append(':').append(dm.getField(dm.getFieldName(i)).getFieldStorage());
        }
        return sb.toString();
    }

    private static <T> List<T> find(Container root, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) found.add(type.cast(c));
            if (c instanceof Container inner) found.addAll(find(inner, type));
        }
        return found;
    }

    private static List<String> items(JComboBox<?> box) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < box.getItemCount(); i++) items.add(String.valueOf(box.getItemAt(i)));
        return items;
    }

    @Test
    void preExecutionConvertsOldMappingsAndBuildsTheOutputDataModel() throws Exception {
        Host h = host();
        h.set("cplexopt.opl_tuple_set_name", "products");
        h.set("cplexopt.data_input_map", "[[\"name\",\"string\",\"product\"],[\"sales\",\"float\",\"2 Sales-Total\"]]");
        h.set("cplexopt.decision_output_map", "[[\"x\",\"int\",\"Amount\"]]");
        h.run();
        assertEquals(List.of("1|0|products|Products|products|name|string|product", "1|0|products|Products|products|sales|float|2 Sales-Total"),
                rows(h.node.getProperty("cplexopt.md_data_input_map"), "dsTag", "dsIndex", "sourceNode", "connectedNode",
                        "tupleSetName", "tupleField", "tupleFieldType", "dataField"));
        assertEquals("products", h.node.getProperty("cplexopt.output_tuple_set_names"));
        assertEquals("name:string,sales:real,Objective:real,Amount:integer", fields(h.outputDataModel()));
    }

    @Test
    void dialogListsInputsAppliesFieldsKeepsEachInputsRowsAndRefreshesOnInputChange(@TempDir Path dir) throws Exception {
        Host h = host();
        h.openDialog();
        try {
            Container dialog = h.dialog.getDialog();
            JComboBox<?> sources = find(dialog, JComboBox.class).get(0);
            assertEquals(List.of("1_products_Products", "2_plants_Plants"), items(sources));
            assertTrue(find(dialog, AbstractButton.class).stream().anyMatch(b -> "Apply all fields".equals(b.getText())));

            h.press("Apply all fields");
            h.dialog.setControlValue("cplexopt.opl_tuple_set_name", "products");
            h.choose("2_plants_Plants");
            h.press("Apply all fields");
            assertEquals(List.of("site|string|site", "field_1|int|%%"),
                    rows(h.dialog.getControlValue("cplexopt.data_input_map"), "tupleField", "tupleFieldType", "dataField"));
            // data field column offers the chosen input's fields; name columns take free text
            List<JTable> tables = find(dialog, JTable.class);
            FieldNameSelector selector = assertInstanceOf(FieldNameSelector.class, tables.get(0).getColumnModel().getColumn(2).getCellEditor());
            assertEquals(List.of("site", "%%"), items(selector.getComboBox()));
            assertInstanceOf(FieldNameEditor.class, tables.get(0).getColumnModel().getColumn(0).getCellEditor());
            assertInstanceOf(FieldNameEditor.class, tables.get(1).getColumnModel().getColumn(0).getCellEditor());
            assertInstanceOf(FieldNameEditor.class, tables.get(1).getColumnModel().getColumn(2).getCellEditor());

            Path model = Files.writeString(dir.resolve("m.mod"), "tuple t { int a; }\n");
            h.dialog.setControlValue("cplexopt.opl_model_file", model.toString());
            assertEquals("tuple t { int a; }\n", h.dialog.getControlValue("cplexopt.opl_model_text"));

            h.dialog.apply();
            assertEquals(List.of("1|0|products|product", "1|0|products|field_2_Sales_Total", "2|1||site", "2|1||field_1"),
                    rows(h.node.getProperty("cplexopt.md_data_input_map"), "dsTag", "dsIndex", "tupleSetName", "tupleField"));
            h.choose("1_products_Products");
            assertEquals(List.of("product", "field_2_Sales_Total"), rows(h.dialog.getControlValue("cplexopt.data_input_map"), "tupleField"));
            assertEquals("products", h.dialog.getControlValue("cplexopt.opl_tuple_set_name"));

            h.dialog.fireAction("previewTable", null);
            h.dialog.fireAction("helpButton", null);
            assertTrue(out.toString().contains("callback: previewTable") && out.toString().contains("help requested: cplexopt"), out.toString());

            h.input("Extra", "extra", 3);
            h.field("z", "string", "nominal", "input");
            assertEquals(List.of("1_products_Products", "2_plants_Plants", "3_extra_Extra"), items(sources));
        } finally {
            h.dialog.cancel();
        }
    }

    @Test
    void conversionRunsOnceAndNeedsAnInput() throws Exception {
        Host h = new Host(new PrintStream(out, true));
        h.load("cplex");
        h.node("cplexopt");
        h.set("cplexopt.opl_tuple_set_name", "t");
        h.set("cplexopt.data_input_map", "[[\"a\",\"int\",\"a\"]]");
        h.run();
        assertEquals(List.of(), h.node.getProperty("cplexopt.md_data_input_map"));
        h.input("In", "in", 4);
        h.field("a", "integer", "continuous", "input");
        h.run();
        h.run();
        assertEquals(List.of("4|t|a"), rows(h.node.getProperty("cplexopt.md_data_input_map"), "dsTag", "tupleSetName", "tupleField"));
    }

    @Test
    void mappingsFollowTheirInputByTagAndUnknownTagsAreDropped() throws Exception {
        Host h = host();
        h.set("cplexopt.md_data_input_map", "[[2,0,\"plants\",\"Plants\",\"p\",\"site\",\"string\",\"site\"],"
                + "[9,0,\"gone\",\"Gone\",\"g\",\"a\",\"int\",\"a\"],[1,1,\"products\",\"Products\",\"q\",\"b\",\"float\",\"product\"]]");
        h.set("cplexopt.output_tuple_set_names", "p,q");
        h.run();
        assertEquals(List.of("1|0|b", "2|1|site"), rows(h.node.getProperty("cplexopt.md_data_input_map"), "dsTag", "dsIndex", "tupleField"));
        assertEquals("site:string,b:real,Objective:real", fields(h.outputDataModel()));
    }

    @Test
    void preExecutionTrimsNames() throws Exception {
        Host h = host();
        h.set("cplexopt.md_data_input_map", "[[1,0,\"products\",\"Products\",\" a \",\" f \",\"int\",\"product\"]]");
        h.set("cplexopt.decision_output_map", "[[\" x \",\"string\",\" Out \"]]");
        h.set("cplexopt.decision_variable_name", " x ");
        h.set("cplexopt.objective_function_value_fieldname", " Obj ");
        h.set("cplexopt.output_tuple_set_names", " a , b,");
        h.node.setProperty("cplexopt.opl_tuple_set_name", " a ");
        h.run();
        assertEquals(List.of("a|f"), rows(h.node.getProperty("cplexopt.md_data_input_map"), "tupleSetName", "tupleField"));
        assertEquals(List.of("x|Out"), rows(h.node.getProperty("cplexopt.decision_output_map"), "variableName", "dataField"));
        assertEquals("a|x|Obj|a,b", h.node.getProperty("cplexopt.opl_tuple_set_name") + "|" + h.node.getProperty("cplexopt.decision_variable_name")
                + "|" + h.node.getProperty("cplexopt.objective_function_value_fieldname") + "|" + h.node.getProperty("cplexopt.output_tuple_set_names"));
        assertEquals("f:integer,Obj:real,Out:string", fields(h.outputDataModel()));
    }

    @Test
    void applyAllFieldsFixesNamesAndAnEmptyOrUnreadableOplFileChangesNothing(@TempDir Path dir) throws Exception {
        Host h = host();
        h.input("Odd", "odd", 3);
        h.field("ok_1", "real", "continuous", "input");
        h.field("-", "string", "nominal", "input");
        h.field("9", "date", "continuous", "input");
        h.openDialog();
        try {
            h.choose("3_odd_Odd");
            h.press("Apply all fields");
            assertEquals(List.of("ok_1|float", "field_1|string", "field_9|string"),
                    rows(h.dialog.getControlValue("cplexopt.data_input_map"), "tupleField", "tupleFieldType"));
            h.dialog.setControlValue("cplexopt.opl_model_text", "kept");
            h.dialog.setControlValue("cplexopt.opl_model_file", Files.writeString(dir.resolve("e.mod"), " \n").toString());
            assertEquals("kept", h.dialog.getControlValue("cplexopt.opl_model_text"));
            // a file whose reads keep failing (every read of /proc/self/mem at 0 fails) is reported, not retried forever
            assertThrows(IOException.class, () -> assertTimeoutPreemptively(Duration.ofSeconds(5), () -> CPLEXSolverUIPeer.readFile("/proc/self/mem")));
            h.dialog.setControlValue("cplexopt.opl_model_file", "/proc/self/mem");
            assertEquals("kept", h.dialog.getControlValue("cplexopt.opl_model_text"));
        } finally {
            h.dialog.cancel();
        }
    }
}

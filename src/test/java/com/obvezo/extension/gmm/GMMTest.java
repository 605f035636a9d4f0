package com.obvezo.extension.gmm;

import static org.junit.jupiter.api.Assertions.*;

import com.obvezo.core.container.ContainerImpl;
import com.obvezo.framework.common.data.Field;
import com.obvezo.framework.common.extension.ExtensionObjectEvent;
import com.obvezo.framework.ui.swing.component.PrintableProvider;
import com.obvezo.framework.ui.swing.spi.ManagedUIElement;
import com.obvezo.ui.swing.common.FeatureDialog;
import example.Host;
import java.awt.Component;
import java.awt.Container;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import javax.swing.JTable;
import javax.swing.JTextArea;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GMMTest {
    private final Host host = new Host(new PrintStream(OutputStream.nullOutputStream()));

    private String build(String... commands) throws Exception {
        host.load("gmm");
        host.node("gmm");
        for (String c : commands) host.command(c);
        host.run();
        return (String) host.node.getProperty("pythonbuild.build_syntax");
    }

    @Test
    void buildScriptFromRolesPartitionAndParameters() throws Exception {
        String s = build("field a real continuous input", "field b real continuous input",
                "field p string nominal partition 1_Training 2_Testing 3_Validation",
                "set gmm.number_component 3", "set gmm.covariance_type diag");
        assertTrue(s.contains("fit_gmm(input_names=[\"a\",\"b\",], partition_field=('p', ['1_Training', '2_Testing', '3_Validation', ]), "
                + "model_paras={\"covariance_type\" : \"diag\",\"n_components\" : 3,\"tol\" : 0.001,\"max_iter\" : 100,"
                + "\"init_params\" : \"kmeans\",\"warm_start\" : False,}, enable_cluster_lable=False,string_label_prefix=None, messages={\"GMMModel.LABEL\" : \"Gaussian Mixture Model\","), s);
    }

    @Test
    void buildScriptBranches() throws Exception {
        String s = build("field a real continuous both", "field t real continuous target", "field p integer nominal partition 1 2 3",
                "set gmm.enable_random_seed true", "set gmm.random_seed 7", "set gmm.component_lable true", "set gmm.label_prefix c'x");
        assertTrue(s.contains("input_names=[\"a\",], partition_field=('p', [1, 2, 3, ])"), s);
        assertTrue(s.contains("\"random_state\" : 7,") && s.contains("lable=True,string_label_prefix='c\\'x'"), s);
        // another peer's event changes nothing
        host.node.setProperty("pythonbuild.build_syntax", "");
        host.node.fireEvent(ExtensionObjectEvent.EventType.serverPreExecution, new com.obvezo.extension.gmm.common.GMMPeer());
        assertEquals("", host.node.getProperty("pythonbuild.build_syntax"));
        // custom roles: predictors that are inputs; the partition only with gmm.use_partition
        assertTrue(build("set role_use true", "set gmm.predictors t, a, zz").contains("input_names=[\"a\",], partition_field=None"));
        assertTrue(build("set role_use true", "set gmm.use_partition true", "field q string nominal partition x'1 y z")
                .contains("partition_field=('q', ['x\\'1', 'y', 'z', ])"));
    }

    @Test
    void scoreNodeAddsUniqueFieldsAndScript() throws Exception {
        host.load("gmm");
        host.node("gmmmodel");
        host.field("$gmm-cluster", "string", "nominal", "input");
        host.field("$GMM-Cluster_1", "string", "nominal", "input");
        assertEquals(4, host.outputDataModel().getFieldCount());
        Field c = host.outputDataModel().getField("$GMM-Cluster_2"), p = host.outputDataModel().getField("$GMM-Proba");
        assertEquals("string nominal real continuous", c.getFieldStorage() + " " + c.getFieldMeasurement() + " " + p.getFieldStorage() + " " + p.getFieldMeasurement());
        host.run();
        assertTrue(((String) host.node.getProperty("pythonapply.score_syntax"))
                .contains("predict_gmm(field_name_predictor=\"$GMM-Cluster_2\", field_name_proba=\"$GMM-Proba\", messages={\"err_referUndefined.MESSAGE\""));
        assertEquals(false, host.node.getProperty("pythonapply.score_one_by_one"));
    }

    private String view(Path dir, String table, String chart) throws Exception {
        Files.writeString(dir.resolve("gmm_modelinfo_table_1.json"), table.replace('\'', '"'));
        if (chart != null) Files.writeString(dir.resolve("gmm_modelinfo_chart_1.json"), chart.replace('\'', '"'));
        host.load("gmm");
        host.node("gmmmodel");
        host.node.setContainer("Outputs", ContainerImpl.ofFile(dir));
        host.openDialog();
        StringBuilder sb = new StringBuilder();
        ManagedUIElement view = host.dialog.getManagedUIElement("output_display");
        collect((Container) view, sb);
        // the view prints as one page
        Printable printable = ((PrintableProvider) view).getPrintables(0, new PageFormat()).get(0);
        assertEquals(Printable.PAGE_EXISTS, printable.print(new BufferedImage(9, 9, BufferedImage.TYPE_INT_RGB).createGraphics(), new PageFormat(), 0));
        host.dialog.cancel();
        return sb.toString();
    }

    private static void collect(Container c, StringBuilder sb) {
        for (Component child : c.getComponents()) {
            if (child instanceof JTable t) {
                for (int r = 0; r < t.getRowCount(); r++) sb.append(t.getValueAt(r, 0)).append('=').append(t.getValueAt(r, 1)).append(';');
            } else if (child instanceof JTextArea a) {
                sb.append(a.getText().replaceAll(".*data:", " data:"));
            } else if (child instanceof Container inner) {
                collect(inner, sb);
            }
        }
    }

    @Test
    void modelOutputViewShowsSummaryAndSizes(@TempDir Path dir, @TempDir Path other) throws Exception {
        String shown = "Total records=300;Input dimension=2;Number of clusters=3;Partition field=p;Input fields=a, b;"
                + " data:[{value:120,name:'cluster0'},{value:100,name:'cluster1'},{value:80,name:'cluster2'}]}]}";
        assertEquals(shown, view(dir, "{'total': '300', 'n_components': '3', 'partitionField': 'p', 'inputs': '[a, b]'}", "{'0': 120, '1': 100, '2': 80}"));
        // another model's outputs with the same names, opened while this view is open, leave its files alone
        FeatureDialog first = host.openDialog();
        assertEquals("Total records=1;Input dimension=1;Number of clusters=1;Input fields=x; data:[{value:1,name:'cluster0'}]}]}",
                view(other, "{'total': '1', 'n_components': '1', 'inputs': '[x]'}", "{'0': 1}"));
        StringBuilder sb = new StringBuilder();
        collect((Container) first.getManagedPanel("model_output").createManagedUIElement("output_display"), sb);
        first.cancel();
        assertEquals(shown, sb.toString());
    }

    @Test
    void modelOutputViewBranches(@TempDir Path a, @TempDir Path b) throws Exception {
        // no partition field: no partition row; without the chart file the view is empty
        assertEquals("Total records=1;Input dimension=1;Number of clusters=1;Input fields=x; data:[{value:1,name:'cluster0'}]}]}",
                view(a, "{'total': '1', 'n_components': '1', 'partitionField': '', 'inputs': '[x]'}", "{'0': 1}"));
        assertEquals("", view(b, "{'total': '1', 'n_components': '1', 'inputs': '[x]'}", null));
    }
}

/*
 * Tests the ocsvm node's dialog in three areas: how the lines-fields control is filled when its
 * custom switch turns on, where dialog actions are routed, and which HTML files of the Outputs
 * container the model node's panel shows. The host writes its log into a byte buffer that the
 * action test searches for the callbacks it expects. Pages load on another thread, so the output
 * tests poll the editor panes with short sleeps and read their text under the document's read
 * lock.
 */
package com.obvezo.extension.oneclasssvm;

import static org.junit.jupiter.api.Assertions.*;

import com.obvezo.core.container.ContainerImpl;
import com.obvezo.ui.swing.common.FeatureDialog;
import example.Host;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import javax.swing.JEditorPane;
import javax.swing.text.AbstractDocument;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OneClassSVMTest {
    /**
     * Autoflush puts every printed line into the buffer at once, so it can be searched after the
     * dialog closes.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final Host host = new Host(new PrintStream(out, true));

    /**
     * Builds a node with input a, field b whose role is both, and target t. It opens the dialog,
     * runs each control command in order and returns the lines-fields value.
     */
    private Object linesFields(String... controls) throws Exception {
        host.load("ocsvm");
        host.node("ocsvm");
        host.field("a", "real", "continuous", "input");
        host.field("b", "real", "continuous", "both");
        host.field("t", "string", "nominal", "target");
        host.openDialog();
        for (String c : controls) host.command(c);
        return host.dialog.getControlValue("ocsvm.lines_fields");
    }

    @Test
    void customLinesFieldsFilledFromInputs() throws Exception {
        // Turning custom on with nothing set fills the list from the fields used as inputs: the
        // target t is left out, and b, whose role is both, is kept.
        assertEquals(List.of("a", "b"), linesFields("control ocsvm.lines_fields_custom true"));
        host.dialog.cancel();
    }

    @Test
    void linesFieldsBranchesAndActions() throws Exception {
        // With custom role use, the inputs control (t, x) becomes the source, even though x is no
        // field of the data.
        assertEquals(List.of("t", "x"), linesFields("control ocsvm.role_use custom", "control ocsvm.inputs t, x", "control ocsvm.lines_fields_custom true"));
        host.dialog.cancel();
        // A value already set is kept instead of being replaced by the inputs.
        assertEquals(List.of("b"), linesFields("control ocsvm.lines_fields b", "control ocsvm.lines_fields_custom true"));
        host.dialog.cancel();
        // Emptying the list and turning custom off leaves an empty list, not a refilled one.
        assertEquals(List.of(), linesFields("control ocsvm.lines_fields_custom true", "control ocsvm.lines_fields ", "control ocsvm.lines_fields_custom false"));
        // actions go to the action handler
        host.dialog.setControlValue("pasw.annotation_label", "n1");
        host.dialog.fireAction("helpButton", null);
        host.dialog.fireAction("saveNode", null);
        host.answerModal("OK");
        host.dialog.fireAction("previewData", null);
        host.dialog.cancel();
        // The log must show three entries: help naming the node, saveNode with a default name made
        // from the annotation label plus .nod, and previewData with no arguments.
        assertTrue(out.toString().contains("help requested: ocsvm\ncallback: saveNode {default_name=n1.nod}\ncallback: previewData {}"), out.toString());
    }

    /**
     * Writes each named file as a small HTML page holding its own name and points the model node's
     * Outputs container at the folder. It returns the body text of the chart pane and of the
     * model-info pane.
     */
    private String[] areas(Path dir, String... files) throws Exception {
        for (String f : files) Files.writeString(dir.resolve(f), "<html><body>" + f + "</body></html>");
        host.load("ocsvm");
        host.node("ocsvmmodel");
        host.node.setContainer("Outputs", ContainerImpl.ofFile(dir));
        host.openDialog();
        String[] texts = {"buildChartOutputDisplay", "buildModelInfoOutputDisplay"};
        for (int i = 0; i < 2; i++) {
            JEditorPane area = (JEditorPane) host.dialog.getManagedUIElement(texts[i]);
            // Polls up to 50 times at 100 ms, about 5 seconds, while a page is set but its text
            // still lacks the ocsvm_ marker; a pane with no page is read at once.
            for (int wait = 0; wait < 50 && area.getPage() != null && !text(area).contains("ocsvm_"); wait++) Thread.sleep(100);
            // The regex keeps only what lies between the body tags, so an empty pane yields "".
            texts[i] = text(area).replaceAll("(?s).*<body>\\s*|\\s*</body>.*", "");
        }
        host.dialog.cancel();
        return texts;
    }

    /** The area's text, read while the page loader (another thread) is not writing. */
    private static String text(JEditorPane area) {
        AbstractDocument doc = (AbstractDocument) area.getDocument();
        // The read lock stops the loader thread from changing the document while getText walks it.
        doc.readLock();
        try {
            return area.getText();
        } finally {
            doc.readUnlock();
        }
    }

    @Test
    void modelOutputShowsChartAndModelInfo(@TempDir Path dir, @TempDir Path other) throws Exception {
        // The chart pane shows chart_1 even though chart_2 also exists.
        assertArrayEquals(new String[] {"ocsvm_modelinfo_chart_1.html", "ocsvm_modelinfo_text_1.html"},
                areas(dir, "ocsvm_modelinfo_chart_1.html", "ocsvm_modelinfo_chart_2.html", "ocsvm_modelinfo_text_1.html"));
        // another model's outputs with the same names, opened while this panel is open, leave its files alone
        FeatureDialog first = host.openDialog();
        Files.writeString(other.resolve("ocsvm_modelinfo_text_1.html"), "<html><body>ocsvm_other</body></html>");
        assertArrayEquals(new String[] {"", "ocsvm_other"}, areas(other));
        // An element created later by the first dialog's panel must still load the first folder's
        // file, not the same-named file from other.
        JEditorPane area = (JEditorPane) first.getManagedPanel("model_output").createManagedUIElement("buildModelInfoOutputDisplay");
        for (int wait = 0; wait < 50 && !text(area).contains("ocsvm_"); wait++) Thread.sleep(100);
        first.cancel();
        assertTrue(text(area).contains("ocsvm_modelinfo_text_1.html"), text(area));
    }

    @Test
    void modelOutputAreasEmptyWithoutFiles(@TempDir Path dir) throws Exception {
        // A file named ocsvm_chart_1.html, without the modelinfo part, appears in neither pane.
        assertArrayEquals(new String[] {"", ""}, areas(dir, "ocsvm_chart_1.html"));
    }
}

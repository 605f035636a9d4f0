/*
 * Drives the script node's dialog through the Host harness and checks the results in three places:
 * the captured log, files written under a temporary folder, and the dialog's Swing components.
 * Each test calls open, which loads the script extension, gives the node its containers and opens
 * the dialog. It then issues text commands with run, and reads callback and help lines back from
 * the log. Modal dialogs are answered either by host.answerModal or by onModal, whose timer
 * answers on the event thread while the modal blocks the command that opened it. After each test,
 * close cancels any open dialog.
 */
package com.obvezo.extension.script.ui;

import static org.junit.jupiter.api.Assertions.*;

import com.obvezo.core.FrameworkApplicationSupportImpl;
import com.obvezo.core.container.ContainerImpl;
import example.Host;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Consumer;
import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The script dialog's actions, output panels, score script controls and output file chooser. */
class ScriptDialogTest {
    /**
     * Holds everything the Host prints and grows over the whole test, so assertions can match any
     * earlier callback or help line.
     */
    private final ByteArrayOutputStream log = new ByteArrayOutputStream();
    /**
     * Autoflush is on, so each printed line is already in log when an assertion reads it.
     */
    private final Host host = new Host(new PrintStream(log, true));
    @TempDir
    Path dir;

    /**
     * Each named container gets one entry holding "<name> text" in UTF-8. For "HTMLOutput" that
     * entry is report.html, plus a three-byte chart.png used to check that sibling files are
     * written too. Every other container gets f.txt. Containers are set before openDialog, so the
     * panels are built with them present.
     */
    private Host open(String node, String... containers) throws Exception {
        host.load("script");
        host.node(node);
        for (String name : containers) {
            ContainerImpl c = new ContainerImpl();
            c.put(name.equals("HTMLOutput") ? "report.html" : "f.txt", (name + " text").getBytes(StandardCharsets.UTF_8));
            if (name.equals("HTMLOutput")) c.put("chart.png", new byte[] {1, 2, 3});
            host.node.setContainer(name, c);
        }
        host.openDialog();
        return host;
    }

    private void run(String... commands) throws Exception {
        for (String c : commands) host.command(c);
    }

    /**
     * Casts the managed element to JEditorPane, so naming an element of another type throws
     * ClassCastException.
     */
    private String shown(String element) {
        return ((JEditorPane) host.dialog.getManagedUIElement(element)).getText();
    }

    /** Runs the answer on the next modal dialog (on the event thread, while it shows). */
    private static void onModal(Consumer<JDialog> answer) {
        // The timer polls every 50 ms on the event thread rather than waiting directly, because
        // the command that opens a modal does not return until it closes. The timer keeps firing
        // until a showing modal JDialog exists.
        Timer t = new Timer(50, null);
        t.addActionListener(e -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog d && d.isModal() && d.isShowing()) {
                    // Stopping before the answer runs means each onModal call answers one dialog
                    // once, even if the answer throws or leaves the dialog open.
                    t.stop();
                    answer.accept(d);
                    return;
                }
            }
        });
        t.start();
    }

    /**
     * Searches depth first and checks a component before its children, so an outer match wins.
     * With a null text, any instance of type matches. Otherwise only a button or label whose text
     * equals it matches. Returns null when nothing matches.
     */
    private static <T> T find(Container root, Class<T> type, String text) {
        for (Component c : root.getComponents()) {
            if (type.isInstance(c) && (text == null || (c instanceof AbstractButton b && text.equals(b.getText()))
                    || (c instanceof JLabel l && text.equals(l.getText())))) return type.cast(c);
            T inner = c instanceof Container k ? find(k, type, text) : null;
            if (inner != null) return inner;
        }
        return null;
    }

    private static void click(Container root, String text) throws Exception {
        AbstractButton b = find(root, AbstractButton.class, text);
        // Throws NullPointerException when no button has that text. Inside an onModal answer this
        // already runs on the event thread, so doClick is called directly. Elsewhere,
        // invokeAndWait makes the click's effects finish before returning.
        if (SwingUtilities.isEventDispatchThread()) b.doClick(); else SwingUtilities.invokeAndWait(b::doClick);
    }

    private String printScope(String answer) throws Exception {
        onModal(d -> {
            // Wrapped because Consumer cannot throw the checked exceptions click declares. The
            // answer selects "All" first, then presses the given button.
            try { click(d, "All"); click(d, answer); } catch (Exception e) { throw new IllegalStateException(e); }
        });
        run("action printView", "action print modelViewer");
        // reduce keeps the last matching line, so print callbacks from earlier in the test are
        // ignored. Returns "" when there are none.
        return log.toString().lines().filter(l -> l.startsWith("callback: print ")).reduce((a, b) -> b).orElse("");
    }

    @AfterEach
    void close() {
        // Tests that never opened a dialog leave host.dialog null, so it is checked before
        // cancelling.
        if (host.dialog != null) host.dialog.cancel();
    }

    @Test
    void actionsSaveNodePrintExportHelpAndRefreshPanels() throws Exception {
        // Giving all five containers means every export and panel has content.
        open("model", "TextOutput", "ConsoleOutput", "ApplierConsoleOutput", "HTMLOutput", "PMML");
        run("control pasw.annotation_label churn", "action saveNode");
        assertTrue(log.toString().contains("callback: saveNode {default_name=churn.nod}"));
        // OK with "All" gives scope 1, with the model viewer panel as the printable provider.
        assertTrue(printScope("OK").startsWith("callback: print {scope=1, printableProvider=ModelViewerPanel[modelViewer]"));

        // Each chooser path is given just before the export that writes it. helpButton at the end
        // is checked through the "help requested" line.
        run("chooser " + dir.resolve("t.txt"), "action exportText text", "chooser " + dir.resolve("c.txt"),
                "action exportConsole console", "chooser " + dir.resolve("page.html"), "action exportHTML",
                "chooser " + dir.resolve("mv.html"), "action exportModelViewer", "action helpButton");
        assertEquals("TextOutput text", Files.readString(dir.resolve("t.txt")));
        assertEquals("ConsoleOutput text", Files.readString(dir.resolve("c.txt")));
        assertEquals("HTMLOutput text", Files.readString(dir.resolve("page.html")));
        // The HTML export also writes the container's chart.png next to page.html.
        assertTrue(Files.exists(dir.resolve("chart.png")));
        assertTrue(Files.readString(dir.resolve("mv.html")).contains("PMML text"));
        assertTrue(log.toString().contains("help requested: model"));

        // A one-element array lets the lambda hand back the message. Disposing the dialog releases
        // the blocked command.
        String[] message = new String[1];
        Consumer<JDialog> readMessage = d -> {
            message[0] = String.valueOf(find(d, JOptionPane.class, null).getMessage());
            d.dispose();
        };
        onModal(readMessage);
        run("action refreshModel");
        assertEquals("An error occurred while completing the action: refreshModel", message[0]);
        onModal(readMessage);
        run("chooser " + dir.resolve("no/t.txt"), "action exportText text"); // a folder that isn't there
        assertEquals("An error occurred while completing the action: " + dir.resolve("no/t.txt"), message[0]);
        // The child folder makes taken.html a non-empty directory, so the HTML export cannot write
        // a file with that name.
        Files.createDirectories(dir.resolve("taken.html/inside"));
        onModal(readMessage);
        run("chooser " + dir.resolve("taken.html"), "action exportHTML"); // the name is a folder
        assertEquals("An error occurred while completing the action: exportHTML", message[0]);

        ((FrameworkApplicationSupportImpl) host.session.getApplication().getFrameworkApplicationSupport())
                .getApplicationProperties().setProperty("useApplicationFileSystemChoosers", Boolean.FALSE);
        // With the application choosers turned off, a plain JFileChooser appears as a modal. The
        // answer selects jfc.txt and approves it.
        onModal(d -> {
            JFileChooser chooser = find(d, JFileChooser.class, null);
            chooser.setSelectedFile(dir.resolve("jfc.txt").toFile());
            chooser.approveSelection();
        });
        run("action exportText text");
        assertEquals("TextOutput text", Files.readString(dir.resolve("jfc.txt")));

        // Touches Swing state, so it runs on the event thread.
        SwingUtilities.invokeAndWait(() -> find((Container) host.dialog.getDisplayPanel("modelViewer"), JTextArea.class, null).selectAll());
        run("menu");
        // No item carries "(off)" here; compare the same menu with no containers in
        // noLabelAndNothingToExport.
        assertTrue(log.toString().contains("exportText exportConsole exportHTML exportModelViewer exportPMML selectNode helpButton"));

        // The containers are replaced after the dialog is open. "out" shows in pysparkout, and err
        // is checked for visibility once it holds text.
        for (String name : new String[] {"out", "err", "ConsoleOutput", "ApplierConsoleOutput"}) {
            host.node.setContainer(name, ContainerImpl.ofText(name + " refreshed"));
        }
        assertEquals("out refreshed", shown("pysparkout"));
        assertEquals("err refreshed", shown("err"));
        assertEquals("ConsoleOutput refreshed", shown("buildConsoleOutputDisplay"));
        assertEquals("ApplierConsoleOutput refreshed", shown("ApplierConsoleOutput"));
        assertTrue(((JComponent) host.dialog.getManagedUIElement("err")).isVisible());
    }

    @Test
    void outputPanelsShowTheirContainersAndHideEmptyOnes() throws Exception {
        // err is given but out is not, which is what leaves pysparkout hidden further down.
        open("model", "TextOutput", "ConsoleOutput", "HTMLOutput", "PMML", "StatXML", "err", "ApplierConsoleOutput");
        assertEquals("TextOutput text", shown("buildTextOutputDisplay"));
        assertEquals("ConsoleOutput text", shown("buildConsoleOutputDisplay"));
        // The err container's text appears in both the pysparkerr and err panels.
        assertEquals("err text", shown("pysparkerr"));
        assertEquals("err text", shown("err"));
        assertEquals("ApplierConsoleOutput text", shown("ApplierConsoleOutput"));
        // The HTML panel loads a page from a file, and chart.png beside it shows the whole
        // container was written out.
        Path page = Path.of(((JEditorPane) host.dialog.getManagedUIElement("buildHTMLOutputDisplay")).getPage().toURI());
        assertEquals("HTMLOutput text", Files.readString(page));
        assertTrue(Files.exists(page.resolveSibling("chart.png")));
        assertNotNull(host.dialog.getManagedUIElement("buildModelViewerDisplay"));
        // Hidden because no "out" container was given.
        assertFalse(((JComponent) host.dialog.getManagedUIElement("pysparkout")).isVisible());
    }

    @Test
    void scoreControlsStayReadOnlyUntilTheWarningIsAccepted() throws Exception {
        open("model");
        for (String property : new String[] {"scoreScript", "rbuilder.score_syntax"}) {
            JComponent ui = host.dialog.getPropertyControl(property).getUIComponent();
            // The property control itself is the JTextArea. Its UI component is the wrapper that
            // holds the label and the Edit button.
            JTextArea area = (JTextArea) host.dialog.getPropertyControl(property);
            assertNotNull(find(ui, JLabel.class, property.equals("scoreScript") ? "Score script:" : "Score syntax:"));
            assertFalse(area.isEditable());
            // Queued before the click, because the Edit click opens a warning modal that blocks
            // until it is answered.
            host.answerModal("Continue");
            click(ui, "Edit");
            assertTrue(area.isEditable());
            // After acceptance, Edit is disabled, so the warning cannot be shown again.
            assertFalse(find(ui, AbstractButton.class, "Edit").isEnabled());
        }
    }

    @Test
    void outputFileChooserFillsTheNameAndSwapsItsExtension() throws Exception {
        open("output");
        run("control output_type Graph");
        // Changing the type with an empty filename leaves it empty rather than inventing a name.
        assertEquals("", host.dialog.getControlValue("output_filename"), "an empty field stays empty");
        run("chooser " + dir.resolve("result.txt"));
        // The chooser answer is set before Browse opens the chooser.
        click(host.dialog.getDialog(), "Browse...");
        assertEquals(dir.resolve("result.txt").toString(), host.dialog.getControlValue("output_filename"));
        run("control output_type Graph");
        // The extension is replaced, not appended: result.txt becomes result.html, not
        // result.txt.html.
        assertEquals(dir.resolve("result.html").toString(), host.dialog.getControlValue("output_filename"));
        run("control output_type Text");
        assertEquals(dir.resolve("result.txt").toString(), host.dialog.getControlValue("output_filename"));
        run("control text_output_file_type Cou");
        // text_output_file_type "Cou" maps to the .cou extension.
        assertEquals(dir.resolve("result.cou").toString(), host.dialog.getControlValue("output_filename"));
    }

    @Test
    void noLabelAndNothingToExport() throws Exception {
        // No containers and no annotation label.
        open("model");
        run("action saveNode", "menu", "chooser " + dir.resolve("x.html"), "action exportText text",
                "action exportConsole console", "action exportHTML", "action exportModelViewer");
        // An empty label gives an empty default_name.
        assertTrue(log.toString().contains("callback: saveNode {default_name=}"));
        // Without content, every item except exportModelViewer is marked off.
        assertTrue(log.toString().contains("exportText(off) exportConsole(off) exportHTML(off) exportModelViewer exportPMML(off) selectNode(off)"));
        // None of the exports wrote a file, even though a chooser path was given.
        try (var files = Files.list(dir)) {
            assertEquals(0, files.count());
        }
    }

    @Test
    void cancelKeepsTheScopeWritesNothingAndLeavesScoresReadOnly() throws Exception {
        open("model", "TextOutput", "PMML");
        // Cancel keeps scope 3, even though "All" was clicked first.
        assertTrue(printScope("Cancel").startsWith("callback: print {scope=3,"));

        ((FrameworkApplicationSupportImpl) host.session.getApplication().getFrameworkApplicationSupport())
                .getApplicationProperties().setProperty("useApplicationFileSystemChoosers", Boolean.FALSE);
        // Cancelling the plain JFileChooser writes nothing.
        host.answerModal("Cancel");
        run("action exportText text");
        try (var files = Files.list(dir)) {
            assertEquals(0, files.count());
        }

        for (String property : new String[] {"scoreScript", "rbuilder.score_syntax"}) {
            JComponent ui = host.dialog.getPropertyControl(property).getUIComponent();
            // Cancelling the warning keeps the area read-only and leaves Edit enabled, so the
            // warning can be asked again.
            host.answerModal("Cancel");
            click(ui, "Edit");
            assertFalse(((JTextArea) host.dialog.getPropertyControl(property)).isEditable());
            assertTrue(find(ui, AbstractButton.class, "Edit").isEnabled());
        }
    }
}

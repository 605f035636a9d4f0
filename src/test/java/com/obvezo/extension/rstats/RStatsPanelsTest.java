/*
 * Tests the R model node's dialog panels. Each output container feeds its own display, and a
 * missing or empty container hides, drops or blanks the matching element. HTML export copies a
 * container's entries next to a chosen path, and the score syntax control becomes editable only
 * after its warning is accepted. One Host serves each test, any dialog it opened is cancelled
 * after the test, and JUnit fills dir with a fresh temporary folder.
 */
package com.obvezo.extension.rstats;

import static org.junit.jupiter.api.Assertions.*;

import com.obvezo.core.container.ContainerImpl;
import com.obvezo.extension.rstats.ui.swing.ManagedModelOutputPanel;
import example.Host;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JTextArea;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The R model node's output panels and score syntax control. */
class RStatsPanelsTest {
    private final Host host = new Host(new PrintStream(PrintStream.nullOutputStream()));
    @TempDir
    Path dir;

    /**
     * Builds a container with a single UTF-8 encoded entry under the given key.
     */
    private static ContainerImpl text(String key, String text) {
        ContainerImpl c = new ContainerImpl();
        c.put(key, text.getBytes(StandardCharsets.UTF_8));
        return c;
    }

    /**
     * An HTML output container: an index page plus a binary image entry that export has to copy as
     * well.
     */
    private ContainerImpl html() {
        ContainerImpl c = text("index.html", "<html><body>model summary</body></html>");
        c.put("plot.png", new byte[] {1, 2, 3});
        return c;
    }

    /**
     * Loads the rstats extension and makes an rmodel node. Each named container gets content:
     * HTMLOutput gets the HTML container, any other name gets a text file holding the name plus "
     * text". The dialog is opened last, so it sees those containers.
     */
    private Host model(String... containers) {
        host.load("rstats");
        host.node("rmodel");
        for (String name : containers) {
            // This is why the TextOutput display, for example, is expected to read "TextOutput
            // text".
            host.node.setContainer(name, name.equals("HTMLOutput") ? html() : text("f.txt", name + " text"));
        }
        host.openDialog();
        return host;
    }

    private String shown(String element) {
        return ((JEditorPane) host.dialog.getManagedUIElement(element)).getText();
    }

    @AfterEach
    void close() {
        // The export test never opens a dialog, so dialog can be null here.
        if (host.dialog != null) host.dialog.cancel();
    }

    @Test
    void modelNodeShowsItsOutputContainers() {
        model("TextOutput", "ConsoleOutput", "ApplierConsoleOutput", "HTMLOutput", "PMML", "StatXML");
        assertEquals("TextOutput text", shown("buildTextOutputDisplay"));
        assertEquals("ConsoleOutput text", shown("buildConsoleOutputDisplay"));
        assertEquals("ApplierConsoleOutput text", shown("applierConsoleOutputDisplay"));
        JEditorPane htmlArea = (JEditorPane) host.dialog.getManagedUIElement("buildHTMLOutputDisplay");
        // The HTML display loads a page whose path ends in index.html rather than showing the raw
        // text.
        assertTrue(htmlArea.getPage().getPath().endsWith("index.html"));
        assertNotNull(host.dialog.getManagedUIElement("buildModelViewerDisplay"));
    }

    @Test
    void missingContainersHideOrDropTheirElements() {
        model("ConsoleOutput", "PMML");
        assertNull(host.dialog.getManagedUIElement("buildTextOutputDisplay"));
        assertNull(host.dialog.getManagedUIElement("buildModelViewerDisplay"), "needs StatXML too");
        // Without HTMLOutput the pane exists but has no page, without ApplierConsoleOutput its
        // display is hidden, and the score syntax element is not created at all.
        assertNull(((JEditorPane) host.dialog.getManagedUIElement("buildHTMLOutputDisplay")).getPage());
        assertFalse(((JComponent) host.dialog.getManagedUIElement("applierConsoleOutputDisplay")).isVisible());
        assertNull(host.dialog.getManagedPanel("managed_score_syntax_panel").createManagedUIElement("scoreSyntaxDisplay"));

        ManagedModelOutputPanel console = (ManagedModelOutputPanel) host.dialog.getManagedPanel("managed_console_output_panel");
        host.node.setContainer("ConsoleOutput", text("f.txt", "refreshed"));
        // Updating after the container is replaced refreshes the shown text, while an empty
        // container hides the display instead.
        console.updateConsoleOutputControl("ConsoleOutput");
        assertEquals("refreshed", shown("buildConsoleOutputDisplay"));
        host.node.setContainer("ConsoleOutput", new ContainerImpl());
        console.updateConsoleOutputControl("ConsoleOutput");
        assertFalse(((JComponent) host.dialog.getManagedUIElement("buildConsoleOutputDisplay")).isVisible());
    }

    @Test
    void exportToHtmlWritesThePageAndItsFilesNextToTheChosenPath() throws Exception {
        Path target = dir.resolve("report.html");
        // On success, the .html entry is written to the target path and the other entries, here
        // plot.png, are written beside it in the same folder.
        assertTrue(ManagedModelOutputPanel.exportToHTML(html(), target.toString()));
        assertEquals("<html><body>model summary</body></html>", Files.readString(target));
        assertTrue(Files.exists(dir.resolve("plot.png")));
        // Export returns false in three cases: no entry ends in .html, an entry name climbs out of
        // the folder (and no file then appears in the parent), or the target name is an existing
        // folder.
        assertFalse(ManagedModelOutputPanel.exportToHTML(text("notes.txt", "x"), target.toString()), "no .html entry");
        assertFalse(ManagedModelOutputPanel.exportToHTML(text("../up.html", "x"), target.toString()), "outside the folder");
        assertFalse(Files.exists(dir.getParent().resolve("up.html")));
        // A nested folder is created so that taken.html exists as a non-empty folder.
        Files.createDirectories(dir.resolve("taken.html/inside"));
        assertFalse(ManagedModelOutputPanel.exportToHTML(html(), dir.resolve("taken.html").toString()), "the name is a folder");
    }

    @Test
    void scoreSyntaxIsReadOnlyUntilTheWarningIsAccepted() throws Exception {
        model();
        JTextArea control = (JTextArea) host.dialog.getPropertyControl("rbuilder.score_syntax");
        // The score syntax text area starts read-only.
        assertFalse(control.isEditable());
        host.answerModal("Cancel");
        // Pressing editScoreSyntax after a Cancel answer leaves it read-only; after a Continue
        // answer it becomes editable.
        host.press("editScoreSyntax");
        assertFalse(control.isEditable());
        host.answerModal("Continue");
        host.press("editScoreSyntax");
        assertTrue(control.isEditable());
    }
}

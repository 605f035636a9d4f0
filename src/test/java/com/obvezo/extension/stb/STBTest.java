/*
 * Checks the derive_stb node: how its output fields come from the input fields and the chosen
 * density names, and how its dialog's density choosers, density dialog and actions behave. node()
 * builds a node with the input fields user and lat and two individual densities, then runs extra
 * commands. names() reads back the output field names. openDialog records the property name of
 * each value change, so tests can check which chooser changed and how often. Modal answers are
 * queued with host.answerModal before the press that opens the modal.
 */
package com.obvezo.extension.stb;

import static org.junit.jupiter.api.Assertions.*;

import com.obvezo.extension.stb.ui.peer.GeohashDensityChooser;
import com.obvezo.extension.stb.ui.swing.DefineSTBDensityDialog;
import com.obvezo.extension.stb.util.DefaultExtensionPeer;
import com.obvezo.framework.common.data.DataModel;
import com.obvezo.framework.common.data.Field;
import com.obvezo.ui.common.control.ControlEvent;
import com.obvezo.ui.common.control.ControlListener;
import example.Host;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.Test;

class STBTest {
    /**
     * Property names of the two density lists. IND is shown as a table and HANG as a list.
     */
    private static final String IND = "derive_stb.individual_geohash_densities", HANG = "derive_stb.hangouts_geohash_densities";
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final Host host = new Host(new PrintStream(out, true));
    /**
     * Filled in event order, so assertions compare both the count and the order of changes.
     */
    private final List<String> changes = new ArrayList<>();

    private void run(String... commands) throws Exception {
        for (String c : commands) host.command(c);
    }

    private void node(String... commands) throws Exception {
        run("extension stb", "node derive_stb", "field user string nominal input", "field lat real continuous input",
                "set " + IND + " STB_GH5_DAY,STB_GH7_1HOUR");
        run(commands);
    }

    private List<String> names() {
        DataModel dm = host.outputDataModel();
        List<String> names = new ArrayList<>();
        // Keeps field order, which the tests rely on: inputs first, derived density fields after.
        for (int i = 0; i < dm.getFieldCount(); i++) names.add(dm.getFieldName(i));
        return names;
    }

    private void openDialog() {
        host.openDialog();
        // Only value changes are recorded; selection changes are ignored.
        host.dialog.addAllControlListener(new ControlListener() {
            public void controlValueChanged(ControlEvent e) {
                changes.add(e.getPropertyName());
            }

            public void controlSelectionChanged(ControlEvent e) {
            }
        });
    }

    /** Presses a chooser button and answers the density dialog it opens. */
    private void press(String button, String... answer) throws Exception {
        // answer[0] is the button that closes the density dialog and the rest are the choices made
        // in it. An empty answer throws ArrayIndexOutOfBoundsException.
        host.answerModal(answer[0], List.of(answer).subList(1, answer.length).toArray(new String[0]));
        host.press(button);
    }

    private JTable table() {
        // Only the individual chooser is cast to a JTable; the hangouts chooser shows a JList.
        return (JTable) ((GeohashDensityChooser) host.dialog.getPropertyControl(IND)).getLabeledComponent();
    }

    /**
     * Pre-order walk, so boxes are added in tree order and index 1 is the second combo box in the
     * dialog.
     */
    private static void combos(Container root, List<JComboBox<?>> found) {
        for (Component c : root.getComponents()) {
            if (c instanceof JComboBox<?> box) found.add(box);
            if (c instanceof Container inner) combos(inner, found);
        }
    }

    @Test
    void individualRecordsKeepInputFieldsAndAddDensityFields() throws Exception {
        node("set derive_stb.fieldname_extension _x");
        // The default extension type appends: STB_GH5_DAY plus _x gives STB_GH5_DAY_x.
        assertEquals(List.of("user", "lat", "STB_GH5_DAY_x", "STB_GH7_1HOUR_x"), names());
        Field f = host.outputDataModel().getField("STB_GH5_DAY_x");
        // Each derived density field is a string with discrete measurement and input role.
        assertEquals("string discrete input", f.getFieldStorage() + " " + f.getFieldMeasurement() + " " + f.getFieldRole());
        DefaultExtensionPeer peer = (DefaultExtensionPeer) host.extension.getExtensionPeer();
        assertSame(host.extension, peer.getExtension());
        assertSame(host.session.getApplication(), peer.getApplication());
    }

    @Test
    void prefixEmptyExtensionHangoutsAndNoInput() throws Exception {
        node("set derive_stb.fieldname_extension _x", "set derive_stb.fieldname_extension_type Prefix");
        // Prefix puts the extension first: _xSTB_GH5_DAY.
        assertEquals(List.of("user", "lat", "_xSTB_GH5_DAY", "_xSTB_GH7_1HOUR"), names());
        // The trailing space sets an empty extension, which leaves the names bare.
        run("set derive_stb.fieldname_extension ");
        assertEquals(List.of("user", "lat", "STB_GH5_DAY", "STB_GH7_1HOUR"), names());
        run("set derive_stb.fieldname_extension _x", "set derive_stb.stbmode Hangouts", "set derive_stb.id_field user",
                "set " + HANG + " STB_GH6_12HOURS");
        // In Hangouts mode only the id field and the hangout densities remain; lat and the
        // individual densities drop out.
        assertEquals(List.of("user", "STB_GH6_12HOURS"), names());
        run("set derive_stb.id_field id");
        // An id field that is not among the inputs leaves only the density field.
        assertEquals(List.of("STB_GH6_12HOURS"), names());
        Host empty = new Host(new PrintStream(out, true));
        empty.load("stb");
        empty.node("derive_stb");
        // A fresh node with no fields and no densities has an empty output.
        assertEquals(0, empty.outputDataModel().getFieldCount());
    }

    @Test
    void densityChoosersAddAndDefineThroughTheDensityDialog() throws Exception {
        run("extension stb", "node derive_stb", "field user string nominal input");
        openDialog();
        // Level GH10 with interval Month gives STB_GH10_MONTH.
        press("add_geohash_density", "OK", "GH10", "Month");
        // OK with no choices defines the hangouts list as STB_GH1_DAY.
        press("define_geohash_density", "OK");
        assertEquals(List.of("STB_GH10_MONTH"), host.dialog.getControlValue(IND));
        assertEquals(List.of("STB_GH1_DAY"), host.dialog.getControlValue(HANG));
        // One change per chooser, in the order they were pressed.
        assertEquals(List.of(IND, HANG), changes);
        assertEquals("Density", table().getColumnName(0));
        assertTrue(((GeohashDensityChooser) host.dialog.getPropertyControl(HANG)).getLabeledComponent() instanceof JList);
        List<Integer> intervals = new ArrayList<>();
        // Each press left a density dialog owned by the main dialog. The second combo box in the
        // first has 23 items and in the second has 20.
        for (Window w : host.dialog.getDialog().getOwnedWindows()) {
            List<JComboBox<?>> found = new ArrayList<>();
            combos((DefineSTBDensityDialog) w, found);
            intervals.add(found.get(1).getItemCount());
        }
        assertEquals(List.of(23, 20), intervals);
        // Apply pushes the values to the node, so the output gains STB_GH10_MONTH after user.
        run("apply");
        assertEquals(List.of("user", "STB_GH10_MONTH"), names());
        host.dialog.cancel();
    }

    @Test
    void existingEditDeleteCancelDefineAndHelp() throws Exception {
        node();
        openDialog();
        press("add_geohash_density", "OK", "Geohash level 8", "Year");
        // STB_GH5_DAY is already listed, so the second add does not repeat it and records no
        // change. The list stays sorted.
        press("add_geohash_density", "OK", "Geohash level 5", "Day");
        assertEquals(List.of("STB_GH5_DAY", "STB_GH7_1HOUR", "STB_GH8_YEAR"), host.dialog.getControlValue(IND));
        assertEquals(0, table().getSelectedRow());
        SwingUtilities.invokeAndWait(() -> table().setRowSelectionInterval(1, 1));
        // Editing row 1 changes only the level, so STB_GH7_1HOUR becomes STB_GH6_1HOUR.
        press("edit_geohash_density", "OK", "Geohash level 6");
        // Cancel discards the choices and leaves the list as it was.
        press("add_geohash_density", "Cancel", "Geohash level 3", "Ever");
        assertEquals(List.of("STB_GH5_DAY", "STB_GH6_1HOUR", "STB_GH8_YEAR"), host.dialog.getControlValue(IND));
        // Selects rows 0 and 2 so one delete removes both.
        SwingUtilities.invokeAndWait(() -> {
            table().setRowSelectionInterval(0, 0);
            table().addRowSelectionInterval(2, 2);
        });
        host.press("delete_geohash_density");
        assertEquals(List.of("STB_GH6_1HOUR"), host.dialog.getControlValue(IND));
        press("define_geohash_density", "OK", "GH9", "12 hours");
        // The second define changes only the level, so the interval carries over from
        // STB_GH9_12HOURS.
        press("define_geohash_density", "OK", "GH12");
        // Queued before the Cancel that press queues, so the density dialog's help is invoked
        // first; the log check below matches it.
        host.answerModal("Help");
        press("define_geohash_density", "Cancel");
        assertEquals(List.of("STB_GH12_12HOURS"), host.dialog.getControlValue(HANG));
        // Three IND changes come from the add, the edit and the delete; two HANG changes come from
        // the two defines that were OK'd.
        assertEquals(List.of(IND, IND, IND, HANG, HANG), changes);
        assertTrue(out.toString().matches("(?s).*help: invoke_native_help \\S*spacetime_density\n.*"), out.toString());
        run("apply");
        // Apply stores the dialog values as the node's properties.
        assertEquals(List.of("STB_GH6_1HOUR"), host.node.getProperty(IND));
        assertEquals(List.of("STB_GH12_12HOURS"), host.node.getProperty(HANG));
        host.dialog.cancel();
    }

    @Test
    void actionsGoThroughTheActionHandler() throws Exception {
        // The label is set and then cleared, so both saveNode default names are exercised. "modal
        // OK" is queued ahead of refresh.
        node("dialog", "control pasw.annotation_label churn", "action saveNode", "control pasw.annotation_label ", "action saveNode",
                "action previewTable", "action saveToProject", "action helpButton", "modal OK", "action refresh", "cancel");
        // Checked as one contiguous block, so the order of the callbacks matters as well as their
        // presence.
        assertTrue(out.toString().contains("callback: saveNode {default_name=churn.nod}\ncallback: saveNode {default_name=}\n"
                + "callback: previewTable {}\ncallback: saveToProject {}\nhelp requested: derive_stb\ncallback: refresh {}"), out.toString());
    }
}

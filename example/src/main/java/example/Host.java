/*
 * Runs a text script against one extension node, doing the host's part and printing what each step
 * produces. main reads the file line by line, skips blank and '#' lines, echoes each remaining
 * line and passes it to command, which dispatches to the methods below. Those methods share the
 * session, the current extension, node, dialog, inputs and generated features, so commands depend
 * on order: extension before node, node before set, run or dialog, a run that generates before
 * next, and dialog before the dialog commands. A command that fails is reported and the script
 * goes on.
 */
package example;

import com.obvezo.aeintegration.framework.AnalyticServer;
import com.obvezo.aeintegration.framework.DefaultAslExecutionContext;
import com.obvezo.aeintegration.framework.DefaultAslGenerationContext;
import com.obvezo.aeintegration.framework.spi.AslGenerationProvider;
import com.obvezo.core.container.ContainerImpl;
import com.obvezo.core.datamodel.DataModelImpl;
import com.obvezo.core.datamodel.InputsImpl;
import com.obvezo.core.extension.feature.FeatureImpl;
import com.obvezo.core.extension.manager.ExtensionDescriptor;
import com.obvezo.core.session.SessionImpl;
import com.obvezo.framework.common.core.Diagnostic;
import com.obvezo.framework.common.data.DataModel;
import com.obvezo.framework.common.extension.data.FieldBase;
import com.obvezo.framework.common.data.MeasurementType;
import com.obvezo.framework.common.data.RoleType;
import com.obvezo.framework.common.data.StorageType;
import com.obvezo.framework.common.data.ValidValueType;
import com.obvezo.framework.common.extension.ExtensionObjectEvent;
import com.obvezo.framework.common.extension.Feature;
import com.obvezo.ui.swing.common.FeatureDialog;
import com.obvezo.utilities.CFDataModelProvider;
import com.spss.ae.aslhelpers.AslFunction;
import com.spss.ae.aslhelpers.AslProgram;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The example host: loads an extension and a node from its spec, then runs the commands of a
 * file (see README), doing the host's part and printing what each step gives.
 */
public class Host {
    public final SessionImpl session = new SessionImpl();
    public final PrintStream out;
    public ExtensionDescriptor extension;
    public FeatureImpl node;
    public FeatureDialog dialog;
    /**
     * One InputsImpl is shared by every node made here; node, next and inputChanged hand it over
     * again so each node sees the current fields.
     */
    public InputsImpl inputs = new InputsImpl();
    public List<Feature> generated = new ArrayList<>();
    public List<Diagnostic> diagnostics = new ArrayList<>();
    /**
     * The data model that field adds to; it is null until an input command or the first field
     * creates one.
     */
    private DataModelImpl input;
    /**
     * A daemon timer, so pending modal answers never keep the JVM alive on their own.
     */
    private final Timer modalTimer = new Timer(true);
    /**
     * modalAsked counts answerModal calls and modalAnswered counts dialogs answered; only the task
     * whose turn equals modalAnswered may act, which keeps answers in the order they were asked
     * for.
     */
    private int modalAsked, modalAnswered;

    public Host(PrintStream out) {
        this.out = out;
        session.setOut(out);
    }

    public ExtensionDescriptor load(String extensionId) {
        return extension = ExtensionDescriptor.load(extensionId, session);
    }

    public FeatureImpl node(String nodeId) {
        node = new FeatureImpl(extension.getNode(nodeId), session);
        node.setInputs(inputs);
        return node;
    }

    /** Starts another input (the optimization node has several). */
    public void input(String label, String sourceLabel, Integer tag) {
        input = new DataModelImpl();
        inputs.add(input, label, sourceLabel, tag);
    }

    public void field(String name, String storage, String measure, String role, String... partitionValues) {
        // A field given before any input command gets a default input labelled "input" from
        // "source" with tag 0.
        if (input == null) {
            input("input", "source", 0);
        }
        FieldBase field = new FieldBase();
        field.setFieldName(name);
        // The storage, measure and role texts must be exact enum constant names; any other text
        // throws IllegalArgumentException, which main reports as a failed command.
        field.setStorageType(StorageType.valueOf(storage));
        field.setMeasurementType(MeasurementType.valueOf(measure));
        field.setRoleType(RoleType.valueOf(role));
        // Partition values are matched by position: the first is training, the second testing and
        // the third validation, and any further values are ignored.
        ValidValueType[] types = {ValidValueType.partitionTraining, ValidValueType.partitionTesting, ValidValueType.partitionValidation};
        for (int i = 0; i < partitionValues.length && i < types.length; i++) {
            field.setValidValue(types[i], partitionValues[i]);
        }
        input.addField(field);
        // Only after the field is added are the node and any open dialog told, so both see the new
        // field.
        inputChanged();
    }

    private void inputChanged() {
        if (node != null) {
            node.setInputs(inputs);
        }
        if (dialog != null) {
            dialog.inputDataModelChanged();
        }
    }

    public void set(String property, String text) {
        // The text is converted by the node's descriptor for that property before it is set, so a
        // node must be loaded first.
        node.setProperty(property, node.getFeatureDescriptor().toValue(property, text));
    }

    public DataModel outputDataModel() {
        return node.getOutputDataModel();
    }

    /**
     * Runs the node: the pre-execution event, then for ASL nodes the generation, the server
     * stand-in and the post-execution step.
     */
    public boolean run() throws Exception {
        // The snapshot is taken before the event so that changes made by the event handler or the
        // ASL steps are printed afterwards; values are compared as String.valueOf text, so a
        // property missing before counts as "null".
        Map<String, Object> before = snapshot(node);
        node.fireEvent(ExtensionObjectEvent.EventType.serverPreExecution, node.getExtensionObjectPeer());
        // Each run starts with empty diagnostics and generated lists, after the pre-execution
        // event has fired.
        diagnostics = new ArrayList<>();
        generated = new ArrayList<>();
        boolean ok = true;
        // A peer that is not an AslGenerationProvider skips generation, and ok stays true.
        if (node.getExtensionObjectPeer() instanceof AslGenerationProvider provider) {
            ok = runAsl(provider);
        }
        for (Map.Entry<String, Object> e : snapshot(node).entrySet()) {
            if (!String.valueOf(e.getValue()).equals(String.valueOf(before.get(e.getKey())))) {
                out.println("property " + e.getKey() + " = " + e.getValue());
            }
        }
        return ok;
    }

    private boolean runAsl(AslGenerationProvider provider) throws Exception {
        // When generation is refused, the method returns before preAslGeneration and before the
        // server is used.
        if (!provider.canGenerateAsl()) {
            out.println("canGenerateAsl: false");
            return false;
        }
        AnalyticServer server = session.getAnalyticServer();
        DefaultAslGenerationContext generation = new DefaultAslGenerationContext(server, inputs.getDataModel());
        AslProgram program = new AslProgram();
        provider.preAslGeneration(generation, diagnostics);
        List<AslFunction> upstream = new ArrayList<>();
        // The "data:source" upstream function is added only when the input has fields; with no
        // fields generateAsl receives an empty list.
        if (inputs.getDataModel().getFieldCount() > 0) {
            upstream.add(program.createAslFunction("data:source", null, null, null, null));
        }
        provider.generateAsl(program, upstream, generation, diagnostics);
        // Diagnostics from both preAslGeneration and generateAsl are printed in order, and the
        // first ERROR stops the run before the program reaches the server; diagnostics after it
        // are not printed.
        for (Diagnostic d : diagnostics) {
            out.println("diagnostic " + d.getSeverity() + ": " + d.getLocalizedMessage());
            if (d.getSeverity() == Diagnostic.Severity.ERROR) {
                return false;
            }
        }
        out.println("ASL: " + program);
        server.run(program);
        // The spec's "generates" entry names a node id in the same extension; at most one
        // generated feature is made from it and passed to postAslExecution.
        Object generates = node.getFeatureDescriptor().getSpec().get("generates");
        if (generates != null) {
            generated.add(new FeatureImpl(extension.getNode(generates.toString()), session));
        }
        provider.postAslExecution(new DefaultAslExecutionContext(server, generated), diagnostics);
        printContainers("node " + node.getExtensionObjectID(), node);
        for (Feature f : generated) {
            printContainers("generated " + f.getExtensionObjectID(), (FeatureImpl) f);
        }
        return true;
    }

    private void printContainers(String title, FeatureImpl feature) {
        for (String name : feature.getContainerNames()) {
            out.println(title + " container " + name + ": " + ((ContainerImpl) feature.getContainer(name)).getText().trim());
        }
    }

    private static Map<String, Object> snapshot(FeatureImpl feature) {
        Map<String, Object> values = new HashMap<>();
        for (String name : feature.getProperties().propertyNames()) {
            values.put(name, feature.getProperty(name));
        }
        return values;
    }

    /** Makes the next generated node the current one (build, then apply). */
    public FeatureImpl next() {
        // Takes the first generated feature, so run must have produced one, otherwise get throws;
        // generated is not changed, so repeated next calls return the same feature.
        node = (FeatureImpl) generated.get(0);
        node.setInputs(inputs);
        return node;
    }

    public FeatureDialog openDialog() {
        dialog = new FeatureDialog(node, session);
        dialog.open();
        return dialog;
    }

    /**
     * Presses the button with the given text in the next modal dialog that opens, after choosing
     * the given items in its combo boxes (in order); a modal dialog would otherwise wait for a user.
     * Answers are given in the order they were asked (one timer), e.g. Help, then OK in one dialog.
     */
    public void answerModal(String button, String... comboItems) {
        // The turn is read before the increment, so the first call gets turn 0 and is answered
        // first.
        int turn = modalAsked++;
        // The task polls every 100 ms, starting after 100 ms, until it finds its dialog; it then
        // cancels itself.
        modalTimer.schedule(new TimerTask() {
            public void run() {
                for (Window w : Window.getWindows()) {
                    // Any showing modal JDialog qualifies, and the first one in Window.getWindows
                    // order is taken; a task whose turn has not come does nothing and retries.
                    if (turn == modalAnswered && w instanceof JDialog d && d.isModal() && d.isShowing()) {
                        cancel();
                        modalAnswered++;
                        // modalAnswered is raised on the timer thread before the press, so the
                        // next task may act on the same dialog while it is still open, for example
                        // pressing Help and then OK.
                        SwingUtilities.invokeLater(() -> press(d, button, comboItems));
                        return;
                    }
                }
            }
        }, 100, 100);
    }

    /** Presses the button with the given text or action command in the node's dialog, as a user would. */
    public void press(String button) throws Exception {
        // invokeAndWait runs the press on the event thread and blocks until the click has been
        // handled.
        SwingUtilities.invokeAndWait(() -> press(dialog.getDialog(), button, new String[0]));
    }

    /** Chooses the item in the first combo box of the node's dialog that lists it, as a user would. */
    public void choose(String item) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            List<Component> all = new ArrayList<>();
            collect(dialog.getDialog(), all);
            for (Component c : all) {
                // Only the first combo box that lists the item is changed; if none lists it,
                // nothing happens.
                if (c instanceof JComboBox<?> box && select(box, item)) {
                    return;
                }
            }
        });
    }

    private static boolean select(JComboBox<?> box, String item) {
        for (int i = 0; i < box.getItemCount(); i++) {
            // Items are compared by their String.valueOf text.
            if (String.valueOf(box.getItemAt(i)).equals(item)) {
                box.setSelectedIndex(i);
                return true;
            }
        }
        return false;
    }

    private static void press(Container root, String button, String[] comboItems) {
        List<Component> all = new ArrayList<>();
        collect(root, all);
        int combo = 0;
        for (Component c : all) {
            // Combo items go to the combo boxes in depth-first order, one each; an item that a box
            // does not list leaves that box unchanged but is still used up.
            if (c instanceof JComboBox<?> box && combo < comboItems.length) {
                select(box, comboItems[combo++]);
            }
        }
        for (Component c : all) {
            // The first button whose text or action command matches is clicked; if none matches,
            // nothing is pressed.
            if (c instanceof AbstractButton b && (button.equals(b.getText()) || button.equals(b.getActionCommand()))) {
                b.doClick();
                return;
            }
        }
    }

    /**
     * Collects every descendant in depth-first preorder, which sets the combo and button order
     * used above.
     */
    private static void collect(Container root, List<Component> all) {
        for (Component c : root.getComponents()) {
            all.add(c);
            if (c instanceof Container inner) {
                collect(inner, all);
            }
        }
    }

    /** Runs one command line of a command file. */
    public void command(String line) throws Exception {
        // The split is limited to 3 parts so that value keeps its inner spaces, while rest is
        // everything after the first space; "set title Hello world" gives words[1] "title", value
        // "Hello world" and rest "title Hello world".
        String[] words = line.trim().split("\\s+", 3);
        String rest = line.trim().indexOf(' ') < 0 ? "" : line.trim().substring(line.trim().indexOf(' ') + 1).trim();
        String value = words.length > 2 ? words[2] : "";
        switch (words[0]) {
            case "extension" -> out.println("extension " + load(rest).getId());
            case "node" -> out.println("node " + node(rest).getExtensionObjectID());
            case "input" -> {
                String[] a = rest.split("\\s+");
                input(a[0], a[1], Integer.valueOf(a[2]));
            }
            case "field" -> {
                String[] a = rest.split("\\s+");
                field(a[0], a[1], a[2], a[3], Arrays.copyOfRange(a, 4, a.length));
            }
            // A literal backslash-n in the value becomes a newline, so multi-line values fit on
            // one script line.
            case "set" -> set(words[1], value.replace("\\n", "\n"));
            case "setfile" -> set(words[1], Files.readString(Path.of(value)));
            case "container" -> node.setContainer(words[1], ContainerImpl.ofFile(Path.of(value)));
            case "mode" -> session.setExecutionMode(rest);
            case "chooser" -> session.setChooserPath(rest);
            case "python" -> session.setPythonExecutable(rest);
            // Only the exact text "on" turns the embedded server on; any other text turns it off.
            case "embedded" -> session.setEmbeddedServer(rest.equals("on"));
            case "print" -> out.println(rest + " = " + node.getProperty(rest));
            case "datamodel" -> {
                DataModel dm = outputDataModel();
                out.println("output data model: " + dm.getFieldCount() + " fields");
                out.println(CFDataModelProvider.getDataModelXML(dm));
            }
            case "run" -> run();
            case "next" -> out.println("node " + next().getExtensionObjectID());
            case "dialog" -> openDialog();
            case "control" -> dialog.setControlValue(words[1], node.getFeatureDescriptor().toValue(words[1], value.replace("\\n", "\n")));
            // An empty value is passed as null.
            case "action" -> dialog.fireAction(words[1], value.isEmpty() ? null : value);
            case "menu" -> dialog.openMenu();
            case "modal" -> {
                String[] a = rest.split("\\s+");
                answerModal(a[0], Arrays.copyOfRange(a, 1, a.length));
            }
            case "press" -> press(rest);
            case "choose" -> choose(rest);
            case "apply" -> dialog.apply();
            case "ok" -> dialog.ok();
            case "cancel" -> dialog.cancel();
            case "png" -> dialog.savePng(Path.of(rest));
            // Unknown commands are printed rather than thrown.
            default -> out.println("unknown command: " + words[0]);
        }
    }

    public static void main(String[] args) throws Exception {
        Host host = new Host(System.out);
        // args[0] must name the script file.
        for (String line : Files.readAllLines(Path.of(args[0]))) {
            if (!line.isBlank() && !line.trim().startsWith("#")) {
                host.out.println("> " + line.trim());
                try {
                    host.command(line);
                } catch (Exception e) {
                    host.out.println("failed: " + e);
                }
            }
        }
        // The explicit exit ends the program even while Swing windows or the event thread would
        // keep it running.
        System.exit(0);
    }
}

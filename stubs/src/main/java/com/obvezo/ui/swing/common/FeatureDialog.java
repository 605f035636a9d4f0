// Stand-in for the host's Swing API: the node dialog, built from the node spec's "dialog" and run against its UI peer.
package com.obvezo.ui.swing.common;

import com.obvezo.core.extension.feature.FeatureDescriptor;
import com.obvezo.core.extension.feature.FeatureImpl;
import com.obvezo.core.extension.manager.ExtensionDescriptor;
import com.obvezo.core.property.DefaultProperties;
import com.obvezo.core.session.SessionImpl;
import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.data.DataModel;
import com.obvezo.framework.common.extension.ExtensionObject;
import com.obvezo.framework.ui.common.SystemPanelType;
import com.obvezo.framework.ui.common.UICallbackRequest;
import com.obvezo.framework.ui.common.UIElement;
import com.obvezo.framework.ui.swing.ExtensionObjectSwingUI;
import com.obvezo.framework.ui.swing.ManagedPanelContext;
import com.obvezo.framework.ui.swing.PropertyControlContext;
import com.obvezo.framework.ui.swing.SwingResourceProvider;
import com.obvezo.framework.ui.swing.SwingUIEvent;
import com.obvezo.framework.ui.swing.component.DisplayPanel;
import com.obvezo.framework.ui.swing.spi.AdvancedPropertyControl;
import com.obvezo.framework.ui.swing.spi.ExtensionObjectSwingUIPeer;
import com.obvezo.framework.ui.swing.spi.ManagedPanel;
import com.obvezo.framework.ui.swing.spi.ManagedUIElement;
import com.obvezo.framework.ui.swing.spi.PropertyControl;
import com.obvezo.ui.common.control.Control;
import com.obvezo.ui.common.control.ControlEvent;
import com.obvezo.ui.common.control.ControlListener;
import com.obvezo.ui.common.control.ControlManager;
import com.obvezo.ui.swing.common.actions.ActionDescriptor;
import com.obvezo.ui.swing.common.actions.ExtensionAction;
import com.obvezo.ui.swing.control.AbstractSwingControl;
import com.obvezo.ui.swing.control.CFAnnotationsPanel;
import com.obvezo.ui.swing.control.ModelViewerPanel;
import com.obvezo.ui.swing.control.SwingControls;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * One node's dialog. Spec "dialog": "controls" (extension PropertyControls by "class", built-in ones by
 * "kind", optional "enabledWhen"), "panels" (managed panels and their element ids), "elements" (plain
 * containers), "displayPanels" (model viewer panels); spec "actions" (ids, or {"id", "component"}) form
 * the tool menu. Properties without a control keep the values the UI sets until apply.
 */
public class FeatureDialog implements SwingFeatureUI, PropertyControlContext, ManagedPanelContext, ControlManager {
    /** Actions the host itself carries out; other callbacks answer null. */
    private static final Set<String> HOST_ACTIONS = new LinkedHashSet<>(Arrays.asList("saveNode", "storeNode",
            "save", "store", "saveAs", "print", "printPreview", "previewTable", "saveToProject", "selectNode"));
    private static final String ANNOTATION_LABEL = "pasw.annotation_label";
    private static final String ANNOTATION_TEXT = "pasw.annotation";

    /** How the dialog reads, shows and enables the value of one property. */
    private interface Binding {
        Object get();

        void set(Object value);

        void setEnabled(boolean enabled);
    }

    private final FeatureImpl feature;
    private final SessionImpl session;
    private final FeatureDescriptor descriptor;
    private final SwingResourceProvider resources;
    private final Map<String, Binding> bindings = new LinkedHashMap<>();
    private final Map<String, Object> pending = new LinkedHashMap<>();
    private final Map<String, PropertyControl> propertyControls = new LinkedHashMap<>();
    private final Map<String, AbstractSwingControl> swingControls = new LinkedHashMap<>();
    private final Map<String, UIElement> uiElements = new LinkedHashMap<>();
    private final Map<String, ManagedPanel> managedPanels = new LinkedHashMap<>();
    private final Map<String, ManagedUIElement> managedElements = new LinkedHashMap<>();
    private final Map<String, DisplayPanel> displayPanels = new LinkedHashMap<>();
    private final List<ControlListener> controlListeners = new ArrayList<>();
    private final List<Runnable> conditions = new ArrayList<>();
    private CFAnnotationsPanel annotations;
    private ToolMenu menu;
    private JDialog dialog;
    private ExtensionObjectSwingUIPeer uiPeer;
    private boolean ready;
    private String quiet;

    public FeatureDialog(FeatureImpl feature, SessionImpl session) {
        this.feature = feature;
        this.session = session;
        this.descriptor = feature.getFeatureDescriptor();
        this.resources = new BundleSwingResourceProvider(descriptor.getExtension().newResourceProvider(session), session);
    }

    // ---------------------------------------------------------------- host side

    /** Builds the dialog, starts the UI peer, sends refresh and shows the (non-modal) window. */
    public void open() {
        onEdt(() -> {
            build();
            Object peerClass = descriptor.getSpec().get("uiPeer");
            if (peerClass != null) {
                uiPeer = (ExtensionObjectSwingUIPeer) ExtensionDescriptor.newInstance(peerClass.toString());
                uiPeer.initSwingUI(this, feature.getProperties(), null);
            }
            ready = true;
            evaluateConditions();
            send(SwingUIEvent.EventType.refresh, null);
            dialog.pack();
            dialog.setLocationByPlatform(true);
            dialog.setVisible(true);
        });
    }

    public JDialog getDialog() {
        return dialog;
    }

    /** As a user action in the dialog: the UI peer's handleAction with the current control values. */
    public void fireAction(String actionId, String componentId) {
        onEdt(() -> {
            if (uiPeer != null) {
                uiPeer.handleAction(actionId, componentId, getControlValues());
            }
        });
    }

    /** As opening the tool menu: sends menuSelected with a MenuEvent whose source is the ToolMenu, then prints the items. */
    public void openMenu() {
        onEdt(() -> {
            send(SwingUIEvent.EventType.menuSelected, new MenuEvent(menu));
            StringBuilder items = new StringBuilder("menu:");
            for (int i = 0; i < menu.getItemCount(); i++) {
                JMenuItem item = menu.getItem(i);
                items.append(' ').append(((ExtensionAction) item.getAction()).getActionDescriptor().getID())
                        .append(item.isEnabled() ? "" : "(off)");
            }
            session.getOut().println(items);
        });
    }

    /** Writes the changed control values to the node and sends apply. */
    public void apply() {
        onEdt(() -> {
            writeValues();
            send(SwingUIEvent.EventType.apply, null);
            writeValues();
            for (Map.Entry<String, Binding> e : bindings.entrySet()) {
                Object value = feature.getProperty(e.getKey());
                if (value != null && !Objects.equals(value, e.getValue().get())) {
                    showQuietly(e.getKey(), e.getValue(), value);
                }
            }
        });
    }

    public void ok() {
        apply();
        cancel();
    }

    /** Closes the dialog without writing anything. */
    public void cancel() {
        onEdt(() -> {
            if (dialog == null || !dialog.isDisplayable()) {
                return;
            }
            dialog.dispose();
            if (uiPeer != null) {
                uiPeer.disposeSwingUI();
            }
            managedPanels.values().forEach(ManagedPanel::disposeManagedPanel);
            propertyControls.values().forEach(PropertyControl::disposeControl);
        });
    }

    /** The node's input changed: tells the controls, then sends inputDataModelChanged. */
    public void inputDataModelChanged() {
        onEdt(() -> {
            DataModel input = inputDataModel();
            propertyControls.values().forEach(c -> c.dataModelUpdated(input));
            swingControls.values().forEach(c -> c.dataModelUpdated(input));
            send(SwingUIEvent.EventType.inputDataModelChanged, input);
        });
    }

    /** Paints the dialog (menu bar and content) into a PNG file. */
    public void savePng(Path file) {
        onEdt(() -> {
            JComponent root = dialog.getRootPane();
            if (root.getWidth() <= 0 || root.getHeight() <= 0) {
                dialog.pack();
            }
            root.validate();
            BufferedImage image = new BufferedImage(root.getWidth(), root.getHeight(), BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            try {
                root.printAll(g);
            } finally {
                g.dispose();
            }
            try {
                if (file.toAbsolutePath().getParent() != null) {
                    Files.createDirectories(file.toAbsolutePath().getParent());
                }
                ImageIO.write(image, "png", file.toFile());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
    }

    // ---------------------------------------------------------------- ExtensionObjectSwingUI

    @Override
    public SwingResourceProvider getSwingResourceProvider() {
        return resources;
    }

    @Override
    public ExtensionObject getExtensionObject() {
        return feature;
    }

    @Override
    public UICallbackRequest newUICallbackRequest(String actionName, Properties properties) {
        UICallbackRequest request = new UICallbackRequest(actionName);
        if (properties != null) {
            request.setProperties(properties);
        }
        return request;
    }

    /** Prints the request to the session's out; non-null for the actions the host carries out itself. */
    @Override
    public Object invokeUICallback(UICallbackRequest request) {
        StringBuilder text = new StringBuilder("{");
        for (String name : request.propertyNames()) {
            Object value = request.getProperty(name);
            if (value instanceof Component) {
                String componentName = ((Component) value).getName();
                value = value.getClass().getSimpleName() + (componentName == null ? "" : "[" + componentName + "]");
            }
            text.append(text.length() > 1 ? ", " : "").append(name).append('=').append(value);
        }
        session.getOut().println("callback: " + request.getActionName() + " " + text.append('}'));
        return HOST_ACTIONS.contains(request.getActionName()) ? Boolean.TRUE : null;
    }

    @Override
    public Component getRootComponent() {
        return dialog;
    }

    @Override
    public Object getControlValue(String propertyName) {
        Binding binding = bindings.get(propertyName);
        if (binding != null) {
            return binding.get();
        }
        return pending.containsKey(propertyName) ? pending.get(propertyName) : feature.getProperty(propertyName);
    }

    /** Shows the value in the property's control (or keeps it until apply) and reports it as a change. */
    @Override
    public void setControlValue(String propertyName, Object value) {
        onEdt(() -> {
            Binding binding = bindings.get(propertyName);
            if (binding != null) {
                showQuietly(propertyName, binding, value);
            } else {
                pending.put(propertyName, value);
            }
            controlChanged(propertyName);
        });
    }

    @Override
    public Properties getControlValues() {
        DefaultProperties values = new DefaultProperties();
        for (String name : valueNames()) {
            values.setProperty(name, getControlValue(name));
        }
        return values;
    }

    @Override
    public DisplayPanel getDisplayPanel(String id) {
        return displayPanels.get(id);
    }

    @Override
    public DisplayPanel getSystemDisplayPanel(SystemPanelType type) {
        return type == SystemPanelType.annotation ? annotations : null;
    }

    @Override
    public ManagedUIElement getManagedUIElement(String id) {
        return managedElements.get(id);
    }

    @Override
    public ManagedPanel getManagedPanel(String id) {
        return managedPanels.get(id);
    }

    @Override
    public PropertyControl getPropertyControl(String propertyName) {
        return propertyControls.get(propertyName);
    }

    @Override
    public ControlManager getControlManager() {
        return this;
    }

    // ---------------------------------------------------------------- contexts and ControlManager

    @Override
    public ExtensionObjectSwingUI getExtensionObjectUI() {
        return this;
    }

    @Override
    public void notifyControlValueChanged(String propertyName) {
        if (!Objects.equals(propertyName, quiet)) {
            controlChanged(propertyName);
        }
    }

    @Override
    public Iterator<String> getUIElementIDs() {
        return new ArrayList<>(uiElements.keySet()).iterator();
    }

    @Override
    public UIElement getUIElement(String id) {
        return uiElements.get(id);
    }

    @Override
    public Control getControl(String propertyName) {
        return swingControls.get(propertyName);
    }

    @Override
    public void addAllControlListener(ControlListener listener) {
        controlListeners.add(listener);
    }

    // ---------------------------------------------------------------- building

    private void build() {
        JSONObject spec = descriptor.getSpec();
        JSONObject dialogSpec = spec.get("dialog") instanceof JSONObject ? (JSONObject) spec.get("dialog") : new JSONObject();
        DataModel input = inputDataModel();

        JPanel form = new JPanel(new GridBagLayout());
        form.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
        int row = 0;
        for (Object o : array(dialogSpec, "controls")) {
            JSONObject c = (JSONObject) o;
            row = addControl(form, row, c, input);
        }
        for (Object o : array(dialogSpec, "elements")) {
            String id = o.toString();
            ElementPanel panel = new ElementPanel(id);
            panel.setBorder(BorderFactory.createTitledBorder(label(id)));
            uiElements.put(id, panel);
            form.add(panel, gbc(0, row++, 2, GridBagConstraints.HORIZONTAL, 1));
        }

        JTabbedPane tabs = new JTabbedPane();
        JPanel settings = new JPanel(new BorderLayout());
        settings.add(form, BorderLayout.NORTH);
        if (form.getComponentCount() > 0) {
            tabs.addTab(label("Settings"), new JScrollPane(settings));
        }
        for (Object o : array(dialogSpec, "panels")) {
            addManagedPanel(tabs, (JSONObject) o);
        }
        for (Object o : array(dialogSpec, "displayPanels")) {
            String id = o.toString();
            ModelViewerPanel panel = new ModelViewerPanel(id, feature);
            displayPanels.put(id, panel);
            uiElements.put(id, panel);
            tabs.addTab(label(id), panel);
        }
        annotations = new CFAnnotationsPanel(string(feature.getProperty(ANNOTATION_LABEL)),
                string(feature.getProperty(ANNOTATION_TEXT)));
        bindAnnotations();
        tabs.addTab(label("Annotations"), annotations);

        menu = new ToolMenu(label("Tools"));
        for (Object o : array(spec, "actions")) {
            String id = o instanceof JSONObject ? String.valueOf(((JSONObject) o).get("id")) : o.toString();
            Object component = o instanceof JSONObject ? ((JSONObject) o).get("component") : null;
            String componentId = component == null ? null : component.toString();
            menu.add(new JMenuItem(new ExtensionAction(new ActionDescriptor(id, label(id)), () -> fireAction(id, componentId))));
        }
        menu.addMenuListener(new MenuListener() {
            public void menuSelected(MenuEvent e) {
                send(SwingUIEvent.EventType.menuSelected, e);
            }

            public void menuDeselected(MenuEvent e) {
            }

            public void menuCanceled(MenuEvent e) {
            }
        });
        JMenuBar bar = new JMenuBar();
        bar.add(menu);

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton ok = new JButton("OK");
        JButton applyButton = new JButton("Apply");
        JButton cancelButton = new JButton("Cancel");
        ok.addActionListener(e -> ok());
        applyButton.addActionListener(e -> apply());
        cancelButton.addActionListener(e -> cancel());
        buttons.add(ok);
        buttons.add(applyButton);
        buttons.add(cancelButton);

        dialog = new JDialog((java.awt.Frame) null, label(descriptor.getId()), false);
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                cancel();
            }
        });
        dialog.setJMenuBar(bar);
        dialog.getContentPane().add(tabs, BorderLayout.CENTER);
        dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
    }

    private int addControl(JPanel form, int row, JSONObject c, DataModel input) {
        String property = (String) c.get("property");
        Object initial = feature.getProperty(property);
        Binding binding;
        List<JComponent> parts = new ArrayList<>();
        if (c.get("class") != null) {
            PropertyControl control = (PropertyControl) ExtensionDescriptor.newInstance(c.get("class").toString());
            control.initControl(property, feature.getProperties(), this);
            propertyControls.put(property, control);
            binding = new Binding() {
                public Object get() {
                    return control.getControlValue();
                }

                public void set(Object value) {
                    control.setControlValue(value);
                }

                public void setEnabled(boolean enabled) {
                    control.setControlEnabled(enabled);
                }
            };
            String text = resources.getLabel(property);
            if (text != null) {
                JLabel label = new JLabel(text);
                if (control instanceof AdvancedPropertyControl) {
                    label.setLabelFor(((AdvancedPropertyControl) control).getLabeledComponent());
                }
                parts.add(label);
            }
            parts.add(control.getUIComponent());
            if (initial != null) {
                showQuietly(property, binding, initial);
            }
            control.dataModelUpdated(input);
        } else {
            String kind = c.get("kind") == null ? "text" : c.get("kind").toString();
            AbstractSwingControl control = SwingControls.create(kind, property, label(property), descriptor,
                    descriptor.propertySpec(property));
            control.setValue(initial);
            control.setChangeListener(() -> controlChanged(property));
            control.dataModelUpdated(input);
            swingControls.put(property, control);
            binding = new Binding() {
                public Object get() {
                    return control.getValue();
                }

                public void set(Object value) {
                    control.setValue(value);
                }

                public void setEnabled(boolean enabled) {
                    control.setEnabled(enabled);
                }
            };
            for (int i = 0; i < control.getLayoutComponentCount(); i++) {
                parts.add(control.getLayoutComponentAt(i));
            }
        }
        bindings.put(property, binding);
        if (c.get("enabledWhen") instanceof JSONObject) {
            JSONObject when = (JSONObject) c.get("enabledWhen");
            conditions.add(() -> binding.setEnabled(condition(when)));
        }
        if (parts.size() == 2) {
            form.add(parts.get(0), gbc(0, row, 1, GridBagConstraints.NONE, 0));
            form.add(parts.get(1), gbc(1, row, 1, GridBagConstraints.HORIZONTAL, 1));
        } else {
            form.add(parts.get(parts.size() - 1), gbc(0, row, 2, GridBagConstraints.HORIZONTAL, 1));
        }
        return row + 1;
    }

    private void addManagedPanel(JTabbedPane tabs, JSONObject p) {
        String id = (String) p.get("id");
        ManagedPanel panel = (ManagedPanel) ExtensionDescriptor.newInstance(p.get("class").toString());
        panel.initManagedPanel(id, feature.getProperties(), this);
        managedPanels.put(id, panel);
        JPanel page = new JPanel();
        page.setLayout(new BoxLayout(page, BoxLayout.Y_AXIS));
        for (Object e : array(p, "elements")) {
            String elementId = e.toString();
            ManagedUIElement element = panel.createManagedUIElement(elementId);
            if (element != null) {
                element.initUIElement(elementId, resources);
                managedElements.put(elementId, element);
                uiElements.put(elementId, element);
                page.add(element.getLayoutComponent());
            }
        }
        if (page.getComponentCount() > 0) {
            tabs.addTab(label(id), page);
        }
    }

    private void bindAnnotations() {
        bindings.putIfAbsent(ANNOTATION_LABEL, new Binding() {
            public Object get() {
                return annotations.getAnnotationLabel();
            }

            public void set(Object value) {
                annotations.setAnnotationLabel(string(value));
            }

            public void setEnabled(boolean enabled) {
            }
        });
        bindings.putIfAbsent(ANNOTATION_TEXT, new Binding() {
            public Object get() {
                return annotations.getAnnotationText();
            }

            public void set(Object value) {
                annotations.setAnnotationText(string(value));
            }

            public void setEnabled(boolean enabled) {
            }
        });
    }

    // ---------------------------------------------------------------- values and events

    /** A control changed (user edit or setControlValue): conditions, the UI peer, then control listeners. */
    private void controlChanged(String propertyName) {
        if (!ready) {
            return;
        }
        evaluateConditions();
        send(SwingUIEvent.EventType.controlValueChanged, propertyName);
        ControlEvent event = new ControlEvent(propertyName);
        for (ControlListener l : new ArrayList<>(controlListeners)) {
            l.controlValueChanged(event);
        }
    }

    private void send(SwingUIEvent.EventType type, Object data) {
        if (uiPeer != null) {
            uiPeer.onSwingUIEvent(new SwingUIEvent(type, data));
        }
    }

    private void showQuietly(String propertyName, Binding binding, Object value) {
        String before = quiet;
        quiet = propertyName;
        try {
            binding.set(value);
        } finally {
            quiet = before;
        }
    }

    private void evaluateConditions() {
        conditions.forEach(Runnable::run);
    }

    /** "enabledWhen": the static method called with the named property's control value (and null). */
    private boolean condition(JSONObject when) {
        Object value = getControlValue((String) when.get("property"));
        try {
            Class<?> type = Class.forName(when.get("class").toString());
            for (Method m : type.getMethods()) {
                if (m.getName().equals(when.get("method")) && Modifier.isStatic(m.getModifiers())) {
                    Object[] args = m.getParameterCount() == 2 ? new Object[] {value, null} : new Object[] {value};
                    return Boolean.TRUE.equals(m.invoke(null, args));
                }
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            return false;
        }
        return false;
    }

    private Set<String> valueNames() {
        Set<String> names = new LinkedHashSet<>(feature.getProperties().propertyNames());
        names.addAll(bindings.keySet());
        names.addAll(pending.keySet());
        return names;
    }

    /** Writes every value that differs from the node's (a list as a copy). */
    private void writeValues() {
        List<String> names = new ArrayList<>(bindings.keySet());
        names.addAll(pending.keySet());
        for (String name : names) {
            Object value = getControlValue(name);
            Object old = feature.getProperty(name);
            if (Objects.equals(old, value) || (old == null && "".equals(value))) {
                continue;
            }
            feature.setProperty(name, value instanceof List ? new ArrayList<>((List<?>) value) : value);
        }
        pending.clear();
    }

    private DataModel inputDataModel() {
        return feature.getInputDataModelProvider() == null ? null : feature.getInputDataModelProvider().getDataModel();
    }

    // ---------------------------------------------------------------- helpers

    private String label(String key) {
        String text = resources.getLabel(key);
        return text != null ? text : key;
    }

    private static String string(Object value) {
        return value == null ? "" : value.toString();
    }

    private static JSONArray array(JSONObject spec, String key) {
        return spec.get(key) instanceof JSONArray ? (JSONArray) spec.get(key) : new JSONArray();
    }

    private static GridBagConstraints gbc(int x, int y, int width, int fill, double weightx) {
        return new GridBagConstraints(x, y, width, 1, weightx, 0, GridBagConstraints.NORTHWEST, fill,
                new Insets(3, 3, 3, 3), 0, 0);
    }

    /** Runs on the event dispatch thread and passes its exceptions on. */
    private static void onEdt(Runnable r) {
        if (SwingUtilities.isEventDispatchThread()) {
            r.run();
            return;
        }
        try {
            SwingUtilities.invokeAndWait(r);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new IllegalStateException(cause);
        }
    }

    /** A plain container the UI peer fills (spec "elements"). */
    private static class ElementPanel extends JPanel implements UIElement {
        ElementPanel(String id) {
            super(new FlowLayout(FlowLayout.LEFT));
            setName(id);
        }
    }
}

/*
 * Tests the script extension's nodes (import, process, build, model, output, export) for Python
 * and R. It checks how each node gets its output data model, which syntax and data models it keeps
 * in its cache properties, what module and config it sends when the host runs it, and which errors
 * stop a run. Most tests load the extension through node(), add the fields age and name once,
 * create the node and drive it with host command strings. The host's log is captured so tests can
 * search the printed run request and count interactor requests. After noServer any new data model
 * request fails, so a call that still succeeds proves the answer came from the cache.
 */
package com.obvezo.extension.script.peer;

import static org.junit.jupiter.api.Assertions.*;

import com.obvezo.aeintegration.core.AslGeneratorException;
import com.obvezo.aeintegration.framework.ASPathRelative;
import com.obvezo.aeintegration.framework.AslGenerationContext;
import com.obvezo.core.FrameworkApplicationSupportImpl;
import com.obvezo.core.container.ContainerImpl;
import com.obvezo.framework.common.container.Container;
import com.obvezo.framework.common.core.Diagnostic;
import com.obvezo.framework.common.data.DataModel;
import com.obvezo.framework.common.extension.Feature;
import com.obvezo.framework.common.extension.interaction.Interactor;
import com.obvezo.framework.common.extension.interaction.InteractorEvent;
import com.obvezo.framework.common.extension.spi.PaswDataModelException;
import com.obvezo.utilities.interaction.InteractorImpl;
import example.Host;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

/** The 001 script nodes as the example host joins them, then their error paths. */
class ScriptPeersTest {
    /**
     * Autoflush makes the run output and the interactor request lines readable at once.
     */
    private final ByteArrayOutputStream log = new ByteArrayOutputStream();
    private final Host host = new Host(new PrintStream(log, true));

    /**
     * The two input fields are added only while the data model is empty, so a second node in the
     * same test keeps the existing inputs plus any fields added since.
     */
    private Host node(String id, String... commands) throws Exception {
        host.load("script");
        if (host.inputs.getDataModel().getFieldCount() == 0) {
            host.command("field age integer continuous input");
            host.command("field name string nominal input");
        }
        host.node(id);
        for (String c : commands) host.command(c);
        return host;
    }

    /** Runs and returns what the host printed. */
    private String run() throws Exception {
        // Clearing first makes the result hold only this run's output.
        log.reset();
        host.run();
        return log.toString();
    }

    private int fields() { return host.outputDataModel().getFieldCount(); }

    private Object p(String name) { return host.node.getProperty(name); }

    private String text(String container) { return ((ContainerImpl) host.node.getContainer(container)).getText(); }

    /**
     * Counts the requests sent to the named interactor since the log was last cleared by run().
     */
    private int requests(String interactor) { return log.toString().split("interactor " + interactor + ": request", -1).length - 1; }

    /** From here on a data model request fails: no embedded server and no analytic server at the remote port. */
    private void noServer() {
        host.session.setEmbeddedServer(false);
        ((FrameworkApplicationSupportImpl) host.session.getApplication().getFrameworkApplicationSupport())
                .getApplicationProperties().setProperty("analytic_server.port", "1");
    }

    @Test
    void importPython() throws Exception {
        // With the embedded server off, the first request goes through the remote client.
        node("import", "embedded off", "set syntax df = spark.read.csv(\"a.csv\")");
        assertEquals(2, fields()); // through the remote client
        // After an answer, the syntax is kept in syntaxCache and the output model XML in
        // output_datamodel.
        assertEquals("df = spark.read.csv(\"a.csv\")", p("syntaxCache"));
        assertTrue(p("output_datamodel").toString().contains("name=\"age\""));
        noServer();
        assertEquals(2, fields()); // cached: no new request
        String out = run();
        // The run request names module pyspark:read with computeDataModelOnly false, carries the
        // script with its quotes escaped, and sends stdout and stderr each to messages and to the
        // out or err container.
        assertTrue(out.contains("\"module\":\"pyspark:read\",\"config\":{\"computeDataModelOnly\":false,\"script\":\"df = spark.read.csv(\\\"a.csv\\\")\","
                + "\"stderrDestinations\":[\"messages\",\"container:err\"],\"stdoutDestinations\":[\"messages\",\"container:out\"]}"), out);
        assertTrue(text("out").startsWith("module: pyspark:read") && text("err").isEmpty());
        host.command("set syntax df = spark.read.csv(\"b.csv\")");
        // The new syntax no longer matches syntaxCache, so a request is needed, and with no server
        // it fails.
        assertThrows(PaswDataModelException.class, this::fields);
    }

    @Test
    void importR() throws Exception {
        // With scriptType R, the import node uses the rinteractor properties instead of the Python
        // ones.
        node("import", "set scriptType R", "set rinteractor.syntax d <- read.csv(\"a.csv\")");
        assertEquals(2, fields());
        assertEquals(2, fields());
        // Two calls but one request: the second call is served from the cache.
        assertEquals(1, requests("rinteractor"));
        assertEquals("d <- read.csv(\"a.csv\")", p("rinteractor.syntaxCache"));
        assertThrows(AslGeneratorException.class, host::run);
    }

    @Test
    void processPython() throws Exception {
        node("process", "set pysparkSyntax df = df.filter(df.age > 18)");
        assertEquals(2, fields());
        assertEquals("df = df.filter(df.age > 18)", p("pysparkSyntaxCache"));
        // The process node also stores its input model, so an input change is detected as well as
        // a syntax change.
        assertTrue(p("inputDataModelCache").toString().contains("name=\"name\"") && !p("outputDataModelCache").toString().isEmpty());
        assertTrue(run().contains("\"module\":\"pyspark:process\""));
        noServer();
        assertEquals(2, fields()); // same syntax and input: cached
        host.command("field city string nominal input");
        assertThrows(PaswDataModelException.class, this::fields); // an input change asks again
    }

    @Test
    void processR() throws Exception {
        node("process", "set scriptType R", "set rprocess.syntax d$adult <- d$age > 18");
        assertEquals(2, fields());
        assertEquals(2, fields());
        host.command("field city string nominal input");
        assertEquals(3, fields());
        // Three calls make two requests, because the added city field forced the second one.
        assertEquals(2, requests("rinteractor"));
        assertEquals("d$adult <- d$age > 18", p("rinteractor.syntaxCache"));
        assertTrue(p("rinteractor.input_datamodel").toString().contains("name=\"city\""));
        host.command("mode ASL");
        // In ASL mode the R process runs as module r:script.
        assertTrue(run().contains("\"module\":\"r:script\""));
    }

    @Test
    void buildThenApplyPython() throws Exception {
        node("build", "set buildScript model = KMeans(k=3).fit(df)");
        String out = run();
        assertTrue(out.contains("\"module\":\"pyspark:buildmodel\""), out);
        // The build run declares out, err and model as output containers.
        assertTrue(out.contains("\"outputContainers\":[{\"name\":\"out\"") && out.contains("{\"name\":\"err\"") && out.contains("{\"name\":\"model\""));
        host.next();
        // Once next has been called, the model container holds the build script and out begins
        // with the module name.
        assertEquals("model = KMeans(k=3).fit(df)", text("model"));
        assertTrue(text("out").startsWith("module: pyspark:buildmodel"));
        host.command("set scoreScript df = model.transform(df)");
        assertEquals(2, fields());
        assertEquals("df = model.transform(df)", p("pysparkSyntaxCache"));
        out = run();
        // The apply run sends the model container as an input container, and the out text shows
        // that it was received.
        assertTrue(out.contains("\"module\":\"pyspark:applymodel\"") && out.contains("\"inputContainers\":[{\"name\":\"model\""), out);
        assertTrue(text("out").contains("input container model") && text("err").isEmpty(), text("err")); // uploaded
        node("build", "set scriptType R");
        // A build node with R script type cannot generate ASL.
        assertFalse(((ScriptExtensionBuilderPeer) host.node.getExtensionObjectPeer()).canGenerateAsl());
    }

    @Test
    void applyR() throws Exception {
        node("model", "set scriptType R", "set rbuilder.score_syntax d$p <- predict(m, d)");
        // The R model node scores with rbuilder.score_syntax against the RModel container set
        // here.
        host.node.setContainer("RModel", ContainerImpl.ofText("m <- lm(age ~ name, d)"));
        assertEquals(2, fields());
        assertEquals(2, fields());
        host.command("field city string nominal input");
        assertEquals(3, fields());
        assertEquals(2, requests("rinteractor"));
        assertEquals("d$p <- predict(m, d)", p("rinteractor.syntaxCache"));
        ScriptExtensionModelPeer peer = (ScriptExtensionModelPeer) host.node.getExtensionObjectPeer();
        List<Container> uploaded = new ArrayList<>();
        // The test context numbers each temp path by the uploads made so far (/t/0 first), records
        // every uploaded container, and gives the host's input model.
        AslGenerationContext context = new AslGenerationContext() {
            public ASPathRelative createTempRelativePath() { return new ASPathRelative("/t/" + uploaded.size()); }
            public void uploadContainer(Container c, ASPathRelative path) { uploaded.add(c); }
            public DataModel getInputDataModel() { return host.inputs.getDataModel(); }
        };
        peer.preAslGeneration(context, new ArrayList<>());
        assertTrue(uploaded.isEmpty()); // not in ASL mode
        host.command("mode ASL");
        peer.preAslGeneration(context, new ArrayList<>());
        // In ASL mode preAslGeneration uploads exactly one container, RModel.
        assertEquals(List.of(host.node.getContainer("RModel")), uploaded);
        assertTrue(run().contains("\"module\":\"r:script\""));
    }

    @Test
    void outputPropertiesAndRun() throws Exception {
        node("output", "set scriptType Python", "set syntax print(df.describe())", "set output_type Graph");
        // A Python graph output uses file type HTML, container HTMLOutput and container type html.
        assertEquals(List.of("HTML", "HTMLOutput", "html"), List.of(p("output_file_type").toString(), p("output_container_id"), p("output_container_type")));
        host.command("set text_output_file_type Cou");
        // A text file type set while the output type is Graph still lands in output_file_type.
        assertEquals("Cou", p("output_file_type").toString());
        host.command("set output_type Text");
        // Switching to Text keeps Cou and moves Python's output to container out with type txt.
        assertEquals(List.of("Cou", "out", "txt"), List.of(p("output_file_type").toString(), p("output_container_id"), p("output_container_type")));
        host.command("set output_mode File"); // File mode re-applies the type
        host.command("set scriptType R");
        // For R, the same text output goes to container TextOutput instead of out.
        assertEquals("TextOutput", p("output_container_id"));
        host.command("set scriptType Python");
        run();
        assertEquals(1, host.generated.size());
        // The run generates one node whose out and err containers are the same objects as the
        // source node's.
        assertSame(host.node.getContainer("out"), host.generated.get(0).getContainer("out"));
        assertSame(host.node.getContainer("err"), host.generated.get(0).getContainer("err"));
    }

    @Test
    void exportPython() throws Exception {
        node("export", "set pysparkSyntax df.write.parquet(\"o.parquet\")");
        assertTrue(run().contains("\"script\":\"df.write.parquet(\\\"o.parquet\\\")\""));
        assertTrue(text("out").contains("o.parquet"));
    }

    @Test
    void configCheckBeforePythonRuns() throws Exception {
        node("export", "set pysparkSyntax x", "python /no/such/python3");
        ScriptExtensionObjectPeer peer = (ScriptExtensionObjectPeer) host.node.getExtensionObjectPeer();
        peer.onInteractorEvent(new InteractorEvent() { // a reply that can't be decoded
            public byte[] getMessage() { return null; }
            public Interactor getInteractor() { return null; }
        });
        // A reply whose message cannot be read is caught, and the resulting NullPointerException
        // is kept in errorMessage instead of being thrown.
        assertTrue(peer.errorMessage.contains("NullPointerException"), peer.errorMessage);
        assertFalse(host.run());
        // The failed run leaves exactly one diagnostic, an error naming the missing executable.
        assertEquals(1, host.diagnostics.size());
        assertEquals(Diagnostic.Severity.ERROR, host.diagnostics.get(0).getSeverity());
        assertEquals("The Python executable /no/such/python3 was not found. Check the Python settings.", host.diagnostics.get(0).getLocalizedMessage());
        host.command("mode ASL");
        assertTrue(host.run()); // no check in ASL mode
    }

    @Test
    void interactorInitFailureIsRetriedOnTheNextRequest() {
        int[] inits = {0};
        // The first initInteractor call throws. A request returns "ok" only after a second init
        // has happened, and null otherwise.
        Interactor interactor = (Interactor) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {Interactor.class}, (p, m, a) -> {
            if (m.getName().equals("initInteractor") && inits[0]++ == 0) throw new IOException("not ready");
            return m.getName().equals("request") && inits[0] > 1 ? "ok".getBytes() : null;
        });
        // Every Feature method returns the interactor, whichever lookup InteractorImpl makes.
        Feature feature = (Feature) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {Feature.class}, (p, m, a) -> interactor);
        InteractorImpl impl = new InteractorImpl(feature, "rinteractor", null);
        // The first request meets the failed init and yields an empty string. The second retries
        // init, which now succeeds, so the request returns "ok".
        assertEquals("", impl.request("getDataModel", null, "x"));
        assertEquals("ok", impl.request("getDataModel", null, "x"));
    }

    @Test
    void errorPaths() throws Exception {
        node("import"); // empty syntax
        // Empty syntax gives no fields, and the run fails with one diagnostic.
        assertEquals(0, fields());
        assertFalse(host.run());
        assertEquals("The script is empty.", host.diagnostics.get(0).getLocalizedMessage());
        node("model");
        assertFalse(host.run());
        assertEquals("The score script is empty.", host.diagnostics.get(0).getLocalizedMessage());

        node("process", "set scriptType R", "set rprocess.syntax d <- x");
        assertEquals("R syntax don't support run on Embedded AS.", assertThrows(AslGeneratorException.class, host::run).getMessage());
        // An unclosed parenthesis gives no fields, and the error is kept in errorMessage with the
        // prefix "R script error: ".
        host.command("set rprocess.syntax d <- subset(d, (age > 18)");
        assertEquals(0, fields());
        assertEquals("R script error: '(' opened on line 1 is not closed",
                ((ScriptExtensionObjectPeer) host.node.getExtensionObjectPeer()).errorMessage);

        node("output", "set scriptType Python", "set syntax x", "set output_mode File", "set output_type Graph");
        // A Python graph cannot go to a file in File mode, and switching the same node to R makes
        // the run throw AslGeneratorException.
        assertEquals("A Python graph cannot be written to a file.", assertThrows(UnsupportedOperationException.class, host::run).getMessage());
        host.command("set scriptType R");
        assertThrows(AslGeneratorException.class, host::run);

        node("export", "set pysparkSyntax x", "set scriptType R");
        // Export accepts only Python, so R is refused when the node runs.
        assertEquals("Unsupported script type:R", assertThrows(AslGeneratorException.class, host::run).getMessage());
    }
}

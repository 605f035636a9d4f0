/*
 * Tests how the R process, model, import and output nodes get their output data model from the R
 * interactor and when they reuse a stored answer. The host logs each interactor request into a
 * byte buffer. requests() counts the "request getDataModel" matches and clears the buffer, which
 * shows whether a call reached the interactor or was served from rinteractor.output_datamodel. A
 * change to the input fields or to the syntax clears that stored answer, so the next call asks
 * again. The error test builds FeatureImpl nodes on SessionImpl subclasses whose interactors
 * answer nothing or fail, and checks the message of each PaswDataModelException.
 */
package com.obvezo.extension.rstats;

import static org.junit.jupiter.api.Assertions.*;

import com.obvezo.core.extension.feature.FeatureImpl;
import com.obvezo.core.extension.manager.ExtensionDescriptor;
import com.obvezo.core.interaction.StandInInteractor;
import com.obvezo.core.session.SessionImpl;
import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.data.DataModel;
import com.obvezo.framework.common.data.Field;
import com.obvezo.framework.common.extension.interaction.Interactor;
import com.obvezo.framework.common.extension.spi.InteractorListener;
import com.obvezo.framework.common.extension.spi.PaswDataModelException;
import example.Host;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.jupiter.api.Test;

/** R process / model apply, import and output nodes. */
class RStatsPeerTest {
    /**
     * Autoflush puts each request line into the buffer as soon as it is printed.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final Host host = new Host(new PrintStream(out, true));

    /**
     * Loads the rstats extension and makes a node of the given id on the shared host.
     */
    private Host node(String id) {
        host.load("rstats");
        host.node(id);
        return host;
    }

    /** Requests sent to the interactor since the last call. */
    private int requests() {
        // The limit of -1 keeps trailing empty pieces, so the piece count minus one is the match
        // count. For example, a log with two matches splits into three pieces, giving 2. The reset
        // means each call counts only the requests made since the previous call.
        int n = out.toString().split("request getDataModel", -1).length - 1;
        out.reset();
        return n;
    }

    /**
     * Lists each field as name:storage/measurement/role, separated by spaces, in model order.
     */
    private static String fields(DataModel dm) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < dm.getFieldCount(); i++) {
            Field f = dm.getField(dm.getFieldName(i));
            sb.append(f.getFieldName()).append(':').append(f.getFieldStorage()).append('/')
                    .append(f.getFieldMeasurement()).append('/').append(f.getFieldRole()).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    void processOutputDataModelComesFromInteractor() {
        node("rprocess").field("age", "integer", "continuous", "input");
        host.field("name", "string", "nominal", "target");
        host.set("rprocess.syntax", "data$x <- 1");
        assertEquals("age:integer/continuous/input name:string/nominal/target", fields(host.outputDataModel()));
        assertEquals(1, requests());
        // Before asking, the node copies its syntax into rinteractor.syntax and its input fields
        // as XML into rinteractor.input_datamodel.
        assertEquals("data$x <- 1", host.node.getProperty("rinteractor.syntax"));
        assertTrue(host.node.getProperty("rinteractor.input_datamodel").toString().contains("name=\"age\""));
    }

    @Test
    void processAndModelAskAgainOnlyWhenInputOrSyntaxChanges() {
        node("rprocess").field("age", "integer", "continuous", "input");
        host.outputDataModel();
        assertEquals(1, requests());
        host.outputDataModel();
        // A second call with the same inputs is answered from the stored model.
        assertEquals(0, requests(), "same input: cached");
        host.field("city", "string", "nominal", "input");
        assertEquals(2, host.outputDataModel().getFieldCount());
        assertEquals(1, requests(), "changed input");
        host.set("rprocess.syntax", "y <- 2");
        // New syntax clears the stored answer at once, before any new request is made.
        assertEquals("", host.node.getProperty("rinteractor.output_datamodel"));
        host.outputDataModel();
        assertEquals(1, requests(), "changed syntax");

        // The model node sends rbuilder.score_syntax as its syntax, and a change to it clears the
        // answer the same way.
        node("rmodel").set("rbuilder.score_syntax", "predict(m)");
        host.outputDataModel();
        assertEquals("predict(m)", host.node.getProperty("rinteractor.syntax"));
        host.set("rbuilder.score_syntax", "predict(m2)");
        assertEquals("", host.node.getProperty("rinteractor.output_datamodel"));
    }

    @Test
    void withoutInputFieldsTheStoredAnswerIsReusedAsAddFields() {
        // With no input fields, this stored XML is parsed directly and no request is made.
        node("rprocess").set("rinteractor.output_datamodel", "<DataModel><Field name=\"u\" storage=\"unknown\"/>"
                + "<Field name=\"s\"/><Field name=\"r\" storage=\"real\" role=\"target\"/>"
                + "<Field name=\"f\" storage=\"integer\" measure=\"flag\" role=\"none\"/></DataModel>");
        // Attributes that are missing get defaults. s, with no storage, becomes string/discrete;
        // unknown storage gives typeless, real gives continuous, and the role defaults to input.
        // Values that are given are kept, so f stays integer/flag/none.
        assertEquals("u:unknown/typeless/input s:string/discrete/input r:real/continuous/target f:integer/flag/none",
                fields(host.outputDataModel()));
        assertEquals(0, requests());
    }

    @Test
    void interactorErrorsBecomePaswDataModelExceptions() {
        node("rprocess").field("age", "integer", "continuous", "input");
        host.set("rprocess.syntax", "subset(data, age > 3");
        // The error the interactor reports for the unclosed parenthesis becomes this exception's
        // message.
        PaswDataModelException e = assertThrows(PaswDataModelException.class, host::outputDataModel);
        assertEquals("The R script has a syntax error: '(' opened on line 1 is not closed", e.getMessage());

        // An interactor that answers nothing and sends no error event.
        SessionImpl silent = new SessionImpl() {
            @Override
            public Interactor newInteractor(FeatureImpl f, String id, InteractorListener l) {
                return new StandInInteractor(id, this, l) {
                    protected byte[] answer(String request, Properties p, byte[] data) { return null; }
                };
            }
        };
        // Built directly on the custom session, this node sends its requests to the overridden
        // interactor rather than the host's.
        FeatureImpl node = new FeatureImpl(ExtensionDescriptor.load("rstats", silent).getNode("rprocess"), silent);
        // It shares the host's inputs, so the field that host.field adds further down changes this
        // node's input too.
        node.setInputs(host.inputs);
        e = assertThrows(PaswDataModelException.class, node::getOutputDataModel);
        assertEquals("The R engine gave no answer and no error message.", e.getMessage());

        // An interactor whose every second request fails, as a stopped R engine would.
        int[] calls = {0};
        SessionImpl failing = new SessionImpl() {
            @Override
            public Interactor newInteractor(FeatureImpl f, String id, InteractorListener l) {
                return new StandInInteractor(id, this, l) {
                    protected byte[] answer(String request, Properties p, byte[] data) {
                        if (++calls[0] % 2 == 0) throw new IllegalStateException("R engine stopped");
                        // Calls that succeed echo back the data they were sent, so the output
                        // fields match the inputs.
                        return data;
                    }
                };
            }
        };
        node = new FeatureImpl(ExtensionDescriptor.load("rstats", failing).getNode("rprocess"), failing);
        node.setInputs(host.inputs);
        // The first request succeeds. The request after the city field is added fails, and its
        // message is the exception's toString. The retry then sees both fields, which shows that
        // the failure was not stored as the answer.
        assertEquals(1, node.getOutputDataModel().getFieldCount());
        host.field("city", "string", "nominal", "input");
        e = assertThrows(PaswDataModelException.class, node::getOutputDataModel);
        assertEquals("java.lang.IllegalStateException: R engine stopped", e.getMessage());
        assertEquals(2, node.getOutputDataModel().getFieldCount(), "the failed input change is asked again");
        node = new FeatureImpl(ExtensionDescriptor.load("rstats", failing).getNode("rimporter"), failing);
        node.setProperty("rimporter.syntax", "data <- read.csv('a.csv')");
        // The importer shares the same counter, and its request here also ends in an exception.
        assertThrows(PaswDataModelException.class, node::getOutputDataModel);
    }

    @Test
    void importAsksOnlyWhileSyntaxIsSet() {
        node("rimporter").field("age", "integer", "continuous", "input");
        // Until syntax is set, the importer's iterator type is "empty" and it reports no fields
        // without asking.
        assertEquals("empty", host.node.getProperty("rinteractor.iterator_type"));
        assertEquals(0, host.outputDataModel().getFieldCount());
        assertEquals(0, requests());
        host.set("rimporter.syntax", "data <- read.csv('a.csv')");
        // Once syntax is set, the importer asks once and reuses that answer until the syntax
        // changes.
        assertEquals("age:integer/continuous/input", fields(host.outputDataModel()));
        host.outputDataModel();
        assertEquals(1, requests(), "cached");
        assertEquals("data <- read.csv('a.csv')", host.node.getProperty("rinteractor.syntax"));
        host.set("rimporter.syntax", "data <- read.csv('b.csv')");
        host.outputDataModel();
        assertEquals(1, requests(), "syntax change clears the cache");
    }

    @Test
    void outputNodeKeepsFileTypeAndContainerInStep() {
        node("routput").set("output_mode", "File");
        // In File mode the output type sets three properties together: HTML gives HTML, HTMLOutput
        // and html, and Text gives Text, TextOutput and txt. After that, setting either file-type
        // property changes only output_file_type.
        assertEquals("HTML HTMLOutput html", props());
        host.set("output_type", "Text");
        assertEquals("Text TextOutput txt", props());
        host.set("text_output_file_type", "HTML");
        assertEquals("HTML TextOutput txt", props());
        host.set("graph_output_file_type", "PNG");
        assertEquals("PNG TextOutput txt", props());

        node("routput").set("graph_output_file_type", "PNG");
        host.set("output_mode", "Screen");
        // Both container properties stay empty strings here, which print as the two trailing
        // spaces rather than as null.
        assertEquals("PNG  ", props(), "a mode other than File changes no container");
    }

    /**
     * Joins the file type, container id and container type with single spaces.
     */
    private String props() {
        return host.node.getProperty("output_file_type") + " " + host.node.getProperty("output_container_id") + " "
                + host.node.getProperty("output_container_type");
    }
}

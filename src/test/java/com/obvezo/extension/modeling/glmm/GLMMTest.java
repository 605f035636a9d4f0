/*
 * Checks how the glmm node picks its link function property from the distribution and link
 * settings, and which requested random effects enable the EBLUP dialog controls. Every test loads
 * the glmm extension into a Host whose printed output is thrown away, creates the node and applies
 * its settings. It then either changes an input field so the node reacts, or opens the dialog, and
 * reads the result back from the node's properties or from the dialog's control states.
 */
package com.obvezo.extension.modeling.glmm;

import static org.junit.jupiter.api.Assertions.*;

import com.obvezo.framework.common.extension.ExtensionObjectEvent;
import com.obvezo.ui.swing.control.AbstractSwingControl;
import example.Host;
import java.io.OutputStream;
import java.io.PrintStream;
import org.junit.jupiter.api.Test;

class GLMMTest {
    /**
     * The printed log goes to a null stream because these tests read only properties and control
     * states.
     */
    private final Host host = new Host(new PrintStream(OutputStream.nullOutputStream()));

    /** Sets the properties (name, value, ...), changes the input and gives the link function. */
    private String link(String... settings) {
        host.load("glmm");
        host.node("glmm");
        // Settings arrive as name, value pairs, so an odd count would index one past the end and
        // throw.
        for (int i = 0; i < settings.length; i += 2) host.set(settings[i], settings[i + 1]);
        // The field is added after every setting, so the link read next is the one left by an
        // input change.
        host.field("y", "integer", "flag", "target");
        return host.node.getProperty("glmm.LinkFunctionType").toString();
    }

    @Test
    void customCombinationLinkFollowsDistribution() {
        assertEquals("PROBIT", link("glmm.DistLinkCombination", "Custom", "glmm.DistributionOfTarget", "BINOMIAL", "allLinkFunction", "PROBIT"));
    }

    @Test
    void linkFunctionBranches() {
        for (GLMMUIPeer.DistributionType d : GLMMUIPeer.DistributionType.values()) {
            // Expected link per distribution: BINOMIAL takes the all-link value LOGIT, MULTINOMIAL
            // takes the multi-link value CUMLOGIT, and every other distribution takes the
            // normal-link value LOG. All three are set on each pass, so a wrong branch shows up as
            // a different name.
            String expected = d == GLMMUIPeer.DistributionType.BINOMIAL ? "LOGIT" : d == GLMMUIPeer.DistributionType.MULTINOMIAL ? "CUMLOGIT" : "LOG";
            assertEquals(expected, link("glmm.DistLinkCombination", "Custom", "glmm.DistributionOfTarget", d.toString(),
                    "normalLinkFunction", "LOG", "allLinkFunction", "LOGIT", "multiLinkFunction", "CUMLOGIT"), d.toString());
        }
        // a link labelled "null" or unset, another combination, or another event changes nothing
        assertEquals("IDENTITY", link("glmm.DistLinkCombination", "Custom", "glmm.DistributionOfTarget", "GAMMA"));
        // After the multi link is cleared, switching to MULTINOMIAL and then changing an input
        // must keep the earlier IDENTITY.
        host.node.setProperty("multiLinkFunction", null);
        host.set("glmm.DistributionOfTarget", "MULTINOMIAL");
        host.field("x", "real", "continuous", "input");
        assertEquals("IDENTITY", host.node.getProperty("glmm.LinkFunctionType").toString());
        // With a combination other than Custom, the normal link LOG is ignored, even for POISSON.
        assertEquals("IDENTITY", link("glmm.DistLinkCombination", "PoissonLog", "glmm.DistributionOfTarget", "POISSON", "normalLinkFunction", "LOG"));
        host.set("glmm.DistLinkCombination", "Custom");
        // Back on Custom, a pre-execution event rather than an input change still leaves IDENTITY
        // in place.
        host.node.fireEvent(ExtensionObjectEvent.EventType.serverPreExecution, host.node.getExtensionObjectPeer());
        assertEquals("IDENTITY", host.node.getProperty("glmm.LinkFunctionType").toString());
    }

    /**
     * Sets the random effects through the dialog, where null leaves them untouched. It returns the
     * enabled state of the EBLUP prefix and separate-tables controls as two words, such as "true
     * false".
     */
    private String eblupControls(String effects) {
        if (effects != null) host.dialog.setControlValue("glmm.RandomEffects", host.node.getFeatureDescriptor().toValue("glmm.RandomEffects", effects));
        String s = "";
        for (String c : new String[] {"glmm.EBLUPPrefix", "glmm.EBLUPSeparateTables"}) s += ((AbstractSwingControl) host.dialog.getControl(c)).getLayoutComponent().isEnabled() + " ";
        return s.trim();
    }

    @Test
    void eblupControlsEnabledByRequestedCount() {
        host.load("glmm");
        host.node("glmm");
        host.openDialog();
        assertEquals("false false", eblupControls(null));
        // Each effect row ends with a flag: one true flag enables only the prefix, two enable
        // both, and a single false disables both again.
        assertEquals("true false", eblupControls("[[\"x\", \"g\", true], [\"z\", \"g\", false]]"));
        assertEquals("true true", eblupControls("[[\"x\", \"g\", true], [\"z\", \"g\", true]]"));
        assertEquals("false false", eblupControls("[[\"x\", \"g\", false]]"));
        host.dialog.cancel();
    }
}

/*
 * Keeps a GLMM extension object's link function consistent with its chosen distribution, and
 * counts how many structures request eBLUP output. When the object's input data model changes and
 * the distribution/link combination is "Custom", the event handler maps the distribution to one of
 * three candidate link properties and copies that candidate into the link function property. The
 * two static predicates share one counting helper over a list of structures.
 */
package com.obvezo.extension.modeling.glmm;

import com.obvezo.framework.common.core.CFEnum;
import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.core.Structure;
import com.obvezo.framework.common.extension.ExtensionObject;
import com.obvezo.framework.common.extension.ExtensionObjectContext;
import com.obvezo.framework.common.extension.ExtensionObjectEvent;
import com.obvezo.framework.common.extension.spi.ExtensionObjectPeer;

import java.util.List;

public class GLMMPeer implements ExtensionObjectPeer {

    /**
     * Initialisation and disposal keep no state, so the handler rereads every property from the
     * event's object on each call.
     */
    public void initExtensionObject(ExtensionObject object, Properties properties, ExtensionObjectContext context) {}
    public void disposeExtensionObject() {}

    // Keeps the selected Link Function in line with the Link Function list that belongs to the
    // current Distribution Type when a custom distribution/link combination is used.
    public void onExtensionObjectEvent(ExtensionObjectEvent event) {
        // Only respond to input data model changes
        if (event.getEventType() == ExtensionObjectEvent.EventType.inputDataModelChanged) {
            // Custom distribution/link combination is selected
            if (((CFEnum) event.getExtensionObject().getProperty("glmm.DistLinkCombination")).toString().equals("Custom")) {
                CFEnum distType = (CFEnum) event.getExtensionObject().getProperty("glmm.DistributionOfTarget");
                CFEnum linkFunct = (CFEnum) event.getExtensionObject().getProperty("glmm.LinkFunctionType");
                // Candidate link values are read as plain objects and cast to CFEnum only after
                // the null check below.
                Object normalLinks = event.getExtensionObject().getProperty("normalLinkFunction");
                Object allLinks = event.getExtensionObject().getProperty("allLinkFunction");
                Object multiLinks = event.getExtensionObject().getProperty("multiLinkFunction");
                 
                // Normal, Gamma, Inverse Gaussian, Negative Binomial and Poisson
                if (distType.toString().equals(GLMMUIPeer.DistributionType.NORMAL.toString()) ||
                    distType.toString().equals(GLMMUIPeer.DistributionType.GAMMA.toString()) ||
                    distType.toString().equals(GLMMUIPeer.DistributionType.IGAUSS.toString()) ||
                    distType.toString().equals(GLMMUIPeer.DistributionType.NEGBIN.toString()) ||
                    (distType.toString().equals(GLMMUIPeer.DistributionType.POISSON.toString()))) 
                {
                    
                    // The candidate is copied only when it is non-null, its text is not "null",
                    // and it differs from the current link. For example, with GAMMA, a normal
                    // candidate of "LOG" and a current link of "IDENTITY", the link becomes "LOG".
                    if (normalLinks != null) {
                        String aString = ((CFEnum) normalLinks).toString();
                        // A candidate whose text is the string "null" counts as having no
                        // selection, so the current link is left as it is.
                        if( !aString.equals("null")) {
                            if (!linkFunct.toString().equals(aString)) {
                                event.getExtensionObject().setProperty("glmm.LinkFunctionType", (CFEnum) normalLinks);    
                            }
                        }
                    }    
                }
                // Binomial
                else if (distType.toString().equals(GLMMUIPeer.DistributionType.BINOMIAL.toString())) {
                    // Binomial takes its link from the allLinkFunction property rather than from
                    // the normal list.
                    if (allLinks != null) {
                        String aString = ((CFEnum) allLinks).toString();
                         if(!aString.equals("null")) {
                             if (!linkFunct.toString().equals(aString)) {
                                 event.getExtensionObject().setProperty("glmm.LinkFunctionType", (CFEnum) allLinks);    
                             }   
                         }
                    }
                }
                // Multinomial
                else if (distType.toString().equals(GLMMUIPeer.DistributionType.MULTINOMIAL.toString())) {
                    // Multinomial uses multiLinkFunction; any distribution outside these seven
                    // branches leaves the link unchanged.
                    if (multiLinks != null) {
                        String aString = ((CFEnum) multiLinks).toString();
                         if(!aString.equals("null")) {
                             if (!linkFunct.toString().equals(aString)) {
                                 event.getExtensionObject().setProperty("glmm.LinkFunctionType", (CFEnum) multiLinks);  
                             }   
                         }
                    }    
                }
            }
        }
    }
    
    // Returns true if the user has requested at least one eBlup
    public static boolean eBlupsCountGreaterThanZero(Object context, Object activeNavigator) {
        // The context must be a list of Structure; activeNavigator is never read.
        return (countEBLUPs((List<Structure>)context) > 0) ?  true : false;
    }

    // Returns true if the user has requested more than one eBlup
    public static boolean eBlupsCountGreaterThanOne(Object context, Object activeNavigator) {
        // With two structures flagged for eBLUPs the count is 2, so this returns true, while the
        // greater-than-zero check is true for one.
        return (countEBLUPs((List<Structure>)context) > 1) ?  true : false;
    }

    // Static internal method used to count the number of eBlup fields the user has requested
    private static int countEBLUPs(List<Structure> structures){
        int eBlupCount = 0;
        // An empty list yields 0, so both predicates return false.
        for (Structure structure : structures) {
            Object value = structure.getAttributeValue( "ShowEBLUPs");
            // A structure counts only when its ShowEBLUPs attribute's text is exactly "true"; a
            // missing attribute or any other text is skipped.
            if (value != null && value.toString().equals("true")) {
                eBlupCount++;
            }
        }
        return eBlupCount;
    }

}

package com.obvezo.extension.modeling.glmm;

/**
 * UI peer of the GLMM node. The distributions of the target that GLMMPeer compares with the
 * label of the glmm.DistributionOfTarget property.
 */
public class GLMMUIPeer {
    public enum DistributionType {
        NORMAL, GAMMA, IGAUSS, NEGBIN, POISSON, BINOMIAL, MULTINOMIAL
    }
}

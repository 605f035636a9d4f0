// Stand-in for the host's API: field measurement levels (names as in the data-model XML).
package com.obvezo.framework.common.data;

public enum MeasurementType { continuous, nominal, discrete, flag, ordinal, typeless }

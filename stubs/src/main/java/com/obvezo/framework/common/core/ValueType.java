// Stand-in for the host's API: kinds of property values.
package com.obvezo.framework.common.core;

public enum ValueType { STRUCTURE }

// Stand-in for the host's API: field roles (names as in the data-model XML).
package com.obvezo.framework.common.data;

public enum RoleType { input, target, both, partition, split, frequency, recordid, none }

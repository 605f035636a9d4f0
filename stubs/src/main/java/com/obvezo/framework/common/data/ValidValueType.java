// Stand-in for the host's API: kinds of valid values a field can carry.
package com.obvezo.framework.common.data;

public enum ValidValueType { partitionTraining, partitionTesting, partitionValidation }

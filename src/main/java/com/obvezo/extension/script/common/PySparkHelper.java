/*
 * Declares an empty class, PySparkHelper, with no fields or methods.
 */
package com.obvezo.extension.script.common;

public class PySparkHelper {
}

/*
 * Declares an annotation that types can carry with one string value; it is recorded in class files
 * but not readable through reflection at runtime.
 */
package com.obvezo.extension.stb.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(value = {ElementType.TYPE})
@Retention(value = RetentionPolicy.CLASS)
public @interface Copyright {
	// Has no default, so each use must supply a string.
	String value();
}

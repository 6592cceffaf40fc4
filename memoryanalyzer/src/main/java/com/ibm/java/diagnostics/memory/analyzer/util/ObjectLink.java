/*
 * Runtime marker on getters that TableResult renders as object links.
 */
package com.ibm.java.diagnostics.memory.analyzer.util;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface ObjectLink {}

/* Stand-in for the DTFJ plug-in API (not served by any registry): only the members the project calls.
 * It builds on the host program's utils API, so the idde module compiles it. */
package com.ibm.dtfj.plugins;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a command class as a DTFJ plug-in. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface DTFJPlugin {
	/** DTFJ versions the plug-in runs on, comma separated, '*' matches anything (e.g. "1.*"). */
	String version();

	/** Offered in contexts that have a Java runtime. */
	boolean runtime() default true;

	/** Offered in contexts that have only a native image. */
	boolean image() default false;

	boolean cacheOutput() default false;
}

/* Stand-in for the J9 DDR API (not served by any registry): only the members the project calls. */
package com.ibm.j9ddr.tools.ddrinteractive.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * On a command class: a follow-up command (commandName) offered for the output of the command
 * appliesTo ("*" for every command), shown with text.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface DataContext {
	String appliesTo();

	String commandName();

	String text();
}

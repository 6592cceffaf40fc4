/* Stand-in for the Memory Analyzer API: written from the calls the project makes. */
package org.eclipse.mat.query.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a query field that the host sets before the query runs. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Argument {
    /** The flag meaning "give the value without a flag". */
    String UNFLAGGED = "";

    /** How the host should ask for the value. */
    enum Advice { NONE, HEAP_OBJECT, CLASS_NAME_PATTERN, SECONDARY_SNAPSHOT, SAVE, DIRECTORY }

    boolean isMandatory() default true;

    Advice advice() default Advice.NONE;

    /** The command line flag; by default the field name. */
    String flag() default "\u0000";
}

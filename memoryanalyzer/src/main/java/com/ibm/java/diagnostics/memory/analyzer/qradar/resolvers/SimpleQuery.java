/*
 * Gives Memory Analyzer a display name for each PostgreSQL driver SimpleQuery object. It follows
 * the nativeQuery.nativeSql field path and reuses the class-specific name of the object found
 * there. Any failure is passed to MATHelper.raiseException, and null is returned.
 */
package com.ibm.java.diagnostics.memory.analyzer.qradar.resolvers;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import org.eclipse.mat.snapshot.extension.IClassSpecificNameResolver;
import org.eclipse.mat.snapshot.extension.Subject;
import org.eclipse.mat.snapshot.model.IObject;

/**
 * <p>Description:		Generates class-specific names for instances of org.postgresql.core.v3.SimpleQuery.</p>
 */
@Subject("org.postgresql.core.v3.SimpleQuery")
public class SimpleQuery implements IClassSpecificNameResolver {

    /**
     * @see org.eclipse.mat.snapshot.extension.IClassSpecificNameResolver#resolve(org.eclipse.mat.snapshot.model.IObject)
     */
    public String resolve(IObject object) {
        try {
            // nativeQuery.nativeSql references java.lang.String
            IObject nativeSql = (IObject) object.resolveValue("nativeQuery.nativeSql");
            // A missing object along the path yields null, so no custom name is shown.
            return nativeSql == null ? null : nativeSql.getClassSpecificName();
        } catch (Throwable t) {
            MATHelper.raiseException(t, getClass().getCanonicalName());
        }
        // Reached only when raiseException returns normally after a failure.
        return null;
    }
}

package com.ibm.java.diagnostics.memory.analyzer.was.resolver.pmi;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.snapshot.extension.IClassSpecificNameResolver;
import org.eclipse.mat.snapshot.extension.Subject;
import org.eclipse.mat.snapshot.model.IObject;

/**
 * Implements a name resolver class for IBM WebSphere Application Server PMI
 * instances of {@link com.ibm.ws.pmi.server.data.SpdLoadImpl} classes.
 *
 */
@Subject("com.ibm.ws.pmi.server.data.SpdLoadImpl")
public class PMISpdLoadImpl implements IClassSpecificNameResolver {

    /** {@inheritDoc}  */
    public String resolve(IObject object) {
        // Defaults to the empty string, not null, when stat is unset or unreadable.
        String s = "";
        try {
            IObject stat = (IObject) object.resolveValue("stat");
            if (stat != null) {
                s = stat.getClassSpecificName();
            }
        } catch (SnapshotException e) {
            e.printStackTrace();
        }
        return s;
    }

}

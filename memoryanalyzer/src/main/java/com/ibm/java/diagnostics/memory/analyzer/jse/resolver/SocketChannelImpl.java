/*
 * Names a sun.nio.ch.SocketChannelImpl heap object by its two endpoints, as "local: A, remote: B",
 * using each address object's own resolved name; snapshot read errors go to MATHelper and yield no
 * name.
 */
package com.ibm.java.diagnostics.memory.analyzer.jse.resolver;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.snapshot.extension.IClassSpecificNameResolver;
import org.eclipse.mat.snapshot.extension.Subject;
import org.eclipse.mat.snapshot.model.IObject;

@Subject("sun.nio.ch.SocketChannelImpl")
public class SocketChannelImpl implements IClassSpecificNameResolver {

    public String resolve(IObject object) {
        try {
            IObject localAddress = (IObject) object.resolveValue("localAddress");
            IObject remoteAddress = (IObject) object.resolveValue("remoteAddress");
            // If either endpoint is missing, no name is produced rather than a partial one.
            if (localAddress == null || remoteAddress == null){
                return null;
            }
            // A null resolved name appears as the text null.
            return new StringBuilder("local: ").append(localAddress.getClassSpecificName())
                         .append(", remote: ").append(remoteAddress.getClassSpecificName()).toString();
        } catch (SnapshotException e) {
            MATHelper.raiseException(e);
            return null;
        }
    }

}

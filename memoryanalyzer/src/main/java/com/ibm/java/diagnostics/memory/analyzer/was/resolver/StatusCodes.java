/*
 * Builds the display name Memory Analyzer shows for objects of the class named in the Subject
 * annotation, from the object's name field followed by a space and its myPhrase field.
 */
package com.ibm.java.diagnostics.memory.analyzer.was.resolver;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.snapshot.extension.IClassSpecificNameResolver;
import org.eclipse.mat.snapshot.extension.Subject;
import org.eclipse.mat.snapshot.model.IObject;

@Subject("com.ibm.wsspi.http.channel.values.StatusCodes")
public class StatusCodes implements IClassSpecificNameResolver {

	public StatusCodes() {
	}

	@Override
	public String resolve(IObject object) {
		String result = null;
		try {
			result = MATHelper.resolveValueString(object, "name"); //$NON-NLS-1$
			if (result != null) {
				// The phrase is added only when a name was found; for name A and phrase B the
				// result is "A B", and a null phrase would be written by Java string concatenation
				// as the text null.
				result = result + " " + MATHelper.resolveValueString(object, "myPhrase"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			return result;
		} catch (SnapshotException e) {
			// A snapshot read failure goes to MATHelper.raiseException, and if that returns, null
			// is returned so no name is shown.
			MATHelper.raiseException(e);
			return null;
		}
	}
}

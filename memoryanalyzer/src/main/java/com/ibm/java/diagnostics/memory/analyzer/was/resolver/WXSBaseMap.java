/*
 * Names a map object by joining three of its string fields with dots: a grid name taken from
 * fullName, then mapSetName, then name. Each missing part is skipped, so the dots appear only
 * between parts that exist, and the result is null when all three are missing.
 */
package com.ibm.java.diagnostics.memory.analyzer.was.resolver;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.snapshot.extension.IClassSpecificNameResolver;
import org.eclipse.mat.snapshot.extension.Subject;
import org.eclipse.mat.snapshot.model.IObject;

@Subject("com.ibm.ws.objectgrid.map.BaseMap")
public class WXSBaseMap implements IClassSpecificNameResolver{

	public WXSBaseMap() {
	}

	@Override
	public String resolve(IObject object) {
		try{
			String result = null;
			String mapSet = MATHelper.resolveValueString(object, "mapSetName"); //$NON-NLS-1$
			String fullName = MATHelper.resolveValueString(object, "fullName"); //$NON-NLS-1$
			String name = MATHelper.resolveValueString(object, "name"); //$NON-NLS-1$
			String gridName = null;
			if (fullName != null) {
				// The grid name is fullName up to its first dot, so "g.x.y" gives "g"; a fullName
				// with no dot gives no grid name.
				int i = fullName.indexOf('.');
				if (i != -1) {
					gridName = fullName.substring(0, i);
				}
			}
			if (gridName != null) {
				result = gridName;
			}
			// A dot is added only when text already exists, so grid g, map set s and name n give
			// "g.s.n", and grid g with only name n gives "g.n".
			if (mapSet != null) {
				if (result != null) {
					result = result + "."; //$NON-NLS-1$
				}
				if (result == null) {
					result = mapSet;
				} else {
					result = result + mapSet;
				}
			}
			
			// When only name is present, the result is just that name with no leading dot.
			if (name != null) {
				if (result != null) {
					result = result + "."; //$NON-NLS-1$
				}
				if (result == null) {
					result = name;
				} else {
					result = result + name;
				}
			}
			return result;
		}catch (SnapshotException e) {
			// A failed read returns null after raiseException.
			MATHelper.raiseException(e);
		}
		return null;
	}
}

/*
 * Names a web container request wrapper by delegating to whatever name resolver is registered for
 * the request object it holds, then puts the wrapper's own serverName into the scheme part of that
 * text. The result is null when the wrapper has no request or the delegate gives none.
 */
package com.ibm.java.diagnostics.memory.analyzer.was.resolver;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import java.util.regex.Pattern;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.snapshot.extension.IClassSpecificNameResolver;
import org.eclipse.mat.snapshot.extension.Subject;
import org.eclipse.mat.snapshot.model.IObject;
import org.eclipse.mat.snapshot.registry.ClassSpecificNameResolverRegistry;

/**
 * Resolves a WCCRequestImpl by the name of the request it contains.
 */

@Subject("com.ibm.ws.webcontainer.channel.WCCRequestImpl")
public class WCCRequestImpl implements IClassSpecificNameResolver{

	public WCCRequestImpl() {
	}

	@Override
	public String resolve(IObject object) {
		String result = null;
		try{
			IObject request = MATHelper.resolveIObject(object, "request"); //$NON-NLS-1$
			if (request != null) {
				// The registry picks the resolver for the request object's class, so the text
				// format here depends on that resolver.
				result = ClassSpecificNameResolverRegistry.resolve(request);
				
				// add the server name after the scheme, so " http/" becomes " http://<serverName>/"
				if (result != null && result.length() > 0 && (result.contains(" http/") || result.contains(" https/"))) { //$NON-NLS-1$ //$NON-NLS-2$
					// serverName is read from the wrapper object itself, not from the inner
					// request.
					String serverName = MATHelper.resolveValueString(object, "serverName");  //$NON-NLS-1$
					if (serverName != null && serverName.length() > 0) {
						result = result.replaceFirst(Pattern.quote(" http/"), " http://" + serverName + "/");  //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
						result = result.replaceFirst(Pattern.quote(" https/"), " https://" + serverName + "/");  //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
					}
				}
			}
			return result;
		}catch (SnapshotException e) {
			// After raiseException returns, null is returned and no name is shown.
			MATHelper.raiseException(e);
			return null;
		}
	}
}

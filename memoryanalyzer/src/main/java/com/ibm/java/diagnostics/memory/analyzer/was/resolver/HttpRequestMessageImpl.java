package com.ibm.java.diagnostics.memory.analyzer.was.resolver;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import java.util.Map;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.snapshot.extension.IClassSpecificNameResolver;
import org.eclipse.mat.snapshot.extension.Subjects;
import org.eclipse.mat.snapshot.model.IObject;
import org.eclipse.mat.snapshot.registry.ClassSpecificNameResolverRegistry;

@Subjects({ "com.ibm.ws.http.channel.impl.HttpRequestMessageImpl", "com.ibm.ws.http.channel.internal.HttpRequestMessageImpl" })
public class HttpRequestMessageImpl implements IClassSpecificNameResolver {

	// Label used when neither the byte cache nor the first parse buffer holds a recognisable
	// request line.
	public final static String UNKNOWN_REQUEST = "Unknown";

	public String resolve(IObject object) {
		String result = null;
		try {
			IObject myMethod = MATHelper.resolveIObject(object, "myMethod");
			if (myMethod != null) {
				String method = ClassSpecificNameResolverRegistry.resolve(myMethod);

				// We might be able to format the request more
				if (method.equals("Undefined")) {

					// First try the String contained in originalByteCache
					method = MATHelper.resolve(object, "originalByteCache");
					boolean isStringMethodSignature = isStringMethodSignature(method);
					if (isStringMethodSignature) {
						// Keep only "METHOD URI", e.g. "GET /index.html HTTP/1.1" becomes "GET
						// /index.html".
						if (method.contains(" HTTP/")) {
							method = method.substring(0, method.indexOf(" HTTP/"));
						}
					} else {
						// Then try the first entry in parse buffers cluster - sometimes it's the actual request
						IObject parseBuffers = MATHelper.resolveIObject(object, "myHSC.myParseBuffers");
						// The "[0]" key selects the first array element of the parse buffers.
						Map<String, IObject> parseBufferRefs = MATHelper.resolveOutboundReferences(parseBuffers);
						IObject firstParseBuffer = parseBufferRefs.get("[0]");

						if (firstParseBuffer != null) {
							method = MATHelper.resolve(firstParseBuffer, "oByteBuffer.hb");

							isStringMethodSignature = isStringMethodSignature(method);

							if (isStringMethodSignature) {
								// trim off HTTP/1.0
								if (method.contains(" HTTP/")) {
									method = method.substring(0, method.indexOf(" HTTP/"));
								}
							} else {
								method = UNKNOWN_REQUEST;
							}

						} else {
							method = UNKNOWN_REQUEST;
						}
					}

					result = MATHelper.setOrAppend(result, method);

				} else {

					// Defined methods build the label from parsed fields in the order method,
					// scheme, host, URI, query; the third setOrAppend argument is the separator
					// placed before each part.
					result = MATHelper.setOrAppend(result, method);

					IObject myScheme = MATHelper.resolveIObject(object, "myScheme");
					if (myScheme != null) {
						result = MATHelper.setOrAppend(result, ClassSpecificNameResolverRegistry.resolve(myScheme));
					}

					result = MATHelper.setOrAppend(result, MATHelper.resolveValueString(object, "sHdrHost"), "://");

					IObject myURIBytes = MATHelper.resolveIObject(object, "myURIBytes");
					if (myURIBytes != null) {
						result = MATHelper.setOrAppend(result, ClassSpecificNameResolverRegistry.resolve(myURIBytes), "");
					}

					IObject myQueryBytes = MATHelper.resolveIObject(object, "myQueryBytes");
					if (myQueryBytes != null) {
						result = MATHelper.setOrAppend(result, ClassSpecificNameResolverRegistry.resolve(myQueryBytes), "?");
					}
				}

			}

			return result;
		} catch (SnapshotException e) {
			MATHelper.raiseException(e);
		}

		return null;
	}

	/**
	 * Do a quick heuristic to avoid looking through all the requests strings for ones that matter
	 * 
	 * @param value
	 * @return boolean indicating if this is the start of an HTTP header
	 */
	private boolean isStringMethodSignature(String value) {

		// Only these uppercase prefixes count, so other methods return false; OPTIONS, TRACE and
		// CONNECT match without a trailing space.
		boolean isStringMethodSignature = false;

		// A bit harsh! If too many false negatives occur, work out a way to check for between 3-7 alphas at index 0 && hex 20
		if (value.startsWith("GET ") || value.startsWith("POST ") || value.startsWith("OPTIONS") || value.startsWith("HEAD ") || value.startsWith("PUT ") || value.startsWith("DELETE ") || value.startsWith("TRACE") || value.startsWith("CONNECT")) {
			isStringMethodSignature = true;
		}

		return isStringMethodSignature;
	}
}

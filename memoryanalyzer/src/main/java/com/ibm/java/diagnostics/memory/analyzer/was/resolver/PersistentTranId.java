/*
 * Labels transaction id objects with a lowercase hex rendering of the bytes in their _gtrid field,
 * wrapped as "Global Transaction ID [...]". The two static helpers convert any byte field in the
 * same way.
 */
package com.ibm.java.diagnostics.memory.analyzer.was.resolver;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.snapshot.extension.IClassSpecificNameResolver;
import org.eclipse.mat.snapshot.extension.Subject;
import org.eclipse.mat.snapshot.model.IObject;

@Subject("com.ibm.ws.sib.transactions.PersistentTranId")
public class PersistentTranId implements IClassSpecificNameResolver  {

	/**
	 * Lookup table for one hex digit: index 0 to 15 gives its character.
	 */
	public static final String digits = "0123456789abcdef";

	public String resolve(IObject object) {
		try {
			return getGlobalTransactionId(object, "_gtrid");
		} catch (SnapshotException e) {
			MATHelper.raiseException(e);
		}
		return null;
	}
	
	/**
	 * Returns null when the field holds no bytes or an empty array, because convertBytes returns
	 * null in both cases; otherwise the hex text is wrapped.
	 */
	public static String getGlobalTransactionId(IObject object,String field) throws SnapshotException {
		String result = convertBytes( MATHelper.resolveValueBytes(object, field));
		if (result != null) {
			result = "Global Transaction ID [" + result + "]";
		}
		return result;
	}

	public static String convertBytes( byte[] b) {
		if (b != null && b.length > 0) {
			{
				// Two hex characters per byte, so the buffer capacity is twice the array length.
				StringBuffer result = new StringBuffer(b.length * 2);
				for (int i = 0; i < b.length; ++i) {
					// Masking after the shift keeps the high nibble correct for negative bytes:
					// 0xA5 (-91) >> 4 is -6, and & 0x0f gives 10, so 'a'. Then 0xA5 & 0x0f gives
					// 5, so the byte becomes "a5".
					result.append(digits.charAt((b[i] >> 4) & 0x0f));
					result.append(digits.charAt(b[i] & 0x0f));
				}
				return result.toString();
			}
		}
		return null;
	}
}

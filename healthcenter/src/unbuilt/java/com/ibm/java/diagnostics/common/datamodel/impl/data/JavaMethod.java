/*
 * Holds one method identified by a numeric id, whose class, name and parameter types are set at
 * construction or later by setName, which takes effect only once. parseSignature pulls the
 * parameter types out of a JVM descriptor with a regex and maps each match through Type.getType.
 * The getName variants then render class, name and parameters at different levels of detail. Until
 * a name is set they fall back to an unknown-method template filled with the hex id. Equality and
 * hashing use the id alone, and several derived strings are cached in fields on first use.
 */
package com.ibm.java.diagnostics.common.datamodel.impl.data;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JavaMethod implements Method {
	private static final Type[] EMPTY_TYPE_ARRAY = new Type[0];
	private static final String PRIMITIVE = "[BCDFIJSZ]";
	private static final String REFERENCE_TYPE = "L[^;]*;";
	private static final String PRIMITIVE_ARRAY_TYPE = "\\[+" + PRIMITIVE;
	private static final String REFERENCE_ARRAY_TYPE = "\\[+" + REFERENCE_TYPE;
	/**
	 * Alternatives are tried in order at each position, so for "I[Ljava/lang/String;J" the matches
	 * are "I", "[Ljava/lang/String;" and "J"; an array is matched whole because the
	 * single-primitive branch cannot start with '['.
	 */
	private static final String TYPE = "(?:" + REFERENCE_TYPE + ")|" + PRIMITIVE + "|(?:" + PRIMITIVE_ARRAY_TYPE + ")|(?:"
			+ REFERENCE_ARRAY_TYPE + ")";
	private static final Pattern PATTERN = Pattern.compile(TYPE);
	private static final String COMMA = ", ";
	private static final String DOT = ".";
	private static final String UNKNOWN_NAME = Messages.getString("Method.unknown.method.template");
	private static final String SIGNATURE_START = "(";
	private static final String SIGNATURE_END = ")";
	private static final String PRETTY_NAME_APPEND_STRING = "()";

	private ObjectType clazz;
	private String methodName;
	private Type[] signaturePart;
	private final long uniqueID;

	private boolean methodNameKnown = false;
	private String fullyQualifiedName;
	private String idString = null;

	public JavaMethod(long aUID) {
		uniqueID = aUID;
	}

	/**
	 * @param aClass
	 *            - the name of the class, associated with the method
	 * @param aMethod
	 *            - the name of the Java method
	 * @param aSignature
	 *            - the java signature of the method
	 */
	public JavaMethod(String aClass, String aMethod, String aSignature, long aUID) {
		this(aUID);
		setName(aClass, aMethod, aSignature);
	}

	public void setName(String aClass, String aMethod, String aSignature) {
		// Only the first call with a non-null class is applied and later calls are ignored;
		// aMethod and aSignature are dereferenced here, so they must be non-null whenever aClass
		// is.
		if (clazz == null && aClass != null) {
			clazz = ObjectType.getCachedType(aClass);
			methodName = aMethod.trim();
			signaturePart = parseSignature(aSignature);
			// Clears any name that getName cached from the unknown template before the real name
			// was known, so the next call rebuilds it.
			fullyQualifiedName = null;
			methodNameKnown = true;
		}
	}

	private Type[] parseSignature(String fullSignature) {
		// Skips the first character, expected to be '(', and stops at the last ')', so "(I[J)V"
		// scans "I[J" and the return type is never parsed; without a ')' the rest of the string is
		// scanned.
		int lastBracket = fullSignature.lastIndexOf(SIGNATURE_END);
		if (lastBracket < 0) {
			lastBracket = fullSignature.length();
		}
		String signature = fullSignature.substring(1, lastBracket);
		Matcher matcher = PATTERN.matcher(signature);
		List<Type> matches = new ArrayList<Type>();
		while (matcher.find()) {
			String string = matcher.group(0);
			Type type = Type.getType(string);
			matches.add(type);
		}
		return matches.toArray(EMPTY_TYPE_ARRAY);
	}

	public String getClassName() {
		if (clazz != null)
			return clazz.toString();
		return null;
	}

	public String getMethodName() {
		if (methodName == null) {
			// Stores the template text into methodName but leaves methodNameKnown false, so
			// isNameKnown still reports the name as unknown.
			methodName = MessageFormat.format(UNKNOWN_NAME, Long.toHexString(uniqueID));
		}
		return methodName;
	}

	public String getMethodSignature() {
		// Returns null before a name is set; otherwise each parameter's toString is joined with ",
		// " inside parentheses.
		if (signaturePart != null) {
			StringBuilder signature = new StringBuilder();
			signature.append(SIGNATURE_START);
			for (int i = 0; i < signaturePart.length; i++) {
				Type parameter = signaturePart[i];
				signature.append(parameter.toString());
				if (i < signaturePart.length - 1) {
					signature.append(COMMA);
				}
			}
			signature.append(SIGNATURE_END);
			return signature.toString();
		}
		return null;
	}

	public String getName() {
		if (fullyQualifiedName == null) {
			if (clazz == null) {
				// This fallback stays cached until setName clears it.
				fullyQualifiedName = MessageFormat.format(UNKNOWN_NAME, getUniqueId());
			} else {
				fullyQualifiedName = new StringBuilder().append(clazz).append(DOT).append(methodName).append(
						getMethodSignature()).toString();
			}
		}
		return fullyQualifiedName;
	}

	public boolean isNameKnown() {
		return methodNameKnown;
	}

	public String getUniqueId() {
		if (idString == null) {
			idString = Long.toHexString(uniqueID);
		}
		return idString;
	}

	public long getUniqueIdAsNumber() {
		return uniqueID;
	}

	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if (other instanceof JavaMethod) {
			JavaMethod castOther = (JavaMethod) other;
			// Only the ids are compared; two methods with the same id but different names are
			// equal.
			if (this.uniqueID == castOther.uniqueID) {
				return true;
			} else {
				return false;
			}
		}
		// A MethodNode is compared by the method it wraps.
		if (other instanceof MethodNode) {
			Method method = ((MethodNode) other).getMethod();
			return this.equals(method);
		}
		return false;
	}

	public int hashCode() {
		// Keeps the low 32 bits of the id, matching the id-only equality above.
		return (int) uniqueID;
	}

	public String getShortName() {
		if (isNameKnown()) {
			return new StringBuilder().append(getUnqualifiedClassName()).append(DOT).append(getMethodName())
					.append(PRETTY_NAME_APPEND_STRING).toString();
		} else {
			return getName();
		}
	}

	public static String getShortName(String methodName) {
		// Strip any signature info
		int bracketIndex = methodName.indexOf(SIGNATURE_START);
		if (bracketIndex >= 0) {
			methodName = new StringBuilder().append(methodName.substring(0, bracketIndex)).append(
					PRETTY_NAME_APPEND_STRING).toString();
		}

		// Find the class.method section
		int lastDotIndex = methodName.lastIndexOf(DOT);
		// A dot at index 0 or a single dot leaves the name unchanged.
		if (lastDotIndex > 0) {
			int secondLastDotIndex = methodName.lastIndexOf(DOT, lastDotIndex - 1);
			if (secondLastDotIndex >= 0) {
				methodName = methodName.substring(secondLastDotIndex + 1);
			}
		}
		return methodName;
	}

	public String getUnqualifiedClassName() {
		if (clazz != null) {
			return clazz.getUnqualifiedName();
		}
		return null;
	}

	public String getName(boolean showPackageName, boolean showClassName, boolean showParameters) {
		// An unknown method ignores all three flags and returns only the placeholder method name.
		if (isNameKnown()) {
			StringBuilder name = new StringBuilder();
			if (showClassName) {
				if (showPackageName) {
					name.append(clazz.getName());
				} else {
					name.append(clazz.getUnqualifiedName());
				}
				name.append(DOT);
			}
			name.append(methodName);
			if (showParameters) {
				name.append(SIGNATURE_START);
				for (int i = 0; i < signaturePart.length; i++) {
					Type type = signaturePart[i];
					if (showPackageName) {
						name.append(type.getName());
					} else {
						name.append(type.getUnqualifiedName());
					}
					if (i < signaturePart.length - 1) {
						name.append(COMMA);
					}
				}
				name.append(SIGNATURE_END);
			}
			return name.toString();
		} else {
			return getMethodName();
		}
	}

	public String getName(int limit) {
		String normalName = getName();
		// When the full name exceeds the limit, parameter types are abbreviated first; if that is
		// still at least the limit, the class is abbreviated too, so "java.util.HashMap" becomes
		// "j.u.HashMap". The result can still exceed the limit, and unknown methods are returned
		// at full length.
		if (normalName.length() > limit && isNameKnown()) {
			StringBuilder abbreviatedName = new StringBuilder();
			abbreviatedName.append(clazz.getName());
			abbreviatedName.append(DOT);
			abbreviatedName.append(methodName);
			addAbbreviatedSignature(abbreviatedName);

			if (abbreviatedName.length() >= limit) {
				abbreviatedName = new StringBuilder();
				abbreviatedName.append(clazz.getAbbreviatedName());
				abbreviatedName.append(DOT);
				abbreviatedName.append(methodName);
				addAbbreviatedSignature(abbreviatedName);
			}

			return abbreviatedName.toString();
		} else {
			return normalName;
		}
	}

	private void addAbbreviatedSignature(StringBuilder abbreviatedName) {
		abbreviatedName.append(SIGNATURE_START);
		for (int i = 0; i < signaturePart.length; i++) {
			Type type = signaturePart[i];
			abbreviatedName.append(type.getAbbreviatedName());
			if (i < signaturePart.length - 1) {
				abbreviatedName.append(COMMA);
			}
		}
		abbreviatedName.append(SIGNATURE_END);
	}

	public String toString() {
		return getName();
	}
}

/*
 * Identifies a sampled method by a numeric ID and, once names are supplied, by its class, method
 * name and parameter types parsed from a JVM signature. Equality and hashing use only the ID, so a
 * record can be stored before its name is known. setName fills the name once, and the getName
 * forms then render it fully qualified, shortened, abbreviated to a length limit, or with chosen
 * parts. While no class is set, they fall back to an "unknown method" template built from the hex
 * ID.
 */
package com.ibm.java.diagnostics.healthcenter.profiling;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Uniquely identifiable record of a call on stack.
 */
public class Method {
	private static final Type[] EMPTY_TYPE_ARRAY = new Type[0];
	private static final String PRIMITIVE = "[BCDFIJSZ]";
	private static final String REFERENCE_TYPE = "L[^;]*;";
	private static final String PRIMITIVE_ARRAY_TYPE = "\\[+" + PRIMITIVE;
	private static final String REFERENCE_ARRAY_TYPE = "\\[+" + REFERENCE_TYPE;
	/**
	 * Alternatives are tried in order: an object reference "L...;", a single primitive letter, a
	 * primitive array such as "[[I", or an object array such as "[Ljava/lang/String;". The return
	 * type after ")" never reaches this pattern.
	 */
	private static final String TYPE = "(?:" + REFERENCE_TYPE + ")|" + PRIMITIVE + "|(?:" + PRIMITIVE_ARRAY_TYPE + ")|(?:" + REFERENCE_ARRAY_TYPE + ")";
	private static final Pattern PATTERN = Pattern.compile(TYPE);
	
	private static final String COMMA = ", ";
	private static final String DOT = ".";
	private static final String UNKNOWN_NAME = Messages.getString("Method.unknown.method.template");
	private static final String SIGNATURE_START = "(";
	private static final String SIGNATURE_END = ")";
	private static final String PRETTY_NAME_APPEND_STRING = SIGNATURE_START + SIGNATURE_END;

	private ObjectType clazz;
	private String methodName;
	private Type[] signaturePart;

	private final long uniqueID;
	private boolean methodNameKnown = false;
	private String fullyQualifiedName;
	private String idString = null;

	public Method(long aUID) {
		uniqueID = aUID;
	}

	public Method(String aClass, String aMethod, String aSignature, long aUID) {
		this(aUID);
		setName(aClass, aMethod, aSignature);
	}

	/**
	 * Only the first call that supplies a non-null class takes effect, and later calls are
	 * ignored; aMethod and aSignature must then be non-null. Clearing fullyQualifiedName drops any
	 * "unknown" name cached by an earlier getName call.
	 */
	public void setName(String aClass, String aMethod, String aSignature) {

		if (clazz == null && aClass != null) {

			clazz = ObjectType.getObjectType(aClass);
			methodName = aMethod.trim();
			signaturePart = parseSignature(aSignature);

			fullyQualifiedName = null;
			methodNameKnown = true;
		}
	}
	
	/**
	 * Skips the leading "(" and stops at the last ")", or at the end if there is none, then
	 * collects every type the pattern finds. Example: "(I[Ljava/lang/String;)V" yields int and an
	 * array type for "[Ljava/lang/String;".
	 */
	private Type[] parseSignature(String fullSignature) {
		int lastBracket = fullSignature.lastIndexOf(SIGNATURE_END);
		if (lastBracket < 0) {
			lastBracket = fullSignature.length();
		}
		String signature = fullSignature.substring(1,lastBracket);

		Matcher matcher = PATTERN.matcher(signature);
		List<Type> matches = new ArrayList<Type>();
			while (matcher.find()) {
			String match = matcher.group(0);
			Type type = Type.getType(match);
			matches.add(type);
		}
		return matches.toArray(EMPTY_TYPE_ARRAY); 
	}

	public String getClassName() {
		if (clazz != null) {
			return clazz.toString();
		} else {
			return null;
		}
	}

	public String getMethodName() {
		if (methodName == null) {
			// The fallback text is cached in methodName; e.g. ID 255 fills the template with "ff".
			methodName = MessageFormat.format(UNKNOWN_NAME, Long.toHexString(uniqueID));
		}
		return methodName;
	}

	/*
	 * Note that this is calculated rather than kept.
	 */
	public String getMethodSignature() {
		// Parameters are joined with ", ", e.g. "(int, int)"; null means no signature has been
		// set.
		if (signaturePart != null) {
			StringBuilder signature = new StringBuilder();
			signature.append(SIGNATURE_START);
			for (int i = 0 ; i < signaturePart.length ; i++) {
				Type parameter = signaturePart[i];
				signature.append(parameter.toString());
				if (i < signaturePart.length - 1) {
					signature.append(COMMA);
				}
			}
			signature.append(SIGNATURE_END);
			return signature.toString();
		} else {
			return null;
		}
	}

	public String getName() {
		// Cached after the first call, and setName clears the cache so that a known name replaces
		// the fallback.
		if (fullyQualifiedName == null) {

			if (clazz == null) {
				fullyQualifiedName = MessageFormat.format(UNKNOWN_NAME, getUniqueId());
			} else {
				/*
				 * e.g. java.lang.String.substring(int, int)
				 */
				fullyQualifiedName = clazz + DOT + methodName + getMethodSignature();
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

	@Override
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		} else if (other instanceof Method) {
			Method castOther = (Method) other;
			if (uniqueID == castOther.uniqueID) {
				return true;
			} else {
				return false;
			}
		} else if (other instanceof MethodNode) {
			// A MethodNode compares equal to the Method it wraps.
			Method method = ((MethodNode)other).getMethod();
			return equals(method);
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		// The cast keeps only the low 32 bits of the ID, but equal IDs still give equal hashes, as
		// equals requires.
		return (int) uniqueID;
	}

	/**
	 * Returns the name with package names removed and without parameters.
	 */
	public String getShortName() {
		if (isNameKnown()) {
			return getUnqualifiedClassName() + DOT + getMethodName() + PRETTY_NAME_APPEND_STRING;
		} else {
			return getName();
		}
	}

	/**
	 * Shortens a fully qualified method name to Class.method().
	 */
	public static String getShortName(String methodName) {
		
		// Example: "java.lang.String.substring(II)" is cut to "java.lang.String.substring()", then
		// everything up to the second-last dot is dropped, leaving "String.substring()". A name
		// with fewer than two dots keeps its qualifier.
		int bracketIndex = methodName.indexOf(SIGNATURE_START);
		if (bracketIndex >= 0){
			methodName = methodName.substring(0, bracketIndex);
			methodName += PRETTY_NAME_APPEND_STRING;
		}
		
		int lastDotIndex = methodName.lastIndexOf(DOT);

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
		} else {
			return null;
		}
	}

	/**
	 * For a known name, showPackageName false with the other two flags true gives
	 * "String.substring(int, int)"; showPackageName matters only for the parts shown. Unknown
	 * names fall back to getMethodName.
	 */
	public String getName(boolean showPackageName, boolean showClassName, boolean showParameters) {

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

				for (int i = 0 ; i < signaturePart.length ; i++) {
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

	/**
	 * Applies only when the full name is longer than limit and the name is known. It first keeps
	 * the full class with abbreviated parameter types, and if that still reaches limit it also
	 * abbreviates the class, e.g. "j.l.String.substring(int, int)". The result may still exceed
	 * limit.
	 */
	public String getName(int limit) {
		String normalName = getName();

		if (normalName.length() > limit && isNameKnown()) {
			StringBuilder abbreviatedName  = new StringBuilder();
			abbreviatedName.append(clazz.getName());
			abbreviatedName.append(DOT);
			abbreviatedName.append(methodName);
			addAbbreviatedSignature(abbreviatedName);
			if (abbreviatedName.length() >= limit) {
				abbreviatedName  = new StringBuilder();
				abbreviatedName.append(clazz.getAbbreviatedName());
				abbreviatedName.append(DOT);
				abbreviatedName.append(methodName);
				addAbbreviatedSignature(abbreviatedName);
			}
			return abbreviatedName.toString();
		}

		return normalName;
	}

	private void addAbbreviatedSignature(StringBuilder abbreviatedName) {
		abbreviatedName.append(SIGNATURE_START);
		for (int i = 0 ; i < signaturePart.length ; i++) {
			Type type = signaturePart[i];
			abbreviatedName.append(type.getAbbreviatedName());
			if (i < signaturePart.length - 1) {
				abbreviatedName.append(COMMA);
			}
		}
		abbreviatedName.append(SIGNATURE_END);
	}

	@Override
	public String toString() {
		return getName();
	}
}

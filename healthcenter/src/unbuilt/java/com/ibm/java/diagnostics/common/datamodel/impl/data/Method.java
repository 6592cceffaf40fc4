package com.ibm.java.diagnostics.common.datamodel.impl.data;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Method {
    private static final Type[] EMPTY_TYPE_ARRAY = new Type[] {};

    /**
     * Each match of PATTERN is one JVM descriptor type: a primitive letter, "Lname;", or either of
     * these behind one or more '[' characters.
     */
    private static final String PRIMITIVE = "[BCDFIJSZ]";
    private static final String REFERENCE_TYPE = "L[^;]*;";
    private static final String PRIMITIVE_ARRAY_TYPE = "\\[+" + PRIMITIVE;
    private static final String REFERENCE_ARRAY_TYPE = "\\[+" + REFERENCE_TYPE;
    private static final String TYPE = "(?:" + REFERENCE_TYPE + ")|" + PRIMITIVE + "|(?:" + PRIMITIVE_ARRAY_TYPE + ")|(?:" + REFERENCE_ARRAY_TYPE + ")";
    private static final Pattern PATTERN = Pattern.compile(TYPE);

    private static final String COMMA = ", ";
    private static final String DOT = ".";
    private static final String UNKNOWN_NAME = Messages.getString("Method.unknown.method.template"); //$NON-NLS-1$
    private static final String SIGNATURE_START = "(";
    private static final String SIGNATURE_END = ")";
    private static final String PRETTY_NAME_APPEND_STRING = SIGNATURE_START + SIGNATURE_END;

    private ObjectType clazz;
    private String methodName;

    private Type[] signaturePart;

    private final long uniqueID;
    private boolean methodNameKnown = false;

    //Attributes above should NOT be modified by clients after
    //being passed in to the method constructor.
    
    private String fullyQualifiedName;
    private String idString = null;


    public Method(long uniqueID) {
        this.uniqueID = uniqueID;
    }
    
    public Method(String clazz, String methodName, String signature, long uniqueID) {
        this(uniqueID);
        setName(clazz, methodName, signature);
    }
    
    public void setName(String className, String methodName, String signature) {
    	// Only the first call with a non-null className takes effect; later calls are ignored.
    	// methodName and signature must then be non-null.
    	if (this.clazz == null && className != null) {
    		this.clazz = ObjectType.getType(className);
    		// This overwrites any unknown-name template that getMethodName cached earlier.
    		this.methodName = methodName.trim();
    		this.signaturePart = parseSignature(signature);
    		// Clears the cached name so getName rebuilds it from the class.
    		this.fullyQualifiedName = null;
    		this.methodNameKnown = true;
    	}
    }
  
    private Type[] parseSignature(String cleanedSignature) {
        // Text after the last ')' (the return type) is ignored. Without ')' the whole rest of the
        // string is parsed.
        int index = cleanedSignature.lastIndexOf(SIGNATURE_END);
        if (index < 0) {
            index = cleanedSignature.length();
        }
        // Assumes the first character is '(' and the string is not empty. For example,
        // "(Ljava/lang/String;J)V" parses to String and long.
        String toParse = cleanedSignature.substring(1, index); //excluding start bracket and end bracket

        Matcher matcher = PATTERN.matcher(toParse);
        List<Type> toReturn = new ArrayList<Type>();
        // find() skips characters that match no type.
        while (matcher.find()) {
            toReturn.add(Type.getType(matcher.group(0)));
        }
        return toReturn.toArray(EMPTY_TYPE_ARRAY);
    }

    /**
     * Returns package qualified name or, if this method name is not known,
     * null.
     * 
     * @return String
     */
    public String getClassName() {
        if (clazz != null) {
            return clazz.toString();
        }
        return null;
    }

    /**
     * Returns the method name or, if the method name is not known,
     * a name template that includes the method's unique ID.
     * 
     * @return String
     */
    public String getMethodName() {
        if (methodName == null) {
            // Caches the template in methodName until setName replaces it.
            methodName = MessageFormat.format(UNKNOWN_NAME, Long.toHexString(uniqueID));
        }
        return methodName;
    }

    /**
     * Returns the method signature, in a form similar to what is used
     * in the java language, with commas separating the various
     * parameter entries. eg.
     * 
     * (java.lang.String, long, java.lang.String)
     * 
     * In the case where signature is not known, null is returned.
     * 
     * @return String
     */
    public String getMethodSignature() {
        if (signaturePart != null) {
            StringBuilder sb = new StringBuilder();
            sb.append(SIGNATURE_START);
            for (int i = 0; i < signaturePart.length; i++) {
                sb.append(signaturePart[i].toString());
                if (i < (signaturePart.length - 1)) {
                    sb.append(COMMA);
                }
            }
            sb.append(SIGNATURE_END);
            return sb.toString();
        }
        return null;
    }

    /**
     * Returns a fully qualified name of the method. If the class information
     * is not known, then a name template containing the method's unique ID is
     * returned.
     * 
     * @return String
     */
    public String getName() {
        // Cached until setName clears it.
        if (fullyQualifiedName == null) {
            if (clazz == null) {
                //generate name using template - getting uniqueId
                //triggers that
                fullyQualifiedName = MessageFormat.format(UNKNOWN_NAME, getUniqueId());
            } else {
                // signaturePart is always set together with clazz, so the signature is never null
                // here.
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
        }
        if (other instanceof Method) {
            Method casted = (Method) other;
            
            // Identity is the unique ID alone. A MethodNode compares through its anchor method,
            // and one without an anchor method is never equal to a Method.
            return uniqueID == casted.uniqueID;
        } else if(other instanceof MethodNode) {
            return this.equals(((MethodNode) other).getMethod());
        } else {
            return false;
        }
    }
    
    @Override
    public int hashCode() {
        // Keeps only the low 32 bits of the ID. Equal IDs still give equal hashes.
        return (int) uniqueID;
    }
    
    public String getShortName() {
        if (isNameKnown()) { //Short name only available if name is.
            return getUnqualifiedClassName() + DOT + getMethodName() + PRETTY_NAME_APPEND_STRING;
        } else { 
            return getName(); //fully qualified name would be template in the event that name is not known.
        }
    }
    
    //Reduces a fully qualified method name to the form Class.method(),
    //in the same naming template as getShortName().
    public static String getShortName(String nameOfMethod) {
        String toReturn = nameOfMethod;
        // The signature is cut off first so dots in parameter types are not counted.
        // "com.pkg.Cls.run(I)V" becomes "com.pkg.Cls.run()" and then "Cls.run()".
        int indexOfBracket = nameOfMethod.indexOf(SIGNATURE_START);
        if (indexOfBracket >= 0) {
            toReturn = nameOfMethod.substring(0, indexOfBracket) + PRETTY_NAME_APPEND_STRING;
        }

        int indexOfDot = toReturn.lastIndexOf(DOT);
        if (indexOfDot > 0) {
            int indexOfPreviousDot = toReturn.lastIndexOf(DOT, indexOfDot - 1);
            if (indexOfPreviousDot >= 0) {
                toReturn = toReturn.substring(indexOfPreviousDot + 1);
            }
        }
        return toReturn;
    }

    /**
     * Returns the unqualified name of the class that this method is in,
     * that is without a package prefix. If the method class name is not
     * known, then null is returned. To determine whether the name is
     * not known, use the isNameKnown() method.
     * 
     * @return String
     */
    public String getUnqualifiedClassName() {
        if (clazz != null) {
            return clazz.getUnqualifiedName();
        }
        return null;
    }

    /**
     * Renders a method name according to the following parameters:
     *  - qualified - Whether or not the package qualifier is to be used.
     *  - includeClass - Whether or not the class name is to be rendered.
     *  - includeSignature - Whether or not the signature is to be included.
     * 
     * @param qualified
     * @param includeClass
     * @param includeSignature
     * @return String
     */
    public String getName(boolean qualified, boolean includeClass, boolean includeSignature) {
        if (isNameKnown()) {
            StringBuilder result = new StringBuilder();
            if (includeClass) {
                if (qualified) {
                    // A known name implies clazz and signaturePart are set.
                    result.append(clazz.getName());
                } else {
                    result.append(clazz.getUnqualifiedName());
                }
                result.append(DOT);
            }
            result.append(methodName);
            if (includeSignature) {
                result.append(SIGNATURE_START);
                for (int i = 0; i < signaturePart.length; i++) {
                    Type type = signaturePart[i];
                    if (qualified) {
                        result.append(type.getName());
                    } else {
                        result.append(type.getUnqualifiedName());
                    }
                    if (i < (signaturePart.length - 1)) {
                        result.append(COMMA);
                    }
                }
                result.append(SIGNATURE_END);
            }
            return result.toString();
        } else {
            return getMethodName();
        }
    }

    /**
     * Renders the name according to the following rules:
     *  If the fully qualified name length is not longer than the desired
     *  length, or the name is not known, then it is returned.
     *  
     *  Otherwise, the qualified class name is rendered along with the method
     *  name and abbreviated signature, and if shorter than the length then
     *  that is returned.
     *  
     *  Otherwise, the abbreviated class name is rendered along with the
     *  method name and abbreviated signature.
     * 
     * @param length
     * @return String
     */
    public String getName(int length) {
        String name = this.getName();
        // An unknown name returns its template whatever its length.
        if ((name.length() <= length)||(!isNameKnown())) {
            return name;
        } else {
            StringBuilder result = new StringBuilder();
            result.append(clazz.getName()).append(DOT).append(methodName);
            addAbbreviatedSignature(result);
            // This test is strict, while the check above allows equality.
            if (result.length() < length) {
                return result.toString();
            }
            result = new StringBuilder();
            result.append(clazz.getAbbreviatedName()).append(DOT).append(methodName);
            addAbbreviatedSignature(result);
            // This last form may still be longer than length.
            return result.toString();
        }
    }

    private void addAbbreviatedSignature(StringBuilder toStringBuilder) {
        toStringBuilder.append(SIGNATURE_START);
        for (int i = 0; i < signaturePart.length; i++) {
            Type type = signaturePart[i];
            toStringBuilder.append(type.getAbbreviatedName());
            if (i < (signaturePart.length - 1)) {
                toStringBuilder.append(COMMA);
            }
        }
        toStringBuilder.append(SIGNATURE_END);
    }

    @Override
    public String toString() {
        return getName();
    }
}

package com.ibm.java.diagnostics.common.datamodel.impl.data;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Represents standard Java methods.
 * 
 *
 */
public class JavaMethod implements  Method {

    // In summary, Java's grammar is:
    //  L[classname];    generic object reference
    //  I                int
    //  Z                boolean
    //  [/S/I/C/etc      array of the specified type
    //  V                void result

    private static final Type[] EMPTY_TYPE_ARRAY = new Type[0];

    // Sub-parts for parsing the signature part.
    private static final String PRIMITIVE = "[BCDFIJSZ]"; //$NON-NLS-1$
    /**
     * Matches from "L" up to the first ";", so dotted class names such as "Ljava.lang.String;" are
     * one token.
     */
    private static final String REFERENCE_TYPE = "L[^;]*;"; //$NON-NLS-1$
    private static final String PRIMITIVE_ARRAY_TYPE = "\\[+" + PRIMITIVE; //$NON-NLS-1$
    private static final String REFERENCE_ARRAY_TYPE = "\\[+" + REFERENCE_TYPE; //$NON-NLS-1$
    /**
     * A reference type is tried before the primitive alternatives, so the whole "L...;" token is
     * consumed at once. "([[Lfoo.bar.MyObject;J)" yields "[[Lfoo.bar.MyObject;" and "J".
     * Characters that match no alternative are skipped by find().
     */
    private static final String TYPE = "(?:"+REFERENCE_TYPE+")|"+PRIMITIVE+"|(?:"+PRIMITIVE_ARRAY_TYPE+")|(?:"+REFERENCE_ARRAY_TYPE+")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    
    // Matches a single parameter type within a signature.
    private static final Pattern PATTERN = Pattern.compile(TYPE); 

    private static final String COMMA = ", "; //$NON-NLS-1$
    private static final String DOT = "."; //$NON-NLS-1$

    /**
     * Filled with the method ID in hex: 255 becomes "ff".
     */
    private static final String UNKNOWN_NAME = Messages.getString("Method.unknown.method.template"); //$NON-NLS-1$
    private static final String SIGNATURE_START = "(";     //$NON-NLS-1$
    private static final String SIGNATURE_END = ")";     //$NON-NLS-1$
    private static final String PRETTY_NAME_APPEND_STRING = "()"; //$NON-NLS-1$
    
    private ObjectType clazz;
    private String methodName;
    private Type[] signaturePart; 

    /**
     * This is the method's identity: equals and hashCode use only this value.
     */
    private final long uniqueID;
    private boolean methodNameKnown = false;
    private String fullyQualifiedName;
    private String idString = null;

    /**
     * Creates a method object with an unknown name but a given unique ID.
     * Since the name is unknown it will not be possible to get the class name of the method.
     * @param aUID The unique ID representing the method.
     */
    public JavaMethod(long aUID) { 
        this.uniqueID = aUID;
    }

    /**
     * Creates a Java Method object.
     * @param aClass the fully qualified name of the class in which the method is defined.
     * @param aMethod the method name.
     * @param aSignature the method signature, excluding the return type, as a string. E.g.,
     * "()", "(Ljava.lang.String;)" or "([[Lfoo.bar.MyObject;J)"
     * @param aUID the ID representing this method
     */
    public JavaMethod(String aClass, String aMethod, String aSignature, long aUID) {
        this(aUID);
        // Sets the name only if aClass is non-null, so this constructor can still leave the name
        // unknown.
        setName(aClass, aMethod, aSignature);  
    }
    
    public void setName(String aClass, String aMethod, String aSignature) {        
        // The name can be set only once. Later calls, and calls with a null class, are ignored.
        // When aClass is non-null, aMethod and aSignature must be non-null too.
        if (this.clazz == null && aClass != null){
            this.clazz = ObjectType.getType(aClass);
            this.methodName = aMethod.trim();
            this.signaturePart = parseSignature(aSignature);
            // Clears the cached full name so getName rebuilds it from the new parts.
            this.fullyQualifiedName = null;
            this.methodNameKnown = true;
        }   
    }

    /**
     * Parses the method signature of the form "(Ljava.lang.String;)" or "([[Lfoo.bar.MyObject;J)".
     * @param fullSignature The signature value.
     * @return An array of types each representing a method parameter.
     */
    private Type[] parseSignature(final String fullSignature) {
        int lastBracket = fullSignature.lastIndexOf(JavaMethod.SIGNATURE_END);
        if (lastBracket < 0) { // Should never happen.
           lastBracket = fullSignature.length();           
        }
        // Drops the first character, expected to be "(". Without a ")" the rest of the string is
        // parsed. An empty signature throws StringIndexOutOfBoundsException.
        String signature = fullSignature.substring(1, lastBracket);

        Matcher matcher = PATTERN.matcher(signature);
        List<Type> matches = new ArrayList<Type>();
        while (matcher.find()) {
            String match = matcher.group(0);
            Type type = Type.getType(match);
            matches.add(type);
        }
        // "()" gives an empty array rather than null.
        return matches.toArray(EMPTY_TYPE_ARRAY);
    } 
    
    public String getClassName() {
        if (this.clazz != null) {
            return this.clazz.toString();                   
        } else {
            return null;        
        }
    }

    public String getMethodName() {
        if (this.methodName == null) {
            // The placeholder name is cached in methodName, so later calls return the same text.
            // setName can still replace it because setName checks clazz, not methodName.
            methodName = MessageFormat.format(UNKNOWN_NAME, Long.toHexString(uniqueID));
        }
        return this.methodName;
    }

    public String getMethodSignature() {
        // Null while the name is unknown. Otherwise, for example, "(int, java.lang.String)" with
        // ", " between parameters.
        if (signaturePart != null) {
            StringBuilder signature =  new StringBuilder();
            signature.append(SIGNATURE_START);
            for (int i=0; i< signaturePart.length; ++i) {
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

    @Override
    public String getName() {
        // Cached after the first call. setName resets it to null.
        if (this.fullyQualifiedName == null) {
            if (this.clazz == null) {
			fullyQualifiedName = MessageFormat.format(JavaMethod.UNKNOWN_NAME, getUniqueId());
            } else {
                this.fullyQualifiedName = this.clazz+DOT+this.methodName+getMethodSignature();
            }
		}
		return this.fullyQualifiedName;
	}

	public boolean isNameKnown() {
		return this.methodNameKnown;
	}

    public long getUniqueIdAsNumber() {
        return this.uniqueID;
    }

    @Override
    public String getUniqueId() {
        if (this.idString == null) {
            this.idString = Long.toHexString(uniqueID);
        }
        return this.idString;
    }
    
    /**
     * Two JavaMethods are equal exactly when their IDs match, whatever their names. A MethodNode
     * is compared through its anchor method.
     */
    public boolean equals(Object other) {
            
        if (this == other) {
            return true;
        }

        if (other instanceof JavaMethod) {
            JavaMethod castOther = (JavaMethod)other;
            if (uniqueID == castOther.uniqueID) {
                return true;
            }
            return false;
        } else if (other instanceof MethodNode) {
            Method method = ((MethodNode)other).getMethod();
            return this.equals(method);
        } else {
            return false;
        }
        
    }
    
    /**
     * The long is truncated to int. IDs that differ only in the high 32 bits share a hash code,
     * but equals still tells them apart.
     */
    public int hashCode() {
        // The hashcode is simply the uniqueID.
        return (int)uniqueID;
    }
    
    /**
     * Parameters are never shown: a known method gives, for example, "MyObject.run()".
     */
    public String getShortName() {
        if (this.isNameKnown()) {
            StringBuilder sb = new StringBuilder();
            sb.append(this.getUnqualifiedClassName());
            sb.append(JavaMethod.DOT);
            sb.append(this.getMethodName());
            sb.append(PRETTY_NAME_APPEND_STRING);
            return sb.toString();
        } else {
            return getName();
        }
    }

    /**
     * Create a short name.
     * @param name - name to create short name from.
     * @return - the short name created.
     */
    public static String getShortName(String name) {
        // "java.lang.String.valueOf(I)" becomes "java.lang.String.valueOf()" and then
        // "String.valueOf()". A name with one dot or none is returned after only the argument
        // step.
        int bracketIndex = name.indexOf("("); //$NON-NLS-1$
        // Remove method arguments.
        if (bracketIndex >=0) {
            name = name.substring(0,bracketIndex) + "()"; //$NON-NLS-1$
        }
        // Look for the second to last "."
        int lastDotIndex = name.lastIndexOf("."); //$NON-NLS-1$
        // A dot at index 0 is not treated as a separator.
        if (lastDotIndex > 0) {
            int secondLastDotIndex = name.lastIndexOf(".",lastDotIndex-1);  //$NON-NLS-1$
            if (secondLastDotIndex >=0) { 
                name = name.substring(secondLastDotIndex+1);
            }
        }
        return name;
    }
    
    public String getUnqualifiedClassName() {
        if (this.clazz != null) {
            return this.clazz.getUnqualifiedName();
        } else {
            return null;
        }
    
    }
    
    /**
     * Relies on isNameKnown, which guarantees clazz and signaturePart are set. showPackageName
     * also controls how parameter types are named.
     */
    public String getName(boolean showPackageName, boolean showClassName, boolean showParameters) {
        
        if (this.isNameKnown()) {
            StringBuilder name = new StringBuilder();
            if (showClassName) {
                if (showPackageName) {
                    name.append(this.clazz.getName());
                }else{
                    name.append(this.clazz.getUnqualifiedName());
                }
                name.append(DOT);
            }
            name.append(this.methodName);
            if (showParameters) {
                name.append(SIGNATURE_START);
                for (int i=0; i< this.signaturePart.length; ++i) {
                    Type type = this.signaturePart[i];
                    if (showPackageName) {
                        name.append(type.getName());
                    }else{
                        name.append(type.getUnqualifiedName());
                    }
                    if (i < this.signaturePart.length - 1) {
                        name.append(COMMA);
                    }
                 }
                name.append(SIGNATURE_END);
            }
            return name.toString();
        } else {
            return this.getMethodName();
        }       
    }
    
    @Override
    public String getName(final int limit) {
        String normalName = getName();
        // Unknown names are returned whole, whatever the limit.
        if (normalName.length() <= limit || !isNameKnown()) {
            return normalName;
        }
        
        // We need to include at least some class name.
        // Start with the longest version. We'll shrink down if necessary.
        StringBuilder abbreviatedName = new StringBuilder();
        // The first attempt keeps the full class name but abbreviates the parameters.
        abbreviatedName.append(this.clazz.getName());
        abbreviatedName.append(DOT);
        abbreviatedName.append(this.methodName);
        addAbbreviatedSignature(abbreviatedName);

        // If that is still too long, the class name is abbreviated too. The result is not
        // truncated, so it can still exceed the limit.
        if (abbreviatedName.length() >= limit) {
            abbreviatedName = new StringBuilder();
            abbreviatedName.append(this.clazz.getAbbreviatedName());
            abbreviatedName.append(DOT);
            abbreviatedName.append(this.methodName);
            addAbbreviatedSignature(abbreviatedName);
        }
        return abbreviatedName.toString();        
    }
    
    private void addAbbreviatedSignature(StringBuilder abbreviatedName) {
        abbreviatedName.append(SIGNATURE_START);
        for (int i=0; i< this.signaturePart.length; ++i) {
            Type type = this.signaturePart[i];
            abbreviatedName.append(type.getAbbreviatedName());
            if (i < this.signaturePart.length - 1) {
                abbreviatedName.append(COMMA);
            }
         }
        abbreviatedName.append(SIGNATURE_END);
    }

	public String toString() {
		return getName();
	}
   
}

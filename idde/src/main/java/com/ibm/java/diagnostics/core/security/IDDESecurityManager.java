package com.ibm.java.diagnostics.core.security;

import com.ibm.java.diagnostics.core.LoggerFactory;
import com.ibm.java.diagnostics.core.messages.MessageTypeSecurity;
import com.ibm.java.diagnostics.core.security.aes.AESPBEncryption;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A static manager for the IDDE security to be used when logging. The
 * manager provides the security tokens and passwords for encryption of IDDE
 * logs.
 * 
 */
public class IDDESecurityManager {

    /**
     * The Token that will be used to initiate Encryption.
     * 
     */
    private static String token = null;

    /**
     * The Password that will be used to initiate Encryption.
     * 
     */
    private static String password = null;

    /**
     * The AESPBEncryption object used to access security methods.
     * 
     */
    private static AESPBEncryption encryptionObject = null;

    /**
     * Indicates if Encryption of the IDDE investigation log is on or off.
     */
    private static boolean encryptInvestigationLog = true;

    /**
     * The logger for IDDE Security objects.
     */
    private final static Logger logger = LoggerFactory.getLoggerFor(LoggerFactory.loggers.SECURITY);
    
    /**
     * Unique ID used for logging.
     */
    public static final String LOG_ENCRYPTION_ID = "IlogPreference";

    /**
     * The name of the secure preference used for storing the credentials.
     */
    private static String IDDE_SECURE_PREFERENCE = "com.ibm.java.diagnostics.idde";

    /**
     * The key in the preference used for storing the token.
     */
    private static String IDDE_PREFERENCE_TOKEN = "token";

    /**
     * The key in the preference used for storing the password.
     */
    private static String IDDE_PREFERENCE_PASSWORD = "password";

    private final static String ISA_SUFFIX = ".isa";

    /**
     * Returns the key used for the token.
     * 
     */
    public static String getIDDEPreferenceToken() {
        return IDDE_PREFERENCE_TOKEN;
    }

    /**
     * Returns the key used for the password.
     * 
     */
    public static String getIDDEPreferencePassword() {
        return IDDE_PREFERENCE_PASSWORD;
    }

    /**
     * Returns the preference used for the security credentials. This preference
     * will be different depending on if the session is launched from ISA 4 or
     * not.
     * 
     */
    public static String getIDDESecurePreference() {
        String temp = IDDE_SECURE_PREFERENCE;
        if (isRunningInISA4()) {
            // With the ISA 4 property set, the preference name becomes
            // "com.ibm.java.diagnostics.idde.isa".
            temp = IDDE_SECURE_PREFERENCE + ISA_SUFFIX;
        }
        return temp;
    }

    /**
     * Returns a boolean which indicates if Encryption of the IDDE
     * investigation log is on or off.
     * 
     */
    public static boolean isInvestigationLogEncrpytionOn() {
        return encryptInvestigationLog;
    }

    /**
     * Indicates if Encryption of the IDDE investigation log is on or off.
     * 
     * @param encryptInvestigationLog
     *            a boolean representing if encryption is on or off.
     */
    public static void setInvestigationLogEncrpytion(boolean encryptInvestigationLog) {
        IDDESecurityManager.encryptInvestigationLog = encryptInvestigationLog;
    }

    /**
     * Sets the token used in encryption.
     * 
     * @param token
     *            The token as a String
     */
    public static void setToken(String token) {
        IDDESecurityManager.token = token;
    }

    /**
     * Sets the password and token used in encryption.
     * 
     * @param token
     *            The token as a String
     * @param password
     *            The password as a String
     */
    public static void setupSecurity(String password, String token) {
        // The password and token must both be set before updateEncryptionObject, which reads them
        // through the getters.
        setPassword(password);
        setToken(token);
        updateEncryptionObject();
    }

    /**
     * Generates a new Token to be used for a new Encryption session.
     */
    public static void generateNewToken() {
        try {
            // The previous encryption object is replaced before init, so a failed init leaves a
            // new uninitialised object in place.
            encryptionObject = new AESPBEncryption();
            // Initialising with only a password lets the encryption object create its own token,
            // which is then stored as hex.
            encryptionObject.init(getPassword());
            setToken(encryptionObject.getToken().toHex());
        }
        catch (SecurityException e) {
            // Failures are logged, not rethrown, so the token keeps its previous value when init
            // fails.
            logger.log(Level.WARNING, MessageTypeSecurity.ERROR_SETTING_SECURE_CREDENTIALS.getMessage(e.getMessage()), e);
        }
    }

    /**
     * Returns this Security Manager's token.
     * 
     * @return returns the Token as a String
     */
    public static String getToken() {
        return token;
    }

    /**
     * Returns this Security Manager's password.
     * 
     * @return returns the Password as a String
     */
    public static String getPassword() {
        return password;
    }

    /**
     * Sets the Security Manager's password.
     * 
     * @param password
     *            The password as a String
     */
    public static void setPassword(String password) {
        IDDESecurityManager.password = password;
    }

    /**
     * Does the work to update all the Security Manager's Encryption Objects.
     */
    public static void updateEncryptionObject() {
        try {
            // As in generateNewToken, the old object is discarded even if init then fails.
            encryptionObject = new AESPBEncryption();
            // Uses whatever password and token are currently held, which may still be null if they
            // were never set.
            encryptionObject.init(getPassword(), getToken());
        }
        catch (SecurityException e) {
            // Callers get no exception here and must check the logs to detect that credentials
            // were not applied.
            logger.log(Level.WARNING, MessageTypeSecurity.ERROR_SETTING_SECURE_CREDENTIALS.getMessage(e.getMessage()), e);
        }
    }

    /**
     * Sets the Security Manager's Encryption Object.
     * 
     * @param newEncObject
     *            The new AESPBEncryption object to be used.
     */
    public static void setEncrytionObject(AESPBEncryption newEncObject) {
        encryptionObject = newEncObject;
    }

    /**
     * Gets the Security Manager's Encryption Object.
     * 
     * @return Returns the current AESPBEncryption object.
     * 
     */
    public static AESPBEncryption getEncrytionObject() {
        return encryptionObject;
    }

    /**
     * Lets the caller know if the search should be modified to use a different
     * "Secure Registry" or not.
     * 
     * @return true of the search should use a different "Secure Registry"
     *         preference.
     */
    private static boolean isRunningInISA4() {
        // Only the presence of the property matters; any value, even an empty one, counts as
        // running in ISA 4.
        String isa4Prop = System.getProperty("com.ibm.java.diagnostics.idde.isa4");
        if (isa4Prop != null) {
            return true;
        }
        return false;
    }

}

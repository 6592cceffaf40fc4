package com.ibm.java.diagnostics.core.security;

/**
 * A security class that is capable of providing password based encryption.
 * 
 * 
 *
 */
public interface IPBEncryption extends IEncryption{

    /**
     * Inits the PB encryption with a specific security token.
     * @param password - The password to use.
     * @param token - The security token to use.
     * @throws SecurityException
     */
    void init(String password, String token) throws SecurityException ;
    
    /**
     * Inits the PB encryption with a random security token.
     * @param password - The password to use.
     * @throws SecurityException
     */
    void init(String password) throws SecurityException ;
}

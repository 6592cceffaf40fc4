package com.ibm.java.diagnostics.core.security;

import java.io.Serializable;

/**
 * Interface to allow for arbitrary token types to be used
 * 
 *
 */
public interface ISecurityToken extends Serializable {
    /**
     * Return a hex encoded string version of the token
     * 
     * @return a hex encoded string of the token.
     */
    public String toHex();
}

package com.ibm.java.diagnostics.core.security;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;

/**
 * Interface to allow encryption objects to share methods.
 *
 * Implementing classes should support encryption and decryption.
 *
 */
public interface IEncryption {

    /**
     * Encrypt the inputStream to an array of bytes
     *
     * @param encryptFrom
     *            Input stream to encrypt (Not Closed by this method).
     * @return An array of bytes containing the encrypted input stream.
     * @throws SecurityException
     *             if the cipher fails to be initialized.
     */
    byte[] encrypt(InputStream encryptFrom) throws SecurityException;

    /**
     * Encrypt the inputStream to the outputStream.
     *
     * @param encryptFrom
     *            Input stream to encrypt (Not Closed by this method).
     * @param encryptTo
     *            The output stream to write encrypted data to (Not Closed by
     *            this method).
     * @throws SecurityException
     *             if the cipher fails to be initialized.
     */
    void encrypt(InputStream encryptFrom, OutputStream encryptTo) throws SecurityException;

    /**
     * Encrypt the inputFile to the output file.
     *
     * @param encryptFrom
     *            Input file to encrypt (Not Closed by this method).
     * @param encryptTo
     *            The output file to write encrypted data to (Not Closed by this
     *            method).
     * @throws SecurityException
     *             if the cipher fails to be initialized.
     */
    void encrypt(File encryptFrom, File encryptTo) throws SecurityException;

    /**
     * Encrypt the inputStream to the output file.
     *
     * @param encryptFrom
     *            Input stream to encrypt (Not Closed by this method).
     * @param encryptTo
     *            The output file to write encrypted data to.
     * @throws SecurityException
     *             if the cipher fails to be initialized.
     */
    void encrypt(InputStream encryptFrom, File encryptTo) throws SecurityException;

    /**
     * Decrypt an inputStream into an output Stream.
     *
     * @param decryptFrom
     *            The encrypted input stream (Not Closed by this method).
     * @param decryptTo
     *            The output stream to write decrypted data to (Not closed by
     *            this method).
     * @throws SecurityException
     *             if the cipher fails to be initialized.
     */
    void decrypt(InputStream decryptFrom, OutputStream decryptTo) throws SecurityException;

    /**
     * Decrypt an input file into an output file.
     *
     * @param decryptFrom
     *            The encrypted input file (Not Closed by this method).
     * @param decryptTo
     *            The output file to write decrypted data to (Not closed by this
     *            method).
     * @throws SecurityException
     *             if the cipher fails to be initialized.
     */
    void decrypt(File decryptFrom, File decryptTo) throws SecurityException;

    /**
     * Decrypt an input file into an output stream.
     *
     * @param decryptFrom
     *            The encrypted input file (Not Closed by this method).
     * @param decryptTo
     *            The output stream to write decrypted data to (Not closed by
     *            this method).
     * @throws SecurityException
     *             if the cipher fails to be initialized.
     */
    void decrypt(File decryptFrom, OutputStream decryptTo) throws SecurityException;

    /**
     * Decrypt the input stream to an array of bytes
     *
     * @param decryptFrom
     *            Encrypted Input stream.
     * @return An array of bytes containing the decrypted input stream.
     * @throws SecurityException
     *             if the cipher fails to be initialized.
     */
    byte[] decrypt(InputStream decryptFrom) throws SecurityException;

    /**
     * Initialise the class to use the string value of the token provided.
     *
     * @param token
     *            The token required to initialise the class (hex-encoded)
     * @throws SecurityException
     *             if the cipher fails to be initialized.
     */
    void setToken(String token) throws SecurityException;

    /**
     * Get the Token Object that represents the encryption/decryption token.
     *
     * @return The key to return
     */
    ISecurityToken getToken();

    /**
     * Get the Cipher Output Stream to encrypt data to. Make sure to close the
     * returned output stream before closing the original output stream.
     *
     * @param os
     *            Output stream to wrap around.
     * @return The cipher output stream to use in encryption functions. Remember
     *         to close it before closing os!
     * @throws SecurityException
     *             if the cipher fails to be initialized.
     */
    CipherOutputStream getCipherOutputStream(OutputStream os) throws SecurityException;

    /**
     * Get a Cipher Input Stream to decrypt data from. Make sure to close the
     * returned input stream before closing the original input stream.
     *
     * @param is
     *            Input stream to wrap around.
     * @return The cipher input stream to use in decryption methods. Remember to
     *         close it before closing is!
     * @throws SecurityException
     *             if the cipher fails to be initialized.
     */
    CipherInputStream getCipherInputStream(InputStream is) throws SecurityException;

}

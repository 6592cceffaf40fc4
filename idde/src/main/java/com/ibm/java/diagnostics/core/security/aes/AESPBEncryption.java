/*
 * Derives an AES key from a password with PBKDF2 and keeps the salt and any IV in a token, so the
 * same password and token string can rebuild the key later. Either init or setToken-then-init must
 * run before any encrypt or decrypt call, because getCipher reads both the key and the token.
 */
package com.ibm.java.diagnostics.core.security.aes;

import com.ibm.java.diagnostics.core.LoggerFactory;
import com.ibm.java.diagnostics.core.messages.MessageTypeSecurity;
import com.ibm.java.diagnostics.core.security.IPBEncryption;
import com.ibm.java.diagnostics.core.security.ISecurityToken;
import com.ibm.java.diagnostics.core.security.SecurityException;

import java.security.Key;
import java.security.SecureRandom;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class AESPBEncryption extends AESEncryption implements IPBEncryption
{
	private Key key					= null;
	private AESPBToken	token		= null;
	private final Cipher	cipher;

	private static final Logger	logger			= LoggerFactory.getLoggerFor(LoggerFactory.loggers.SECURITY);

	/**
	 * Default constructor, used to create the AES mechanism
	 * 
	 * @throws SecurityException
	 *             if the cipher cannot be created
	 */
	public AESPBEncryption() throws SecurityException
	{
		super();
		try
		{
			// Builds the transformation "AES/ECB/PKCS5Padding"; this one Cipher instance is kept
			// and re-initialised on every getCipher call.
			this.cipher = Cipher.getInstance(ALGORITHM + ALGORITHM_OPTIONS);
		}
		catch (final Exception e)
		{
			throw new SecurityException(e);
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.core.security.aes.AESEncryption#getCipher(int)
	 */
	@Override
	protected Cipher getCipher(int encryptionMode) throws SecurityException
	{
		try
		{
			// In ECB mode the cipher reports no IV, so a token made by init holds an empty IV and
			// takes this branch.
			if (this.token.getInitVector() == null)
			{
				this.cipher.init(encryptionMode, this.key);
			}
			else
			{
				this.cipher.init(encryptionMode, this.key, this.token.getInitVector());
			}
			return this.cipher;
		}
		catch (final Exception e)
		{
			throw new SecurityException(e);
		}
	}

	@Override
	public void setToken(String tokenString) throws SecurityException
	{
		// Parses a hex token string: a 16-digit length header, then the salt and the IV.
		this.token = new AESPBToken(tokenString);
	}
	
	@Override
	public ISecurityToken getToken()
	{
		return this.token;
	}

	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.core.security.IPBEncryption#init(java.lang.String, java.lang.String)
	 */
	@Override
	public void init(String password, String token) throws SecurityException
	{
		// The key can be derived only once per instance, so a second init is rejected before the
		// token is replaced.
		if (this.key != null)
		{
			throw new SecurityException(MessageTypeSecurity.ERROR_ALREADY_INITIALISED.getMessage());
		}
		// set the token
		this.setToken(token);

		// The token is set first, so this call reuses its salt instead of generating a new one.
		this.init(password);

	}

	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.core.security.IPBEncryption#init(java.lang.String)
	 */
	@Override
	public void init(String password) throws SecurityException
	{

		/*
		 * derived key to a key specification to initialise the cipher
		 */
		if (this.key != null)
		{
			throw new SecurityException(MessageTypeSecurity.ERROR_ALREADY_INITIALISED.getMessage());
		}
		try
		{
			final SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
			// The 256-byte buffer is filled randomly only when there is no token; otherwise the
			// token's salt replaces it.
			byte[] salt = new byte[SALT_SIZE];

			if (this.token!=null)
			{
				salt = this.token.getSalt();
			}
			else
			{
				random.nextBytes(salt);
			}

			// Uses 1000 PBKDF2 iterations and a 128-bit output, giving a 16-byte AES key.
			final PBEKeySpec keySpec = new PBEKeySpec(password.toCharArray(), salt, ITERATION_COUNT, KEY_SIZE);
			final SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");

			final Key localKey = secretKeyFactory.generateSecret(keySpec);
			keySpec.clearPassword();

			this.key = new SecretKeySpec(localKey.getEncoded(), ALGORITHM);

			if (this.token==null)
			{
				// Initialising the cipher here lets the new token capture whatever IV the cipher
				// produced.
				this.cipher.init(Cipher.ENCRYPT_MODE, this.key);
				this.token = new AESPBToken(salt, this.cipher);
			}

		}
		catch (final Exception e)
		{
			logger.log(Level.WARNING, "AESPBEncryption init", e);
			throw new SecurityException("Failed to initialise key, encryption and decryption services are not available.", e);
		}

	}

}

package com.ibm.java.diagnostics.core.security.aes;

import com.ibm.java.diagnostics.core.messages.MessageTypeSecurity;
import com.ibm.java.diagnostics.core.security.ISecurityToken;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

/**
 * Hex form: 16 hex digits holding the salt length in the high 32 bits and the IV length in the low
 * 32 bits, then the salt bytes, then the IV bytes. For a 256-byte salt and no IV, the header is
 * 0000010000000000 and the total is 16 + 512 = 528 characters.
 */
public class AESPBToken implements ISecurityToken
{
	private static final long	serialVersionUID	= 6479037247836574510L;
	private final byte[]				salt;
	private final byte[]				initVector;
	private String				hex					= null;

	/**
	 * constructor
	 * @param salt
	 * @param cipher
	 */
	public AESPBToken(byte[] salt, Cipher cipher)
	{
		// The salt is copied so later changes to the caller's array do not alter the token.
		this.salt = new byte[salt.length];
		System.arraycopy(salt, 0, this.salt, 0, salt.length);

		if (cipher.getIV() == null)
		{
			this.initVector = new byte[0];
		}
		else
		{
			this.initVector = new byte[cipher.getIV().length];
			System.arraycopy(cipher.getIV(), 0, this.initVector, 0, this.initVector.length);
		}
	}

	/**
	 * constructor
	 * @param token hex string for token
	 * @throws SecurityException 
	 */
	public AESPBToken(String token) throws SecurityException
	{
		// Anything shorter than the 16-digit length header is rejected. Non-hex header characters
		// surface as a NumberFormatException from the parse.
		if (token.length() < 16)
		{
			throw new SecurityException(MessageTypeSecurity.ERROR_INVALID_TOKEN_LENGTH.getMessage());
		}

		// work out how big the salt and initVector are
		final long size = Long.parseLong(token.substring(0, 16), 16);
		final int saltLen = (int) (size >> 32);
		final int initVectorLen = (int) (size & (0xFFFFFFFFL));

		// The declared lengths must account for every character exactly. Two hex digits per byte
		// plus the header.
		if ((((saltLen + initVectorLen) * 2) + 16) != token.length())
		{
			throw new SecurityException(MessageTypeSecurity.ERROR_INVALID_TOKEN_LENGTH.getMessage());
		}
		// extract the salt
		int pos = 16 + (saltLen * 2);
		String hex = token.substring(16, pos);

		this.salt = this.hexToArray(hex);

		// extract the initVector
		if (pos < token.length())
		{
			hex = token.substring(pos);
			this.initVector = this.hexToArray(hex);
		}
		else
		{
			this.initVector = new byte[0];
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.core.security.ISecurityToken#toHex()
	 */
	@Override
	public String toHex()
	{
		// The cache stays valid because salt and initVector are final and never modified.
		if (this.hex == null)
		{
			// encode into a hex string
			final long size = (((long) this.salt.length) << 32) | this.initVector.length;
			this.hex = String.format("%016x", size) + this.arrayToHex(this.salt) + this.arrayToHex(this.initVector);
		}
		return this.hex;
	}

	/**
	 * @param arry
	 * @return the bytes as a hex string
	 */
	private String arrayToHex(byte[] arry)
	{
		final StringBuffer data = new StringBuffer(arry.length * 2);

		for (int i = 0; i < arry.length; i++)
		{
			// A negative byte is formatted as its unsigned value, so every byte gives exactly two
			// digits, for example -1 gives ff.
			data.append(String.format("%02x", arry[i]));
		}
		return data.toString();
	}

	/**
	 * @param hex
	 * @return the bytes encoded by the hex string
	 */
	private byte[] hexToArray(String hex)
	{
		final byte[] data = new byte[hex.length() / 2];
		for (int i = 0,j = 0; i < data.length; i++, j += 2)
		{
			final String number = hex.substring(j, j + 2);
			// The parse yields 0 to 255, and the cast folds the upper half back, so ff becomes -1.
			data[i] = (byte) Integer.parseInt(number, 16);
		}
		return data;
	}

	/**
	 * @return a copy of the salt
	 */
	public byte[] getSalt()
	{
		final byte[] returnSalt = new byte[this.salt.length];
		System.arraycopy(this.salt, 0, returnSalt, 0, returnSalt.length);
		return returnSalt;
	}

	/**
	 * @return the init vector, or null if there is none
	 */
	public IvParameterSpec getInitVector()
	{
		// An empty IV maps to null, which tells AESPBEncryption.getCipher to initialise without an
		// IV.
		if (this.initVector.length == 0)
		{
			return null;
		}
		else
		{
			final IvParameterSpec ivParam = new IvParameterSpec(this.initVector);
			return ivParam;
		}

	}

}

package com.ibm.java.diagnostics.core.security.aes;

import com.ibm.java.diagnostics.core.LoggerFactory;
import com.ibm.java.diagnostics.core.security.IEncryption;
import com.ibm.java.diagnostics.core.security.SecurityException;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;

/**
 * Base for AES file and stream encryption. Subclasses supply the cipher through getCipher, and
 * each public overload passes a fixed mode down to the matching protected method.
 */
public abstract class AESEncryption implements IEncryption
{
	protected static final String				ALGORITHM			= "AES";
	protected static final String				ALGORITHM_OPTIONS	= "/ECB/PKCS5Padding";
	protected static final int					SALT_SIZE			= 256;
	protected static final int					ITERATION_COUNT		= 1000;
	protected static final int					KEY_SIZE			= 128;

	private static final Logger					logger						= LoggerFactory.getLoggerFor(LoggerFactory.loggers.SECURITY);

	@Override
	public void encrypt(File fileToEncrypt, File fileToOutput) throws SecurityException
	{
		this.encrypt(fileToEncrypt, fileToOutput, Cipher.ENCRYPT_MODE);
	}

	@Override
	public void encrypt(InputStream inputStream, File encryptedFile) throws SecurityException
	{
		this.encrypt(inputStream, encryptedFile, Cipher.ENCRYPT_MODE);
	}

	@Override
	public void decrypt(File encryptedFile, OutputStream outputStream) throws SecurityException
	{
		this.decrypt(encryptedFile, outputStream, Cipher.DECRYPT_MODE);

	}

	@Override
	public void decrypt(File encryptedFile, File decryptedFile) throws SecurityException
	{
		this.decrypt(encryptedFile, decryptedFile, Cipher.DECRYPT_MODE);
	}

	@Override
	public void encrypt(InputStream inputStream, OutputStream outputStream) throws SecurityException
	{
		this.encrypt(inputStream, outputStream, Cipher.ENCRYPT_MODE);
	}

	@Override
	public void decrypt(InputStream inputStream, OutputStream outputStream) throws SecurityException
	{
		this.decrypt(inputStream, outputStream, Cipher.DECRYPT_MODE);
	}

	@Override
	public byte[] encrypt(InputStream inputStream) throws SecurityException
	{
		return this.encrypt(inputStream, Cipher.ENCRYPT_MODE);
	}

	@Override
	public byte[] decrypt(InputStream inputStream) throws SecurityException
	{
		return this.decrypt(inputStream, Cipher.DECRYPT_MODE);
	}

	/**
	 * encrypt the contents of the input (raw) file to a file destination
	 *
	 * @param fileToEncrypt The file to be encrypted
	 * @param fileToOutput The destination file for the encrypted data
	 * @throws SecurityException in the case of an input/output error
	 */
	protected void encrypt(File fileToEncrypt, File fileToOutput, int encryptionMode) throws SecurityException
	{
		// The stream overload closes both streams: the input in a finally block, and the output
		// only after a successful write.
		try
		{
			final FileInputStream fis = new FileInputStream(fileToEncrypt);
			final FileOutputStream fos = new FileOutputStream(fileToOutput);
			this.encrypt(fis, fos, encryptionMode);
		}
		catch (final IOException e)
		{
			throw new SecurityException(e);
		}
	}

	/**
	 * encrypt the contents of the input (raw) stream and store the encrypted data on the provided target
	 *
	 * @param inputStream
	 * @param fileToOutput
	 * @throws SecurityException
	 */
	protected void encrypt(InputStream inputStream, File fileToOutput, int encryptionMode) throws SecurityException
	{
		try
		{
			final FileOutputStream fos = new FileOutputStream(fileToOutput);
			this.encrypt(inputStream, fos, encryptionMode);
		}
		catch (final IOException e)
		{
			throw new SecurityException(e);
		}
	}

	/**
	 * decrypt the contents of the input (encrypted) file and store the decrypted contents on the output stream
	 *
	 * @param encryptedFile The file containing the encrypted data
	 * @param outputStream The destination stream for the decrypted data
	 * @throws SecurityException in the case of an input/output error
	 */
	protected void decrypt(File encryptedFile, OutputStream outputStream, int cipherMode) throws SecurityException
	{
		FileInputStream inputStream = null;
		try
		{
			// Closing the cipher stream in decrypt(InputStream, int) also closes this file, but
			// only on the success path.
			inputStream = new FileInputStream(encryptedFile);
			this.decrypt(inputStream, outputStream, cipherMode);
		}
		catch (final IOException e)
		{
			throw new SecurityException(e);
		}
	}

	/**
	 * Use to encrypt the contents of the input stream and store the encrypted data on the provided output stream
	 *
	 * @param inputStream
	 * @param outputStream
	 * @throws SecurityException
	 */
	protected void encrypt(InputStream inputStream, OutputStream outputStream, int encryptionMode) throws SecurityException
	{

		// The whole input is encrypted into memory before anything is written, so memory use grows
		// with the input size.
		final byte[] bytes = this.encrypt(inputStream, encryptionMode);
		// save the output
		try
		{
			outputStream.write(bytes);

		}
		catch (final IOException e)
		{
			throw new SecurityException(e);
		}
		// The caller's stream is closed here too, so it cannot be written to after this call. It
		// is not closed if the write fails.
		this.close(outputStream);
	}

	/**
	 * Use to decrypt the contents of the input stream and store the decrypted data on the provided output stream
	 *
	 * @param inputStream
	 * @param outputStream
	 * @throws SecurityException
	 */
	protected void decrypt(InputStream inputStream, OutputStream outputStream, int cipherMode) throws SecurityException
	{
		final byte[] bytes = this.decrypt(inputStream, cipherMode);
		// save the output
		try
		{
			outputStream.write(bytes);
		}
		catch (final IOException e)
		{
			throw new SecurityException(e);
		}
		this.close(outputStream);
	}

	/**
	 * Return a cipher augmented stream which can be written to. The returned stream will encrypt the data contents of the stream and write them out.
	 *
	 * @param outputStream
	 * @throws SecurityException if the cipher cannot be initialised
	 */
	@Override
	public CipherOutputStream getCipherOutputStream(OutputStream outputStream) throws SecurityException
	{
		CipherOutputStream cipherOutputStream = null;
		Cipher cipher;
		// The caller must close the returned stream. Only close writes the final padded block.
		cipher = this.getCipher(Cipher.ENCRYPT_MODE);
		cipherOutputStream = new CipherOutputStream(outputStream, cipher);

		return cipherOutputStream;
	}

	/**
	 * Return a cipher augmented stream which can be read. The acquired stream will decrypt data as it is read.
	 * 
	 * @param inputStream
	 * @throws SecurityException if the cipher cannot be initialised
	 */
	@Override
	public CipherInputStream getCipherInputStream(InputStream inputStream) throws SecurityException
	{
		CipherInputStream cipherInputStream = null;
		Cipher cipher;
		cipher = this.getCipher(Cipher.DECRYPT_MODE);
		cipherInputStream = new CipherInputStream(inputStream, cipher);

		return cipherInputStream;
	}

	/**
	 * Encrypt the contents of an input stream and return the encrypted bytes
	 *
	 * @param inputStream the data to be encrypted
	 * @return the encrypted data
	 * @throws SecurityException in the case of an input/output error
	 */
	protected byte[] encrypt(InputStream inputStream, int cipherMode) throws SecurityException
	{

		CipherOutputStream cipherOutputStream = null;

		// The chunk size only affects how reads are batched. Any positive size gives the same
		// output.
		byte[] buffer = new byte[4096];

		try
		{
			final ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream();
			Cipher cipher;
			cipher = this.getCipher(cipherMode);
			// Create the cipher and output stream
			cipherOutputStream = new CipherOutputStream(bos, cipher);

			int read = 0;

			// read in data
			while ((read = inputStream.read(buffer)) != -1)
			{
				// send to cipher output stream.
				cipherOutputStream.write(buffer, 0, read);
			}
			cipherOutputStream.flush();
			// Closing the cipher stream runs the final cipher step, which writes the padded last
			// block into bos. Calling toByteArray before this would lose it. With the AES/PKCS5
			// cipher, 10 input bytes give 16 output bytes and 16 give 32.
			this.close(cipherOutputStream);

			// and return
			return bos.toByteArray();
		}
		catch (final Exception e)
		{
			// Every failure is wrapped with the same key-initialisation message, including a read
			// error from the input.
			logger.log(Level.WARNING, "AESEncryption encrypt", e);
			throw new SecurityException("Failed to initialise key, encryption and decryption services are not available. " + e.toString(), e);
		}
		finally
		{
			// The input is closed whether or not encryption succeeded.
			this.close(inputStream);
		}
	}

	/**
	 * decrypt the contents of the input (encrypted) file and store the decrypted contents in the destination file
	 *
	 * @param encryptedFile The file containing the encrypted data
	 * @param decryptedFile The destination file for the decrypted data
	 * @throws SecurityException in the case of an input/output error
	 */
	protected void decrypt(File encryptedFile, File decryptedFile, int cipherMode) throws SecurityException
	{
		FileInputStream inputStream = null;
		try
		{
			inputStream = new FileInputStream(encryptedFile);
			final FileOutputStream outputStream = new FileOutputStream(decryptedFile);
			this.decrypt(inputStream, outputStream, cipherMode);
		}
		catch (final IOException e)
		{
			throw new SecurityException(e);
		}
	}

	/**
	 * Decrypt the contents of an input stream and return the decrypted bytes
	 *
	 * @param inputStream the data to be decrypted
	 * @return the decrypted data
	 * @throws SecurityException in the case of an input/output error
	 */
	protected byte[] decrypt(InputStream inputStream, int cipherMode) throws SecurityException
	{
		CipherInputStream cipherInputStream = null;

		byte[] buffer = new byte[4096];

		try
		{
			final ByteArrayOutputStream bos = new ByteArrayOutputStream();
			Cipher cipher;
			cipher = this.getCipher(cipherMode);
			// Create the cipher and input stream
			cipherInputStream = new CipherInputStream(inputStream, cipher);

			int read = 0;

			// read in data
			while ((read = cipherInputStream.read(buffer)) != -1)
			{
				bos.write(buffer, 0, read);
			}
			// Closing the cipher stream also closes the wrapped input stream. This only happens
			// when reading completes without an exception.
			this.close(cipherInputStream);

			// and return
			return bos.toByteArray();
		}
		catch (final Exception e)
		{
			logger.log(Level.WARNING, "AESEncryption decrypt", e);
			throw new SecurityException("Failed to initialise key, encryption and decryption services are not available. " + e.toString(), e);
		}
	}

	/**
	 * Close the given object, ignoring any error.
	 *
	 * @param closeable the object to close, may be null
	 */
	protected void close(Closeable closeable)
	{
		// A null argument is allowed. Errors from close are ignored.
		if (closeable == null)
		{
			return;
		}

		try
		{
			closeable.close();
		}
		catch (final IOException e)
		{
		}
	}

	/**
	 * Return the {@link Cipher} used to encrypt and decrypt data.
	 * 
	 * @param cipherMode the {@link Cipher} mode to initialise with
	 * @return the configured {@link Cipher}
	 * @throws SecurityException
	 */
	protected abstract Cipher getCipher(int cipherMode) throws SecurityException;

}

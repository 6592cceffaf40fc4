package com.ibm.java.diagnostics.core;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Utilities for working with URL
 */
public class PluginUtilsURL {

	/**
	 * URL encode the specified URL
	 * @param data input
	 * @return encoded string
	 * @throws IOException
	 */
	final public static String URLEncode(String data) throws IOException{
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
						
		for( char c:data.toCharArray() ){
			
			// Besides letters and digits, the ASCII punctuation between 'Z' and 'a' (such as '_'
			// and '^') is also passed through unchanged.
			if(c < '0'
					||(c > '9' && c < 'A')
					||(c > 'z')				
					){
									
				// The output uses HTML-style decimal references, not percent-encoding, so "a b"
				// gives "a&#32;b".
				String encoding = "&#" + (int)c + ";";
				
				stream.write(encoding.getBytes());
			}else{
				// This writes only the low byte of the char; that is enough here because every
				// char reaching this branch is ASCII.
				stream.write(c);
			}
		}
			
		return new String(stream.toByteArray());
	}
	
	/**
	 * URL decoding is not supported
	 * @param data input URL
	 * @return never returns
	 * @throws UnsupportedOperationException always
	 */
	final public static String URLDecode(String data){
		throw new UnsupportedOperationException();
	}
	
	// Converts a jar file reference into a file reference
	public static File convertJarReference(String path) { 
		int pos = path.indexOf('!');		
		// Index 9 is the length of "jar:file:", so the file path starts right after that prefix. A
		// path with no '!' gives pos -1, and substring throws.
		String location = path.substring(9,pos);
		return new File(location);						
	}
	
	/**
	 * Determine if the URL represents a jar file reference
	 * @param url
	 * @return true if the parameter is for a jar
	 */
	public static boolean isURLforJar(String url){
		return url.startsWith("jar:file:");
		
	}
	
	/**
	 * Create a file from the url provided
	 * @param url url of file
	 * @return file reference
	 */
	public static File getFileFromURL(String url) {
	
		if(PluginUtilsURL.isURLforJar(url) ) {
			return convertJarReference(url);
		}else {
			try {
				//there are times when the URL is relative to the invoked working directory so can cause an exception
				URI uri = new URI(url);
				if(!uri.isAbsolute()) {
					return new File(url);
				}
				// new File(URI) rejects URIs that are not absolute "file:" URIs with
				// IllegalArgumentException, so callers must handle the null returned below.
				return new File(uri);				
			}catch( URISyntaxException e ) {
				return new File(url);
			}catch(IllegalArgumentException e) {
				return null;
			}
			
		}			
	}
	
	
	/**
	 * Get a hash for the uri
	 * @param uri uri to convert
	 * @return MD5 hash for uri
	 */
	public static String getHash(URI uri) {
		
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] md5 = digest.digest(uri.toString().getBytes());
				
			StringBuffer cacheID = new StringBuffer(md5.length*2);
			
			for(byte b:md5) {
				// Only the low nibble of each byte is kept, so the result is 16 hex digits taken
				// from a 16-byte digest, not the full 32-digit MD5 hex.
				cacheID.append( Long.toHexString(b&0x0F) );
			}
			return cacheID.toString();
		} catch (NoSuchAlgorithmException e) {
			// The checked exception is wrapped as unchecked, so callers need no throws clause.
			throw new IllegalArgumentException(e);
		}				
	}
	
}

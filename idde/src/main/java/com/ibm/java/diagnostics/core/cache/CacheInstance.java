/*
 * Keeps cache entries as files under one root directory, each at location/relativePath/eTag. The
 * constructor walks the tree to sum file lengths into a running size; store adds to it and purge
 * sets it to zero. store, load and the bulk rewrites in updateCompression and updateEncryption all
 * hold one reentrant lock. On disk, data is first passed through the cipher stream and the
 * finished file is then zipped in place; load undoes these in reverse order. Setting a flag
 * changes only later store and load calls until the matching update method rewrites the existing
 * files.
 */
package com.ibm.java.diagnostics.core.cache;

import com.ibm.java.diagnostics.core.LoggerFactory;
import com.ibm.java.diagnostics.core.messages.MessageTypeCache;
import com.ibm.java.diagnostics.core.security.IDDESecurityManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * An instance of a cache.
 * <p>
 * This is a class that manages a cache on disk.
 * <p>
 * When this is initialised, it calculates the current size of the cache in bytes.
 */
public class CacheInstance implements ICacheInstance {

	private static final Logger logger = LoggerFactory
			.getLoggerFor(LoggerFactory.loggers.CACHE);

	/**
	 * Root directory; entry paths and getRelativePath are resolved against it.
	 */
	private final File location;
    private final String id;
    /**
     * Only stored and returned; nothing in this class compares it with currentSize.
     */
    private long maxStorage = UNLIMITED;
    /**
     * Running byte count: the constructor fills it, store adds to it and purge sets it to zero.
     */
    private long currentSize = 0;
    private boolean compressed = false;
    private boolean enabled = true;
	private boolean encrypted = false;
	/**
	 * Shared by compress and uncompress; every caller of these runs while holding accessLock, so
	 * they never use it at the same time.
	 */
	private byte[] buffer = new byte[4096];
	private final Lock accessLock = new ReentrantLock();
		
	/**
	 * Suffix of the temporary zip that compress writes beside the original file.
	 */
	private final static String ZIP_EXT = ".zip";
	private static final String TMP = ".tmp";

	/**
	 * Create an instance
	 * 
	 * @param id
	 *            the unique ID of the cache
	 * @param location
	 *            the location of the cache on disk
	 */
    public CacheInstance(final String id, final File location) {
    	this.location = location;
        this.id = id;
        
        // Walks the tree once; for example, two files of 100 and 250 bytes in nested directories
        // give a starting size of 350.
        calculateInitialSizeOfCache(getLocation());
            
    }

    /**
     * Get the location of the cache instance
     * @return the {@link File} location
     */
    public File getLocation() {
        return location;
    }

    public String getId() {
        return id;
    }

	@Override
	public long getMaxStorage() {
		return maxStorage;
	}

	@Override
	public void setMaxStorage(long maxStorage) {
		this.maxStorage = maxStorage;
	}

	/**
	 * Removes everything below location but keeps location itself; the size goes to zero even if
	 * some deletions failed.
	 */
	public void purge() {
		deleteAllEntries(location);
		setSize(0L);
	}

    /**
     * Depth-first, because a directory's contents must go before the directory can be deleted. A
     * file that cannot be deleted is logged at FINE and left in place. listFiles returns null for
     * a missing path or a non-directory, so nothing happens then.
     */
    private void deleteAllEntries(File path) {
        File[] files = path.listFiles();
        if(files!=null){
	        for (File file : files) {
	        	if(file.isDirectory()){
	        		deleteAllEntries(file);
	        		file.delete();
	        	}else if(file.isFile()){
	        		if(!file.delete()){
	        			logger.log(Level.FINE, MessageTypeCache.CACHE_FILE_CORRUPTED.getMessage(getRelativePath(file)));
	        		}
	        	}
	        }
        }
    }

    private void calculateInitialSizeOfCache(File path) {
        File[] files = path.listFiles();
        if(files!=null){
	        for (File file : files) {
	        	if(file.isDirectory()){
	        		calculateInitialSizeOfCache(file);
	        	}else{
	        		addToSize(file.length());
	        	}
	        }
        }
	}

	/**
	 * Any existing file is truncated and rewritten by FileOutputStream. When encryption is on and
	 * an encryption object exists, the entry writes through the cipher stream. Every exception is
	 * logged at FINE and is not thrown to the caller.
	 */
	public void store(String relativePath, ICacheEntry entry){
		this.accessLock.lock();
        try{
	        File path = new File(location, relativePath);
	        
	        if(!path.exists()){
	        	path.mkdirs(); 
	        }
	        
	        File file = new File(path,entry.getETag());
	        try {
		        OutputStream out = new FileOutputStream(file);
				if (this.isEncrypted() && IDDESecurityManager.getEncrytionObject() != null) {
					OutputStream cipherOut = IDDESecurityManager
							.getEncrytionObject().getCipherOutputStream(out);
					out = cipherOut;
				}
		        entry.write(out);
		        // The length added is the file's size before any compression.
		        addToSize(file.length());
		        // The stream must be closed before compress, because compress reads the file back.
		        out.close();
		        if(compressed) compress(file);
        	} catch (Exception e) {
        		logger.log(Level.FINE, MessageTypeCache.CACHE_FILE_CORRUPTED.getMessage(e.getMessage()));
        	}
	    }finally{
	        this.accessLock.unlock();
	    }
        
	}
	
	@Override
	public void load(String relativePath, ICacheEntry entry) {
		this.accessLock.lock();
        try{
	        File path = new File(location, relativePath);
	        InputStream in = null;
	        
	        if(!path.exists()){
	        	return;
	        }
	        
	        File file = null;
	        try {
	        	ZipFile zipFile = null;
		        file = new File(path,entry.getETag());
				if(file.exists()){
					in = new FileInputStream(file);
					if(compressed) {
						zipFile = new ZipFile(file);
						// The ZipInputStream only finds the first entry, the one compress wrote.
						// The ZipFile then supplies a stream for that entry.
						ZipInputStream zipIn = new ZipInputStream(in);
						ZipEntry zipEntry = zipIn.getNextEntry();
						zipIn.close();
						in = zipFile.getInputStream(zipEntry);
					}
					if (this.isEncrypted() && IDDESecurityManager.getEncrytionObject() != null) {
						InputStream cipherIn = IDDESecurityManager
								.getEncrytionObject().getCipherInputStream(in);
						in = cipherIn;
					}
					entry.read(in);
					in.close();
					if(compressed && zipFile != null) zipFile.close();
				}
			} catch (Exception e) {
				logger.log(Level.FINE, MessageTypeCache.CACHE_FILE_ERROR.getMessage(e.getMessage()));
				if(file != null) file.delete();
			}
        }finally{
	        this.accessLock.unlock();
	    }
	}


	public void setCompressed(boolean value){
		compressed = value;
	}

	public void setEnabled(boolean value){
		enabled = value;
	}

	public boolean isCompressed(){
		return compressed;
	}

	public boolean isEnabled(){
		return enabled;
	}

	@Override
	public void setEncrypted(boolean value) {
		encrypted = value;
	}

	public boolean isEncrypted(){
		return encrypted;
	}

    /**
     * Zips or unzips every regular file in place. A file that fails is deleted and logged, and the
     * walk goes on. Running uncompress on a file that is not a zip finds no entry and leaves it as
     * it is.
     */
    private void processAllEntries(File path, boolean compress) {
        File[] files = path.listFiles();
        if(files!=null){
	        for (File file : files) {
	        	if(file.isDirectory()){
	        		processAllEntries(file, compress);
	        	}else if(file.isFile()){
	        		try {
	        			if(compress){
	        				compress(file);
	        			}else{
	        				uncompress(file);
	        			}
					} catch (IOException e) {
						/*
						 * We didn't compress the file correctly so delete and write error.
						 */
						file.delete();
        		logger.log(Level.FINE, MessageTypeCache.CACHE_COMPRESS_FAILURE.getMessage(getRelativePath(file)));
					}
	        	}
	        }
        }
	}

    /**
     * For each file: unzip it if compression is on, encrypt or decrypt it through a temp file,
     * then zip it again. Without an encryption object, files are only unzipped and zipped again.
     * An IOException from the zip steps ends the whole walk and reaches updateEncryption.
     */
    private void processAllEntriesForEncyption(File path, boolean encrpyted) throws IOException {
        File[] files = path.listFiles();
        if(files!=null){
	        for (File file : files) {
	        	if(file.isDirectory()){
	        		processAllEntriesForEncyption(file, encrpyted);
	        	}else if(file.isFile()){
	        		/*
	        		 * If compressed, uncompress and rename.
	        		 */
	        		if(isCompressed()){
	        			uncompress(file);
	        		}
	        		
	        		/*
	        		 * Now encrypt or decrypt and rename.
	        		 */
					try {
						if(encrpyted && IDDESecurityManager.getEncrytionObject() != null) {
		    					try {
									// The temp file goes beside the cache file, so renameTo stays
									// on one file system.
									File temp = File.createTempFile(file.getName(), TMP, file.getParentFile());
									// The original is deleted first so that the temp file can be
									// renamed to its name.
									IDDESecurityManager.getEncrytionObject().encrypt(file, temp);
									file.delete();
									temp.renameTo(file);
	    						} catch (IOException e) {
	    							/*
	    							 * We didn't encrypt the file correctly so delete and write error.
	    							 */
	    							file.delete();
	    	        		logger.log(Level.FINE, MessageTypeCache.CACHE_ENCRYPTION_FAILURE.getMessage(getRelativePath(file)));
	    						}
	    					
						} else if (IDDESecurityManager.getEncrytionObject() != null) {
   					try {
								File temp = File.createTempFile(file.getName(), TMP, file.getParentFile());
   					IDDESecurityManager.getEncrytionObject().decrypt(file, temp);
							file.delete();
						temp.renameTo(file);
	    					} catch (IOException e) {
	    						/*
	    						 * We didn't decrypt the file correctly so delete and write error.
	    						 */
	    						file.delete();
	    		logger.log(Level.FINE, MessageTypeCache.CACHE_ENCRYPTION_FAILURE.getMessage(getRelativePath(file)));
	    					}
	   					
						}
					} catch (com.ibm.java.diagnostics.core.security.SecurityException e) {
						// A SecurityException keeps the file and only logs it, unlike an
						// IOException.
						logger.log(Level.FINE, MessageTypeCache.CACHE_ENCRYPTION_FAILURE.getMessage(getRelativePath(file)));
					}
        	
        	/*
        	 * Now recompress if required.
        	 */
        	if(isCompressed()) {
        		compress(file);
        	}
        }
	        }
        }
    }
    

	/**
	 * Removes location's absolute path as a prefix; for location /c/x and file /c/x/a/b the result
	 * is "/a/b", with the leading separator kept.
	 */
	private String getRelativePath(File file) {
		return file.getAbsolutePath().substring(this.location.getAbsolutePath().length());
	}

    /**
     * Writes a zip with one entry, named after the file, to name.zip beside it. It then deletes
     * the original and renames the zip to the original name, so the path stays the same. If the
     * delete fails, the original stays and the .zip is left next to it.
     */
    private void compress(File file) throws IOException {
		File temp = new File(file.getParentFile(), file.getName().concat(ZIP_EXT));
		// Same path as file; used as the rename target once the original is gone.
		File backupName = new File(file.getParentFile(), file.getName());
    	FileInputStream in = new FileInputStream(file);
    	FileOutputStream out = new FileOutputStream(temp);
    	ZipOutputStream zip = new ZipOutputStream(out);
    	ZipEntry entry = new ZipEntry(file.getName());
    	zip.putNextEntry(entry);
		int read = 0;
		while((read = in.read(buffer)) != -1) {
			zip.write(buffer, 0, read);
		}
		zip.close();
		in.close();
		out.close();
		if(file.delete()) {
			temp.renameTo(backupName);
		}	
	}

	/**
	 * Copies the first zip entry into a temp file and puts it in place of the original. A file
	 * with no entry is left untouched.
	 */
	private void uncompress(File file) throws IOException {
		FileInputStream in = new FileInputStream(file);
		ZipInputStream zip = new ZipInputStream(in);
		ZipEntry entry = zip.getNextEntry();
		if(entry == null){
			zip.close();
			in.close();
			return;
		}
		File temp = File.createTempFile(entry.getName(), TMP, file.getParentFile());
		FileOutputStream out = new FileOutputStream(temp);
		int read = 0;
		while((read = zip.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
		zip.close();
		in.close();
		out.close();
		if(file.delete()) {
			temp.renameTo(file);
		}	
	}

	@Override
	public void updateEncryption() {
		try {
			this.accessLock.lock();
			try {
				processAllEntriesForEncyption(location, this.isEncrypted());
			} catch (IOException e) {
				logger.log(Level.FINE, e.getMessage());
			}
		}finally {
			this.accessLock.unlock();
		}
	}

	@Override
	public void updateCompression() {
		try {
			this.accessLock.lock();
			processAllEntries(location, this.isCompressed());
		}finally {
			this.accessLock.unlock();
		}
	}

	public long getSize() {
		return currentSize;
	}

	private void setSize(long size) {
		currentSize = size;
	}

	private void addToSize(long size){
		setSize(getSize()+size);
	}

	@Override
	public void deleteEntry(String cacheEntryID) {
		String filename = this.location.getAbsolutePath()+"/"+cacheEntryID;
		File entry = new File(filename);
		try {
			if(entry.exists()) {
				deleteAllEntries(entry);
				entry.delete();
			}
		}catch (Exception e) {
			// failures to delete the cache entry are ignored
		}
	}
}

package com.ibm.java.diagnostics.core.cache;

import com.ibm.java.diagnostics.core.LoggerFactory;
import com.ibm.java.diagnostics.core.messages.MessageTypeCache;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The cache manager is a class that caches instances and allows management of those instances.
 * <p>
 * It should be the only point to create CacheInstances and will reuse CacheInstances for the same instanceID
 * <p>
 * The root location of the caches is read from the property
 *    "<b>com.ibm.java.diagnostics.idde.core.cache.root</b>", which specifies the absolute location of the root (must exist).
 *    <p> If the property is not set or the location is not an existing directory, caching is disabled.
 */
public class CacheManager {

	/**
	 * The map of instance ID to cache instance
	 */
	private static Map<String,ICacheInstance> caches = new HashMap<String,ICacheInstance>();
	
	//The root folder to store the caches
	private static File cacheRoot;
	
	private final static Logger logger = LoggerFactory.getLoggerFor(LoggerFactory.loggers.CACHE);
	
	static {
		// We only need to do this once
		String root = System.getProperty("com.ibm.java.diagnostics.idde.core.cache.root");
		if(root == null){
			logger.log(Level.INFO, MessageTypeCache.CACHE_MANAGER_DISABLED.getMessage("com.ibm.java.diagnostics.idde.core.cache.root"));
			cacheRoot = null;
		}else{
			File temp = new File(root);
			
			//Check it exists
			if(temp.exists() && temp.isDirectory()){
				cacheRoot = temp;
			}else{
				logger.log(Level.WARNING, MessageTypeCache.CACHE_MANAGER_DISABLED_FILE.getMessage(temp.getAbsolutePath()));
				cacheRoot = null;
			}
		}
	}
	
	public static boolean isCacheEnabled(String id){
		return getCache(id).isEnabled();
	}
	
	/**
	 * Get the cache instance for the id
	 * @param id the id of the cache
	 * @return the {@link ICacheInstance} for this cache
	 */
	public static ICacheInstance getCache(String id){
		ICacheInstance cache = null;
		if(cacheRoot == null){
			cache = new DisabledCacheInstance(id);
		}else{
			cache = caches.get(id);
			
			if(cache == null){
				File instanceRoot = new File(cacheRoot, id);
				cache = new CacheInstance(id, instanceRoot);
				cache.setEnabled(true);
				caches.put(id, cache);
			}
		}
		return cache;
	}
	
	public static void removeCache(String id){
		// A caller that still holds the removed instance sees it disabled, and a later getCache
		// for the id creates a fresh instance over the same directory.
		ICacheInstance cache = caches.remove(id);
		//Disable the removed cache
		if(cache != null) {
			cache.setEnabled(false);
		}
	}
	
}

/*
 * Describes one cache entry found in a heap snapshot, identified by the object id held in the Node
 * superclass. Public fields carry key, value, timing and sharing details. getCacheEntry resolves
 * the cached object from the snapshot and keeps it in a private field.
 */
package com.ibm.java.diagnostics.memory.analyzer.was.query;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.Node;

import java.util.Date;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.snapshot.model.IObject;

/**
 * A class that represents an entry in a cache.
 */
public class CacheEntry extends Node {
    public String  cacheInstance;
    public String  key;
    public String  val;

    public Integer priority;
    public Integer timeLimit;
    public Integer inactivity;

    public Date    expirationTime;
    public Date    timeStamp;

    public String  sharingPolicy;
    /**
     * Sharing policy values.
     */
    public static final int NOT_SHARED = 1, SHARED_PUSH = 2, SHARED_PULL = 3, SHARED_PUSH_PULL = 4;

    public Boolean          persistToDisk;
    public Boolean          useBatch;

    /**
     * Cached result of getCacheEntry; while it stays null, each call repeats the snapshot lookup.
     */
    private IObject         _cacheEntry;
    
    public CacheEntry(int objectId, boolean firstLevel) {
        super(objectId, firstLevel);
    }

    /**
     * Gets the cached object in the cache entry.
     *
     * @throws SnapshotException
     */
    public IObject getCacheEntry(ISnapshot snapshot) throws SnapshotException {
        if (_cacheEntry != null)
            return _cacheEntry;

        // objectId is inherited from Node and must refer to an object in this snapshot.
        IObject obj = snapshot.getObject(objectId);
        _cacheEntry = (IObject) obj.resolveValue("object");     //$NON-NLS-1$
        // Falls back from the "object" field to the "value" field; if both are null, null is
        // returned.
        if (_cacheEntry == null)
            _cacheEntry = (IObject) obj.resolveValue("value");  //$NON-NLS-1$

        return _cacheEntry;
    }
}

package com.ibm.ejs.container.lock;

import java.util.Hashtable;

/** The locks of an EJB container by bean id, then the waits (test data). */
public class LockManager {
    public Hashtable<Object, Object> lockTable = new Hashtable<>();
    public Hashtable<Object, Object> waitTable = new Hashtable<>();
}

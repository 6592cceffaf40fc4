package com.ibm.ejs.container.lock;

import java.util.Hashtable;
import java.util.Vector;

/** The lock on one bean: its holders, then the calls waiting for it (test data). */
public class Lock {
    public Hashtable<Object, Object> holders = new Hashtable<>();
    public Hashtable<Object, Object> waiterTable = new Hashtable<>();
    public Vector<Object> waiters = new Vector<>();
}

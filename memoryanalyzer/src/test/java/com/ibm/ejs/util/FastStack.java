package com.ibm.ejs.util;

/** A thread's stack of EJB calls (test data). */
public class FastStack {
    public Object[] stack = new Object[4];
}

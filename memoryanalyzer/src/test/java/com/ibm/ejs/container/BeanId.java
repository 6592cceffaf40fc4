package com.ibm.ejs.container;

/** The id of an entity bean (test data). */
public class BeanId {
    public String primaryKey = "42";
}

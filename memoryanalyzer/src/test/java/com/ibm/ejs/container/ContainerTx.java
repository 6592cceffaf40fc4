package com.ibm.ejs.container;

/** An EJB container transaction (test data). */
public class ContainerTx {
}

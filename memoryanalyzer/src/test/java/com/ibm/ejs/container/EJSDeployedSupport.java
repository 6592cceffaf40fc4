package com.ibm.ejs.container;

/** One EJB method call on a thread's call stack, with its transaction (test data). */
public class EJSDeployedSupport {
    public ContainerTx currentTx;

    public EJSDeployedSupport(ContainerTx currentTx) {
        this.currentTx = currentTx;
    }
}

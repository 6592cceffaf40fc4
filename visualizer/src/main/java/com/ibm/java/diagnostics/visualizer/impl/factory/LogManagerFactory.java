package com.ibm.java.diagnostics.visualizer.impl.factory;

import java.util.logging.LogManager;

/**
 * Supplies the LogManager that LogFactory takes loggers from. getLogManager may return null;
 * StandardLogManagerFactory does so when it finds no configuration.
 */
public abstract class LogManagerFactory {

        
        /**
         * Resets the LogManager so that new logging output will be generated
         */
        public abstract void reset();
        
        public abstract LogManager getLogManager();
}

/*
 * Static facade whose getTrace and reset each pass straight through to the same-named static
 * methods of LogFactoryImpl, adding no logic or state.
 */
package com.ibm.java.diagnostics.common.util.logging;

import com.ibm.java.diagnostics.common.util.logging.impl.LogFactoryImpl;

import java.util.logging.Logger;

public class LogFactory {

    public static Logger getTrace(final Class<?> classToTrace) {
        final Logger logger = LogFactoryImpl.getTrace(classToTrace);
        return logger;
    }

    public static void reset() {
        LogFactoryImpl.reset();
    }
}

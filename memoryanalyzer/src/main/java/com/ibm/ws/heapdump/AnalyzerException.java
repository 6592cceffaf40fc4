/*
 * Checked failure that an analyzer reports with a message.
 */
package com.ibm.ws.heapdump;

class AnalyzerException extends Exception {
    AnalyzerException(String message) {
        super(message);
    }
}

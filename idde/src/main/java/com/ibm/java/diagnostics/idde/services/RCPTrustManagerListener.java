/*
 * A TrustManagerListener bound to one URL that shows a TrustCertificateDialog on the UI thread and
 * turns the user's choice into Answer.accept or Answer.reject.
 */
package com.ibm.java.diagnostics.idde.services;

import com.ibm.java.diagnostics.core.security.ssl.TrustManagerListener;
import com.ibm.java.diagnostics.idde.PluginUtils;
import com.ibm.java.diagnostics.idde.security.TrustCertificateDialog;

import java.net.URL;
import java.security.cert.X509Certificate;

import org.eclipse.swt.widgets.Display;

/**
 * Ask the user if the server is recognized as a TrustedServer
 */
public class RCPTrustManagerListener implements TrustManagerListener
{
    /**
     * Kept in a field so the anonymous Runnable can write it, and reset to false at the start of
     * each call so an earlier acceptance does not carry over.
     */
    boolean accept = false;
    private final URL url;

    public RCPTrustManagerListener(final URL url)
    {
        this.url = url;
    }

    public Answer accept(final X509Certificate[] chain, final String authType)
    {
        Display.getDefault().syncExec(new Runnable()
        {
            public void run()
            {
                accept = false;
                final TrustCertificateDialog dialog = new TrustCertificateDialog(PluginUtils.getShell(), chain, authType, url);
                if (dialog.open() == TrustCertificateDialog.ACCEPT_INDEX)
                {
                    accept = true;
                }
            }
        });

        // syncExec has returned by this point, so the flag holds this call's choice.
        return accept ? Answer.accept : Answer.reject;
    }

}

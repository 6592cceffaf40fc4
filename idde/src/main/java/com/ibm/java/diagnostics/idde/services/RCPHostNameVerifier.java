/*
 * Answers hostname verification by asking the user. verify blocks on the UI thread through
 * syncExec and shows a HostVerifyDialog with the host name and the peer principal's name. It
 * returns true only when the user picks the accept button.
 */
package com.ibm.java.diagnostics.idde.services;

import com.ibm.java.diagnostics.idde.PluginUtils;
import com.ibm.java.diagnostics.idde.messages.MessageTypeSecurity;
import com.ibm.java.diagnostics.idde.security.HostVerifyDialog;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;

import org.eclipse.swt.widgets.Display;

/** Ask the user if the require host is trusted */
public class RCPHostNameVerifier implements HostnameVerifier
{
    /*
     * (non-Javadoc)
     * 
     * @see javax.net.ssl.HostnameVerifier#verify(java.lang.String,
     * javax.net.ssl.SSLSession)
     */
    public boolean verify(final String hostname, final SSLSession session)
    {
        // A one-element array lets the anonymous Runnable set the result; syncExec finishes before
        // the return, so the value is read only after the dialog has closed.
        final boolean[] result = { false };
        Display.getDefault().syncExec(new Runnable()
        {
            public void run()
            {
                String principalName = MessageTypeSecurity.HOST_UNKNOWN.getMessage();
                try
                {
                    // getPeerPrincipal throws SSLPeerUnverifiedException when the peer's identity
                    // was not established, and then the "unknown host" text is kept.
                    principalName = session.getPeerPrincipal().getName();
                }
                catch (SSLPeerUnverifiedException exc)
                {
                    // keep the "unknown host" principal name
                }
                final HostVerifyDialog dialog = new HostVerifyDialog(PluginUtils.getShell(), hostname, principalName);
                // Any other dialog result leaves the answer false, so the host is rejected.
                if (dialog.open() == HostVerifyDialog.ACCEPT_INDEX)
                {
                    result[0] = true;
                }
            }
        });

        return result[0];
    }
}

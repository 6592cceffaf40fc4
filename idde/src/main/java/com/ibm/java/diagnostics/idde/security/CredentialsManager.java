package com.ibm.java.diagnostics.idde.security;

import com.ibm.java.diagnostics.core.LoggerFactory;
import com.ibm.java.diagnostics.idde.Activator;
import com.ibm.java.diagnostics.idde.PluginUtils;
import com.ibm.java.diagnostics.idde.messages.MessageTypeSecurity;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IPath;
import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.equinox.security.storage.StorageException;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;

/**
 * Utility for storing and managing credentials, creates the Secure Preferences node of nodes based off of domain name.
 * 
 */
public class CredentialsManager {

	/**
	 * Credentials are stored per domain as child nodes of SECURE_NODE_NAME, each holding a
	 * username and a password key.
	 */
	private final static Logger logger = LoggerFactory.getLoggerFor(LoggerFactory.loggers.SECURITY);

	private static final String SECURE_NODE_NAME = "/com/ibm/java/diagnostics/idde/credentials";
	private static final String SECURE_KEY_USERNAME = "username";
	private static final String SECURE_KEY_PASSWORD = "password";
	
	private ISecurePreferences root = null;
	
	private IPath rootFolder;
	private static CredentialsManager instance = null;
	
	/**
	 * Lazy singleton without synchronization; concurrent first calls can create more than one
	 * instance.
	 */
	public static CredentialsManager getInstance() {
		if ( instance == null ) {
			instance = new CredentialsManager();
		}
		return instance;
	}

	/**
	 * If opening the store fails, root stays null and every later method throws
	 * NullPointerException.
	 */
	private CredentialsManager() {
		try {

			rootFolder = Activator.getDefault().getStateLocation().append("credentials");
			File folder = rootFolder.toFile();			
			if (!folder.exists()) {
				folder.mkdirs();
			}
			File file = new File(folder, "auth.dat");

			URL url = file.toURI().toURL();
	       	// The secure store is kept in its own file under the plugin state location rather than
	       	// in the default secure storage.
	       	ISecurePreferences prefs = SecurePreferencesFactory.open(url, null);
        	root = prefs.node(SECURE_NODE_NAME);
		} catch ( Exception e) {
        	logger.log(Level.WARNING, MessageTypeSecurity.ERROR_LOCATION.getMessage(), e);
    		PluginUtils.showWarning(MessageTypeSecurity.TITLE_STORAGE_LOCATION.getMessage(), MessageTypeSecurity.ERROR_STORAGE_LOCATION.getMessage());
		}
	}
	
    /**
     * Generate the location of the secure node for a given domain
     * @param domain
     * @return A String containing the location of the secure node for a given domain
     */
    private String getDomainNode(String domain) {
        // For example "example.org" gives
        // "/com/ibm/java/diagnostics/idde/credentials/example.org".
        StringBuilder sb = new StringBuilder();
        sb.append(SECURE_NODE_NAME);
        sb.append("/");
        sb.append(domain);
        return sb.toString();        
    }

    /**
     * Clears all of the stored credentials 
     */
    public void clear()
    {
    	String[] nodeNames = root.childrenNames();
    	for (String domain : nodeNames) {
    		String id = getDomainNode(domain);
    		// childrenNames returns relative names, while id is an absolute path, so the lookup
    		// resolves against the store root.
    		if ( root.nodeExists(id) ) {
    			ISecurePreferences node = root.node(id);
    			node.removeNode();
    		}
    	}
    	try {
			root.flush();
		} catch (IOException e) {
        	logger.log(Level.WARNING, MessageTypeSecurity.ERROR_CLEAR_CREDENTIALS.getMessage(), e);
		}
    }

    /**
     * deletes the stored credentials for a given domain name. 
     * @param domain
     * @return True if the node for the domain exists, false otherwise
     */
    public boolean deleteLoginCredentials(String domain) {
    	String id = getDomainNode(domain);
    	if ( root.nodeExists(id) ) {
			ISecurePreferences node = root.node(id);
    		node.removeNode();
    		try {
                // Flushing writes the removal to auth.dat; a failure is only logged, so the node
                // may reappear after restart.
                root.flush();
            } catch (IOException e) {
            	logger.log(Level.WARNING, MessageTypeSecurity.ERROR_SAVE.getMessage(), e);
            } 
    		return true;
    	}
		return false;
	}   
    
    /**
     * Get the login credentials for a given domain 
     * @param domain
     * @return A username/password/domain credential
     */
    public Credentials getLoginCredentials(String domain) {
    	String id = getDomainNode(domain);
    	// Returns null both for an unknown domain and on a read failure; callers cannot tell these
    	// apart.
    	if ( root.nodeExists(id) ) {
			ISecurePreferences node = root.node(id);
			try {
				String username = node.get(SECURE_KEY_USERNAME, null); 
				String password = node.get(SECURE_KEY_PASSWORD, null);				
				return new Credentials(username, password, domain);
			} catch (StorageException e) {
	    		PluginUtils.showWarning(MessageTypeSecurity.ERROR_STORAGE.getMessage(), 
	    				MessageTypeSecurity.ERROR_GET_CREDENTIALS.getMessage(e.getMessage()));
				return null;
			}
    	}
		return null;
	}
	
    /**
     * Store a set of credentials
     * @param credentials - A set of credentials to store
     */
    public void storeCredentials(Set<Credentials> credentials)
    {
			for (Credentials c : credentials) {
				storeCredentials(c);
			}
    }
    
	/**
	 * Store a username/password/domain credential 
	 * @param credentials - the credential to store
	 */
	public void storeCredentials(Credentials credentials)
	{
		try {
			String id = getDomainNode(credentials.getDomain());
			ISecurePreferences node = root.node(id);
			// The true flag asks the store to encrypt the value.
			node.put(SECURE_KEY_USERNAME, credentials.getUsername(), true);
			node.put(SECURE_KEY_PASSWORD, credentials.getPassword(), true);
			try {
                root.flush();
            } catch (IOException e) {
            	logger.log(Level.WARNING, MessageTypeSecurity.ERROR_SAVE.getMessage(), e);
            } 
		} catch (StorageException e) {
        	logger.log(Level.WARNING, MessageTypeSecurity.ERROR_SAVE.getMessage(), e);
    		PluginUtils.showWarning(MessageTypeSecurity.ERROR_STORAGE.getMessage(), MessageTypeSecurity.ERROR_SAVE_CREDENTIALS.getMessage(e.getMessage()));
		}
	}
	
	/**
	 * List of the credentials. 
	 * @return A set of credentials.
	 */
	public Set<Credentials> listCredentials(){		
		Set<Credentials> credentials = new LinkedHashSet<Credentials>();
		String[] nodeNames = root.childrenNames();
		for (String domain : nodeNames) {
			Credentials c = getLoginCredentials(domain);
			// A domain whose read fails adds null to the set.
			credentials.add(c);
		}
		return credentials;
	}	

	/**
	 * Shared field so the result set inside syncExec can be returned; concurrent prompts would
	 * overwrite each other's value.
	 */
	private Credentials creds = null;
	
	public Credentials promptForCredentials(final String domain) {
		// prompt for the credentials on the UI thread
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				SecureStorageDialog dialog = new SecureStorageDialog(PluginUtils.getShell());
				// Reset on each prompt so a cancelled dialog returns null instead of earlier
				// credentials.
				creds = null;
				int retcode = dialog.open();
				if ( retcode == Window.OK ) {
					String username = dialog.getUsername();
					String password = dialog.getPassword();
					creds = new Credentials(username, password, domain );				
					if ( dialog.saveCredentials()) {
						CredentialsManager.this.storeCredentials(creds);
					}
				}
			}
			
		});
		return creds;
	}

}

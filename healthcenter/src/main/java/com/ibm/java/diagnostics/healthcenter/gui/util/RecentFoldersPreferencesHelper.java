/*
 * Keeps a most-recent-first list of folder paths in the GUI preferences under one key. The list is
 * used to report recent folders and to set the starting path of file and directory dialogs.
 * addFolder moves or inserts a path at the front, writes the list back and notifies every
 * registered FoldersListener. initializeDefaults seeds the same key with the working directory
 * and, when different, the home directory.
 */
package com.ibm.java.diagnostics.healthcenter.gui.util;

import com.ibm.java.diagnostics.common.datamodel.impl.preferences.SmartPreferences;
import com.ibm.java.diagnostics.common.util.weak.WeakHashSet;
import com.ibm.java.diagnostics.healthcenter.gui.GUIPreferenceInitializer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.osgi.service.prefs.Preferences;

public class RecentFoldersPreferencesHelper {

    private static final String ASTERISK = "*";

    private static final String[] STRING_TEMPLATE_ARRAY = new String[0];

    private static final String USER_DIR = "user.dir"; //$NON-NLS-1$
	private SmartPreferences preferences = GUIPreferenceInitializer.getInstance().getPreferences(new InstanceScope());
    private static final String USER_HOME = "user.home"; //$NON-NLS-1$

    /**
     * Class.toString() adds a "class " prefix, so the key is "class " plus the qualified class
     * name plus RecentFolders. The same key is used by the static defaults and the instance
     * methods.
     */
    private static final String PREFERENCE_NAME = RecentFoldersPreferencesHelper.class  + "RecentFolders"; //$NON-NLS-1$

    private static final int LIST_SIZE = 5;

    /**
     * Static, so listeners added through one instance are notified by addFolder on any other. The
     * set is created by the first constructor call.
     */
    private static Set<FoldersListener> listeners;

    @SuppressWarnings("unchecked")
    public RecentFoldersPreferencesHelper() {
    	if (listeners == null){
    		listeners = new WeakHashSet();
    	}
    }

	@SuppressWarnings("unchecked")
	public void addFolder(String name) {
        List<String> recentFolders = (List<String>) preferences.getObject(PREFERENCE_NAME);
        if (recentFolders == null) {
            recentFolders = new ArrayList<String>();
        }

        // A path that is already present is removed first, so after the insert below it appears
        // only once, at the front.
        if (recentFolders.contains(name)) {
            int index = recentFolders.indexOf(name);
            recentFolders.remove(index);
        }

        recentFolders.add(0, name);
        int size = recentFolders.size();
        for (int i = LIST_SIZE; i < size; i++) {
            recentFolders.remove(i);
        }

        preferences.setValue(PREFERENCE_NAME, recentFolders);
		for (FoldersListener listener : listeners) {
			listener.foldersChanged();
		}
    }

    @SuppressWarnings("unchecked")
	public void primeDialog(FileDialog dialog) {
        dialog.setFilterPath(((List<String>) preferences.getObject(PREFERENCE_NAME)).get(0) + File.separator + ASTERISK);
    }

    @SuppressWarnings("unchecked")
	public void primeDialog(DirectoryDialog dialog) {
        dialog.setFilterPath(((List<String>) preferences.getObject(PREFERENCE_NAME)).get(0) + File.separator + ASTERISK);
    }

    @SuppressWarnings("unchecked")
	public String[] getRecentFolders() {
        List<String> list = (List<String>) preferences.getObject(PREFERENCE_NAME);
        if (list == null) {
            list = new ArrayList<String>();
        }
        return list.toArray(STRING_TEMPLATE_ARRAY);
    }

	public void addListener(FoldersListener listener) {
		listeners.add(listener);
	}

    public static void initializeDefaults(Preferences prefs) {
        String home = System.getProperty(USER_HOME);
        String cwd = System.getProperty(USER_DIR);
        List<String> folders = new ArrayList<String>(6);
        // The working directory comes first, and home is added only when it is set and differs
        // from it, so the list holds one or two entries.
        folders.add(cwd);
        if (home != null && ! home.equals(cwd)) {
            folders.add(home);
        }
        // The list is written through SmartPreferences.serialize under the same key that getObject
        // reads in the instance methods.
        prefs.put(PREFERENCE_NAME, SmartPreferences.serialize(folders));
    }
}

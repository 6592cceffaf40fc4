/*
 * Base preference page for one named cache. Field editors for its enabled and compressed flags are
 * stored under keys derived from the cache ID, and the description shows the cache's current size.
 * Each time the page is shown or hidden it snapshots the stored flags. On OK, performOk pushes
 * only the flags that differ from that snapshot to the cache, asking first before a compression
 * change and then running a background recompression job.
 */
package com.ibm.java.diagnostics.idde.prefs;

import com.ibm.java.diagnostics.core.LoggerFactory;
import com.ibm.java.diagnostics.core.cache.CacheManager;
import com.ibm.java.diagnostics.core.cache.ICacheInstance;
import com.ibm.java.diagnostics.idde.Activator;
import com.ibm.java.diagnostics.idde.PluginUtils;
import com.ibm.java.diagnostics.idde.jobs.UpdateCompressionJob;
import com.ibm.java.diagnostics.idde.messages.MessageTypePrefs;

import java.util.logging.Logger;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public abstract class CachePreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {
	
	protected static final Logger logger = LoggerFactory.getLoggerFor(LoggerFactory.loggers.PREFERENCES);
	
	protected BooleanFieldEditor cacheEnabled = null;
	protected BooleanFieldEditor cacheCompressed = null;
	protected IntegerFieldEditor maxCacheSize = null;
	
	protected final String cacheID;
	protected final String cacheEnabledID;
	protected final String cacheCompressedID;
	protected final String cacheMaxSizeID;
	
	private boolean enabled = false;
	private boolean compressed = false;
	
	private static String SPACE = " ";
	private static String COLON = ":";
	
	public CachePreferencePage(String cacheID, String description){
		
		super(GRID);
		
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
		
		// The cache size is divided by 1024*1024 before being formatted into the description; it
		// is read once at construction and not refreshed afterwards.
		setDescription(description + COLON + SPACE + 
				MessageTypePrefs.PREFS_CACHE_CURRENT_SIZE.getMessage(CacheManager.getCache(cacheID).getSize()/(1024*1024)));
		
		this.cacheID = cacheID;
		
		// Preference store keys: for example, a cache ID of x.y gives x.y.enabled, x.y.compressed
		// and x.y.maxSize.
		cacheEnabledID = cacheID + ".enabled";
		cacheCompressedID = cacheID + ".compressed";
		cacheMaxSizeID = cacheID + ".maxSize";
	}
	
	// ------------------------------------------------------------
	//  Abstract Inheritable Methods
	// ------------------------------------------------------------
	
	/**
	 * 
	 * @return The default enablement state for the cache
	 */
	public abstract boolean getDefaultEnablement();
	
	/**
	 * 
	 * @return The default compression state for the cache.
	 */
	public abstract boolean getDefaultCompression();
	
	/**
	 * 
	 * @return the default encryption state for the cache
	 */
	public abstract boolean getDefaultEncryption();
	
	/**
	 * 
	 * @return the default max size of the cache
	 */
	public abstract long getDefaultMaxSize();
	
	// ------------------------------------------------------------
	//  General
	// ------------------------------------------------------------

	@Override
	public void createFieldEditors() {
		cacheEnabled = new BooleanFieldEditor(cacheEnabledID, MessageTypePrefs.PREFS_CACHE_ENABLED.getMessage(), getFieldEditorParent());
		cacheCompressed = new BooleanFieldEditor(cacheCompressedID, 
				MessageTypePrefs.PREFS_CACHE_COMPRESSED.getMessage(), getFieldEditorParent());
		addField(cacheEnabled);
		addField(cacheCompressed);
	}
	
	@Override
	protected void contributeButtons(Composite parent) {
		// The cast below assumes the button bar uses a GridLayout. Its column count is raised by
		// one so the added button stays on the same row instead of wrapping.
		Button delete = new Button(parent, SWT.PUSH);
		delete.setText(MessageTypePrefs.PREFS_DELETE_CACHE.getMessage());
		delete.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e){
				clearCache();
			}
		});
		
		// Update number of columns to facilitate growth
		((GridLayout) parent.getLayout()).numColumns++;
		
	}
	
	@Override
	public void init(IWorkbench workbench){}
	
	/** {@inheritDoc} */
	@Override
	public boolean performOk() {
		
		// XOR is true only when the edited value differs from the snapshot, e.g. snapshot false
		// and box ticked. Enablement reaches the cache before the compression prompt, so it stays
		// applied even if that prompt is declined.
		if(enabled ^ cacheEnabled.getBooleanValue()){
			CacheManager.getCache(cacheID).setEnabled(cacheEnabled.getBooleanValue());
			enabled = cacheEnabled.getBooleanValue();
		}
		
		// A compression change needs the user's confirmation. Declining returns false, which keeps
		// the page open and skips super.performOk, so no field value is stored.
		if(compressed ^ cacheCompressed.getBooleanValue()){
			// confirm change
			if(!PluginUtils.showQuestionWarning(
					MessageTypePrefs.PREFS_CACHE_WARN_CHANGE_TITLE.getMessage(), 
					MessageTypePrefs.PREFS_CACHE_WARN_CHANGE_INFO.getMessage())){
				// user declined
				return false;
			}
			
			// value could change again
			if(compressed ^ cacheCompressed.getBooleanValue()){
				
				// set for active tracking
				compressed = cacheCompressed.getBooleanValue();
				
				// active recompression
				ICacheInstance cache = CacheManager.getCache(cacheID); 
				// The snapshot is updated before the cache changes, so a second OK with the same
				// value does nothing. The UpdateCompressionJob then works on the cache in the
				// background; setUser(true) marks it as user-initiated so the workbench shows its
				// progress.
				cache.setCompressed(compressed);
	
				UpdateCompressionJob job = new UpdateCompressionJob(cache);
				job.setUser(true);
				job.schedule();
			}
			
		}
		// Stores the field editors' values in the preference store, which the next setVisible
		// snapshot reads back.
		return super.performOk();
	}
	
	/**
	 * Refresh state when changing tabs
	 */
	@Override
	public void setVisible(boolean visible){
		
		// tracking for changes (rather than "onresponse", as needed for compression)
		compressed = getPreferenceStore().getBoolean(cacheCompressedID);
		// Both flags are re-read from the preference store on every show or hide, so performOk
		// compares against stored values.
		enabled = getPreferenceStore().getBoolean(cacheEnabledID);
		
		super.setVisible(visible);
	}
	
	// ------------------------------------------------------------
	//  Controls
	// ------------------------------------------------------------
		
	public void clearCache(){
		// Empties the cache at once, with no confirmation and regardless of whether OK or Cancel
		// is chosen later.
		CacheManager.getCache(cacheID).purge();
	}
}

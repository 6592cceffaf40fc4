package com.ibm.java.diagnostics.visualizer.gui.editors;

import com.ibm.java.diagnostics.visualizer.coredisplayers.CoreDisplayersPreferenceInitalizer;
import com.ibm.java.diagnostics.visualizer.coredisplayers.DisplayerPreferenceHelper;
import com.ibm.java.diagnostics.visualizer.data.DataSet;
import com.ibm.java.diagnostics.visualizer.display.DataDisplayer;
import com.ibm.java.diagnostics.visualizer.exceptions.GCAndMemoryVisualizerException;
import com.ibm.java.diagnostics.visualizer.exceptions.GCAndMemoryVisualizerParsedDataCorruptedException;
import com.ibm.java.diagnostics.visualizer.gui.actions.CompareFileAction;
import com.ibm.java.diagnostics.visualizer.gui.editors.bigfile.BigFileEditor;
import com.ibm.java.diagnostics.visualizer.gui.extensions.ViewerRegistry;
import com.ibm.java.diagnostics.visualizer.gui.marshalling.Marshaller;
import com.ibm.java.diagnostics.visualizer.gui.marshalling.MarshallerImpl;
import com.ibm.java.diagnostics.visualizer.gui.menus.DataMenuWrangler;
import com.ibm.java.diagnostics.visualizer.gui.util.Messages;
import com.ibm.java.diagnostics.visualizer.gui.viewers.AbstractViewer;
import com.ibm.java.diagnostics.visualizer.gui.viewers.Viewer;
import com.ibm.java.diagnostics.visualizer.gui.viewers.impl.PlotDataViewer;
import com.ibm.java.diagnostics.visualizer.gui.views.DataSetView;
import com.ibm.java.diagnostics.visualizer.impl.factory.LogFactory;
import com.ibm.java.diagnostics.visualizer.impl.marshalling.DataSetListener;
import com.ibm.java.diagnostics.visualizer.impl.sources.implementations.FileSourceImpl;
import com.ibm.java.diagnostics.visualizer.impl.sources.implementations.ZipFileSourceImpl;
import com.ibm.java.diagnostics.visualizer.properties.ExtensionEnablementProperties;
import com.ibm.java.diagnostics.visualizer.properties.OutputProperties;
import com.ibm.java.diagnostics.visualizer.properties.OutputPropertiesChangedEvent;
import com.ibm.java.diagnostics.visualizer.properties.OutputPropertiesListener;
import com.ibm.java.diagnostics.visualizer.properties.ZoomListener;
import com.ibm.java.diagnostics.visualizer.sources.Source;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IPathEditorInput;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.part.MultiPageEditorPart;

/**
 * <p>Main class of the viewers.  This class is a multi page GUI
 * element, it is responsible for holding any and all editor/viewer
 * windows.</p>
 *
 */
public class GCAndMemoryVisualizerTabbedEditor extends MultiPageEditorPart implements IResourceChangeListener, OutputPropertiesListener, ZoomListener {

	private static final String ADD_FILE_METHOD = "addFile"; //$NON-NLS-1$

	private static final String OUTPUT_PROPERTIES_CHANGED_METHOD = "outputPropertiesChanged"; //$NON-NLS-1$

	/**
	 * Zero-length template so toArray returns a correctly typed DataSetView array.
	 */
	private static final DataSetView[] DATA_SET_VIEW_TEMPLATE_ARRAY = new DataSetView[0];

	private static final String ERROR_PARSING = Messages.getString("MultiPageEditor.error.parsing"); //$NON-NLS-1$

	private static final String ERROR_CREATING_VIEWER = Messages.getString("MultiPageEditor.error.creating.viewer");		 //$NON-NLS-1$

	//"Data"
	private static final String DATA = Messages.getString("MultiPageEditor.data"); //$NON-NLS-1$

	// label attribute of the displayer or viewer extension point
	private static final String LABEL = "label"; //$NON-NLS-1$

	private static final String ERROR_CREATING_EDITOR = ""; //$NON-NLS-1$
	
	// the class name attribute for an extension
	private static final String CLASS = "class"; //$NON-NLS-1$

	// the trace Logger
	private static final Logger TRACE = LogFactory.getTrace(GCAndMemoryVisualizerTabbedEditor.class);
	
	// helpful for trace logging
	private final String className = this.getClass().getName();
	
	private Marshaller marshaller;
	
	// Stored for the sanity of the titles
	private List<Source> sources;

	// The file menu wrangler
	private DataMenuWrangler wrangler;

	/**
	 * <p>Remember the output properties right now so we can tell if they've changed.
	 * </p>
	 */
	private OutputProperties outputProperties;
	
	/**
	 * <p>Creates a new multi page editor.
	 * Not correct use of this editor class is to use the createPartControl method, which is intended
	 * for use by views.  On an editor, we must use createPages.</p>
	 */
	public GCAndMemoryVisualizerTabbedEditor() {
		super();
		
		TRACE.entering(className, "constructor"); //$NON-NLS-1$
		
		// The marshaller must exist before getOutputProperties, which delegates to it.
		marshaller = new MarshallerImpl();
		outputProperties = getOutputProperties(this);
		outputProperties.addZoomListener(this);
		
		sources = new ArrayList<Source>();
				
		// Paired with CompareFileAction.editorClosed in dispose.
		CompareFileAction.editorOpened();
		
		TRACE.exiting(className, "constructor"); //$NON-NLS-1$
	}

	/*
	 * Creates any necessary editor windows that the user has declared they want open.
	 */
	private void createEditableFilePages() {
		// Try to create a page for the stuff that's already in the editor input...
			addEditor(getEditorInput());
	}

	/*
	 * Creates viewer windows for all viewers listed in the eclipse viewer registry.
	 */
	private void createViewerPages() {
		// Add each of the viewers that are registered, but hold a window open for "Data"
		// so that it's easy to add Viewers to that window
		ViewerRegistry registry = ViewerRegistry.getInstance();
		IExtension[] extensions = registry.getExtensions("com.ibm.java.diagnostics.visualizer.displayer"); //$NON-NLS-1$
		ExtensionEnablementProperties enabledProps = CoreDisplayersPreferenceInitalizer.getInstance().getDisplayerEnablementProperties();
		
		boolean docPaneTopLeftCreated = false;
		for (int i = 0; i < extensions.length; i++) {
			IExtension extension = extensions[i];
			IConfigurationElement[] elements = extension.getConfigurationElements();
			// if we've reached the end, we will create a data pane.
			// if we've already created one, we won't create one.
			boolean createDataPane = i == (extensions.length-1);
			for (int j = 0; j < elements.length; j++) {
				IConfigurationElement element = elements[j];
				if (TRACE.isLoggable(Level.FINER)) {
					TRACE.finer("Inspecting element: " + element.toString()); //$NON-NLS-1$
				}
				if (TRACE.isLoggable(Level.FINEST)) {
					String[] attributeNames = element.getAttributeNames();
					for (int k = 0; k < attributeNames.length; k++) {
						TRACE.finest("Attribute name: " + attributeNames[k]); //$NON-NLS-1$
					}
				}
				
				// Once any viewer has been added, the forced data pane is skipped and only enabled
				// displayers open.
				if (enabledProps.isExtensionEnabled((element.getAttribute(CLASS))) || (createDataPane && !docPaneTopLeftCreated)) {
					if (TRACE.isLoggable(Level.FINER)) {
						TRACE.finer("Attempting to instantiate a viewer of class " + element.getAttribute(CLASS)); //$NON-NLS-1$
					}
					addViewer(element, createDataPane);
					docPaneTopLeftCreated = true;
				}
			}
		}
	}

	//@see MultiPageEditorPart
	protected void createPages() {
		TRACE.entering(className, "createPages"); //$NON-NLS-1$

		// Viewer pages are added first; the file page is added later by a background job, so it
		// follows them.
		createViewerPages();			
		createEditableFilePages();
		
		TRACE.exiting(className, "createPages"); //$NON-NLS-1$
	}

	/**
	 * Disposes all the resources being kept by this object. 
	 */
	public void dispose() {
		// remove our properties listener
		outputProperties.removeListener(this);
		// The wrangler is created in init, so dispose must only run after init.
		wrangler.dispose();
		outputProperties.removeZoomListener(this);
		// remove ourselves as a listener of all DataSetViews
		DataSetView[] views = getDataSetViews();
		for (int i = 0; i < views.length; i++) {
			// Undoes the newEditor registration made in init.
			views[i].removeEditor(this);
		}
		CompareFileAction.editorClosed();
		ResourcesPlugin.getWorkspace().removeResourceChangeListener(this);
		super.dispose();
	}

	//@see IEditorPart
	public void doSave(IProgressMonitor monitor) {	
		// delegate saving to the first page
		IEditorPart editor = getEditor(0);
		// Page 0 is the first page added, and createPages adds viewer pages before the file page.
		editor.doSave(monitor);
	}

	/**
	 * save our contents as a new file.
	 */
	public void doSaveAs() {
		// delegate saving to the first page
		IEditorPart editor = getEditor(0);
		editor.doSaveAs();
		// After Save As, the tab text and this editor's input follow the new file.
		setPageText(0, editor.getTitle());
		setInput(editor.getEditorInput());
	}

	//@see MultiPageEditorPart
	public void init(IEditorSite site, IEditorInput editorInput) throws PartInitException {
		// dump the super's init method.
		super.init(site, editorInput);
		// Add ourselves as a source to the file menus
		IMenuManager menuManager = site.getActionBars().getMenuManager();
		wrangler = new DataMenuWrangler(menuManager, this);
		
		// register ourselves with all DataSetViews
		DataSetView[] views = getDataSetViews();
		for (int i = 0; i < views.length; i++) {
			// Every open DataSetView learns of this editor; dispose removes it again.
			views[i].newEditor(this);
		}
		ResourcesPlugin.getWorkspace().addResourceChangeListener(this);
	}

	/**
	 * <p>Tool tip for tab pages describing each variant in depth.</p>
	 */
	public String getTitleToolTip() {
		// return the comment of the current dataset
		return getDataSet(null).getComment();
	}

	/**
	 * <p>Adds an editor for the given file.</p>
	 * 
	 * @param variantFile The file that will be compared
	 * @param editorInput The editor input to use in the open editor
	 * @throws PartInitException
	 * @throws GCAndMemoryVisualizerException
	 * @throws CoreException 
	 */
	public void addFile(File variantFile, IEditorInput editorInput) throws PartInitException, GCAndMemoryVisualizerException, CoreException {
		TRACE.entering(className, ADD_FILE_METHOD);
		
		addEditor(variantFile, editorInput);
		
		TRACE.exiting(className, ADD_FILE_METHOD);
	}

	// @see MultiPageEditorPart
	protected void pageChange(int newPageIndex) {
		// This *is* overridden
		super.pageChange(newPageIndex);
		
		// activate the viewer on this page
		if (TRACE.isLoggable(Level.FINER))  {
			TRACE.finer("Page changed: " + newPageIndex); //$NON-NLS-1$
		}
		// Refreshes the viewer on the newly selected page and the part name.
		updateActiveViewer();
		updateGlobalActions();
	}

	/*
	 * The pages share this editor's action bars, where each page sets its handlers as it is made:
	 * the active page's own actions become the global handlers.
	 */
	private void updateGlobalActions() {
		IEditorPart page = getActiveEditor();
		IActionBars bars = getEditorSite().getActionBars();
		for (ActionFactory factory : new ActionFactory[] { ActionFactory.CUT, ActionFactory.COPY, ActionFactory.PASTE, ActionFactory.FIND, ActionFactory.PRINT }) {
			String id = factory.getId();
			bars.setGlobalActionHandler(id, page instanceof AbstractViewer ? ((AbstractViewer) page).getAction(id)
					: page instanceof BigFileEditor ? ((BigFileEditor) page).getAction(id) : null);
		}
		bars.updateActionBars();
	}

	// @see org.eclipse.ui.part.MultiPageEditorPart#setActivePage(int)
	public void setActivePage(int pageIndex) {
		// overridden only to make it public, so that views can do this
		super.setActivePage(pageIndex);
	}	
	
	public void addViewer(IConfigurationElement displayerConfigurationElement) {
		// Viewers added from outside always get closeable set to true.
		addViewer(displayerConfigurationElement, true);
	}
	
	/**
	 * <p>Opens a tab with the specified viewer open.</p>
	 * @param displayerConfigurationElement A displayer config element from the registry
	 */
	private void addViewer(IConfigurationElement displayerConfigurationElement, boolean closeable) {
		// Get the viewer that represents the displayer.
		ViewerRegistry viewerRegistry = ViewerRegistry.getInstance();
		// Null when no viewer is registered for this displayer; then no page is added.
		IConfigurationElement viewerConfigurationElement = viewerRegistry.findViewerForDisplayer(displayerConfigurationElement);
		
		if (viewerConfigurationElement != null) {
			try {
				// instantiate viewer				
				Viewer viewer = (Viewer) viewerConfigurationElement.createExecutableExtension(CLASS);

				// instantiate displayer
				DataDisplayer displayer = (DataDisplayer) displayerConfigurationElement.createExecutableExtension(CLASS);
				if (viewer != null && displayer != null) {
					viewer.init(this);
					String identifier = displayerConfigurationElement.getAttribute(LABEL);
					// Displayers without a label attribute get the "Data" title.
					if (identifier == null) {
						identifier = DATA;
					}
					viewer.setDisplayer(displayer);
					// Only AbstractViewer accepts a title; other viewers rely on the page text.
					if (viewer instanceof AbstractViewer) {
						((AbstractViewer)viewer).setTitle(identifier);
					}				
	
					// Add the viewer as a new page in this multi page editor
					int pageIndex = addPage(viewer, getEditorInput());
					if (TRACE.isLoggable(Level.FINER)) {
						TRACE.finer("Added viewer to editor page " + pageIndex); //$NON-NLS-1$
					}
					
					// give it a name
					setPageText(pageIndex, identifier);
					
					// If it says "Report" on the Viewer, it is displaying text only, and so the editor
					// should automatically focus on it.
					if (displayer.getClass().getName().indexOf("Report") > -1 || displayer.getClass().getName().indexOf("Plot") > -1) { //$NON-NLS-1$ //$NON-NLS-2$
						// focus on the new page
						setActivePage(pageIndex);
					}
				}
			}
			catch (CoreException coreException) {
				TRACE.log(Level.WARNING, coreException.toString(), coreException);
				ErrorDialog.openError(this.getSite().getShell(), ERROR_CREATING_VIEWER, null, coreException.getStatus());
			}
			catch (SWTError swtError) {
				// A displayer that cannot render here is logged and reported to the displayer menu
				// instead of aborting page creation.
				TRACE.log(Level.WARNING, swtError.toString(), swtError);
				notifyDisplayerMenuOfBadDisplay(displayerConfigurationElement);
			}
			catch (GCAndMemoryVisualizerException e) {
				TRACE.warning(e.toString());
			}
		}
	}

	/*
	 * Creates an editor with the specified input.
	 */
	private void addEditor(IEditorInput editorInput) {
		File fileToOpen = null;
		// Path inputs map to their file; otherwise the input name is used as a path, relative to
		// the working directory.
		if (editorInput instanceof IPathEditorInput) {
			fileToOpen = ((IPathEditorInput)editorInput).getPath().toFile();
		}
		else {
			fileToOpen = new File(editorInput.getName());
		}
		addEditor(fileToOpen, editorInput);
	}
	
	/*
	 * Creates an editor with the specified input.
	 */
	private void addEditor(final File verboseGCEditorFile, final IEditorInput editorInput) {
		TRACE.entering(className, "addEditor"); //$NON-NLS-1$
		Source tempSource = null;
		try{
			// Opening as a ZipFile is a probe: archives get a zip source, and a ZipException falls
			// back to a plain file source. Other I/O failures are logged and no source is added.
			new ZipFile(verboseGCEditorFile);
			tempSource = new ZipFileSourceImpl(verboseGCEditorFile);
		}catch (ZipException e) {
			tempSource = new FileSourceImpl(verboseGCEditorFile);
		} catch (IOException e) {
			TRACE.log(Level.WARNING, e.toString(), e);
			TRACE.exiting(className, "addEditor"); //$NON-NLS-1$
			return;
		}
		// Final copy so the job and runnable below can capture it.
		final Source source = tempSource;
		try {
		sources.add(source);
		// Adding the source starts parsing; corrupt data surfaces as the exception handled at the
		// end.
		marshaller.addSource(source);
		
		DisplayerPreferenceHelper displayerPreferenceHelper = new DisplayerPreferenceHelper();
		
		// The source is parsed even when the file viewer preference is off; only the file page is
		// skipped.
		if(displayerPreferenceHelper.isFileViewerEnabled())
		{
			Job createFileEditorJob = new Job(Messages.getString("GCAndMemoryVisualizerTabbedEditor.createFileEditorPage")) { //$NON-NLS-1$
				protected IStatus run(IProgressMonitor monitor) {
					// Runs off the UI thread and blocks until parsing settles; the page is built
					// only on OK status.
					IStatus status = marshaller.waitForDatasetUpdates();
					if (status == Status.OK_STATUS) {
						// Widgets can only be created on the UI thread, so page creation is
						// synchronously handed to it.
						Display.getDefault().syncExec(new Runnable() {
							public void run() {
								IEditorPart editor = createEditor(source, verboseGCEditorFile, editorInput);
								int pageIndex = 0;
								try {
									pageIndex = addPage(editor, editorInput);
									// Each page control sits directly in the editor's CTabFolder,
									// with item index equal to page index.
									CTabFolder folder = (CTabFolder) getControl(pageIndex).getParent();
									CTabItem item = folder.getItem(pageIndex);
									item.setToolTipText(editorInput.getToolTipText());
									
									// check whether the data set has a variant for this source
									boolean variantExists = false;
									// A source whose variant identifier matches no variant label
									// produced no data; its tab becomes closeable and it leaves
									// the source list.
									String[] titles = marshaller.getDataSet(null).getVariantLabels();
									for (int i = 0; i < titles.length; i++) {
										if (titles[i].equals(source.getVariantIdentifier())) {
											variantExists = true;			
											break;		
										}
									}
									if (!variantExists) {
										item.setShowClose(true);
										sources.remove(source);
									}
									/*
									 * Set the part name (in the case of the reference to this file in the Data view)
									 */
									setPageText(pageIndex, editor.getTitle());
									// the new page set its own handlers: give them back to the active page
									updateGlobalActions();
									if (TRACE.isLoggable(Level.FINER)) {
										TRACE.finer("Added editor " + editorInput);
									}
								} catch (PartInitException e) {
									TRACE.log(Level.WARNING, e.toString(), e);
									ErrorDialog.openError(GCAndMemoryVisualizerTabbedEditor.this.getSite().getShell(), ERROR_CREATING_EDITOR, null, e.getStatus());
								}					
							}
						});
					}
					return status;					
				}
			};
			// Returns immediately; the file page appears once the job finishes.
			createFileEditorJob.schedule();
		}
	} catch (GCAndMemoryVisualizerParsedDataCorruptedException pe) {
		handleParseException(pe);
	}
		TRACE.exiting(className, "addEditor"); //$NON-NLS-1$
	}
	
	/**
	 * <p>Save as is allowed.</p>
	 */
	public boolean isSaveAsAllowed() {
		return true;
	}

	/*
	 * Notifies the displayer menu that the displayer should not be used on this system.
	 */
	private void notifyDisplayerMenuOfBadDisplay(IConfigurationElement displayerConfigurationElement) {
	}

	public void updateActiveViewer() {
		IEditorPart pageToTick = getActiveEditor();
		// The part name tracks the current data set label.
		setPartName(getDataSet(null).getLabel());
		if (pageToTick instanceof Viewer) {
			((Viewer)pageToTick).updateDisplay();
		}
		// note that there isn't a case for an editor
		// because there is only one of them.
	}	
	
	/**
	 * Forwards the property change before redrawing so the viewer draws with the new settings.
	 */
	public void updateActiveViewer(OutputPropertiesChangedEvent event) {
		IEditorPart pageToTick = getActiveEditor();
		setPartName(getDataSet(null).getLabel());
		if (pageToTick instanceof Viewer) {
			((Viewer)pageToTick).outputPropertiesChanged(event);
			((Viewer)pageToTick).updateDisplay();
		}
		// note that there isn't a case for an editor
		// because there is only one of them.
	}

	/*
	 * Logs the parse exception and informs the user with an error dialog.
	 */
	private void handleParseException(GCAndMemoryVisualizerParsedDataCorruptedException pe) {
		TRACE.log(Level.WARNING, pe.toString(), pe);
		MessageDialog.openError(getSite().getShell(), ERROR_PARSING, pe.getLocalizedMessage());
	}	
	
	public OutputProperties getOutputProperties(OutputPropertiesListener listener) {
		return marshaller.getOutputProps(listener);
	}
	
	public DataSet getDataSet(DataSetListener listener)  {
		return marshaller.getDataSet(listener);
	}
	
	public DataSet getPopulatedDataSet() throws GCAndMemoryVisualizerException {
		// Blocks the caller until pending data set updates finish; the returned status is not
		// checked.
		marshaller.waitForDatasetUpdates();
		return getDataSet(null);
	}

	public void resourceChanged(IResourceChangeEvent changeEvent) {
		if (changeEvent.getType() == IResourceChangeEvent.PRE_CLOSE) {
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					IWorkbenchPage[] pages = getSite().getWorkbenchWindow().getPages();
					for (int i = 0; i < pages.length; i++) {
					}
				}
			});
		}
	}

	public IEditorPart getActiveTab() {
		return getActiveEditor();				
	}

	/**
	 * Every file page is a BigFileEditor over the parsed source.
	 */
	protected IEditorPart createEditor(final Source source, File verboseGCEditorFile, IEditorInput editorInput){
		IEditorPart realEditor = new BigFileEditor(source);
		return realEditor;
	}
	
	/* (non-Javadoc)
	 * @see OutputPropertiesListener#outputPropertiesChanged(OutputPropertiesChangedEvent)
	 */
	public void outputPropertiesChanged(OutputPropertiesChangedEvent oce) {
		TRACE.entering(className, OUTPUT_PROPERTIES_CHANGED_METHOD);
		// Keeps the latest properties so later comparisons use them.
		outputProperties = oce.getOutputProperties();
		updateActiveViewer(oce);
		TRACE.exiting(className, OUTPUT_PROPERTIES_CHANGED_METHOD);
	}

	/* (non-Javadoc)
	 * @see ZoomListener#zoomChanged()
	 */
	public void zoomChanged() {
		// get the current viewer
		IEditorPart editor = getActiveEditor();
		// Only plot viewers react to zoom changes.
		if (editor instanceof PlotDataViewer) {
			((PlotDataViewer) editor).zoomChanged();
			((PlotDataViewer) editor).updateDisplay();
		}
	}
	
	public void removeVariant(String variantName){
		IEditorPart[] pages = getPages();
		for (int i = 0; i < pages.length; i++) {
			if (pages[i].getTitle().equals(variantName)) {
				removePage(i);
			}
		}
		Source sourceToRemove = null;
		Iterator<Source> iterator = sources.iterator();
		while (iterator.hasNext()) {
			Source source = iterator.next();
			// If several sources share the identifier, the last one found is the only one removed
			// from the list and the marshaller.
			if(source.getVariantIdentifier().equals(variantName)) {
				sourceToRemove = source;
			}
		}
		if (sourceToRemove != null) {
			sources.remove(sourceToRemove);
			marshaller.removeSource(sourceToRemove);
		}
	}
	
	public void removeViewer(String viewerName) {
		int pages = getPageCount();
		for (int i = 0; i < pages; i++) {
			IEditorPart page = getEditor(i);
			if (page instanceof Viewer) {
				// Matches on the displayer name and stops at the first match.
				if (((Viewer)page).getDisplayerName().equals(viewerName)) {
					removePage(i);
					break;
				}
			}
		}
	}
		
	
	public void setActiveViewer(String viewerName) {
		int pages = getPageCount();
		for (int i = 0; i < pages; i++) {
			IEditorPart page = getEditor(i);
			// Matches the page's fully qualified class name, not its title.
			if (page.getClass().getName().equals(viewerName)) {
				setActivePage(i);
				break;
			}
		}
	}	
	
	/**
	 * <p>Opens the editor page that hosts the given viewable.</p>
	 * @param viewableName
	 */
	public void setActiveEditor(String viewableName) {
		int pages = getPageCount();
		for (int i = 0; i < pages; i++) {
			IEditorPart page = getEditor(i);
			IEditorInput input = page.getEditorInput();
			// Pages without input are skipped; the match is on the input name.
			if (input != null) {
				if (input.getName().equals(viewableName)) {
					setActivePage(i);
					break;
				}
			}
		}		
	}	
	
	public void setFocus() {
		// to ensure the Data view that contains all files visible is hit,
		// ping all data views that a new window has been focused.
		// there ought to be only one, but we'll check them all.
		
		if (TRACE.isLoggable(Level.FINEST))
		{
			TRACE.finest(this + " got focus."); //$NON-NLS-1$
		}
		
		DataSetView[] views = getDataSetViews();
		for (int i = 0; i < views.length; i++) {
			// Every open DataSetView is told, so whichever shows this editor's files is updated.
			views[i].notifyFocus(this);
		}
		// and re-ping the active viewer
		getActiveEditor().setFocus();

		// make sure the menu bar is set
		DataMenuWrangler.notifyFocus(this);
	}
	
	/**
	 * <p>Obtain the pages in this editor.  If this viewer has not yet been initialized,
	 * this will return an empty array.</p>
	 * @return The pages in this editor, or an empty array.
	 */
	public IEditorPart[] getPages() {
		// Empty until pages have been created.
		IEditorPart[] pages = new IEditorPart[getPageCount()];
		for (int i = 0; i < pages.length; i++) {
			pages[i] = getEditor(i);
		}
		return pages;
	}
	
	/**
	 * <p>Determine which data set views are open in this workbench.</p>
	 * @return An array of data set views that are currently open.
	 */
	private DataSetView[] getDataSetViews() {
		IViewReference[] views = getSite().getPage().getViewReferences();
		List dataSetViews = new ArrayList();
		for (int i = 0; i < views.length; i++) {
			// Passing false does not restore views that were never created, so only instantiated
			// DataSetViews are returned.
			IViewPart view = views[i].getView(false);
			if (view instanceof DataSetView) {
				dataSetViews.add(view);
			}
		}
		return (DataSetView[]) dataSetViews.toArray(DATA_SET_VIEW_TEMPLATE_ARRAY); 
	}
	
	public List<Source> getSources() {
		// Returns the live list, so callers see later additions and removals.
		return sources;
	}
}

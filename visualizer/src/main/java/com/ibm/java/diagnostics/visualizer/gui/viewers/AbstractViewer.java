package com.ibm.java.diagnostics.visualizer.gui.viewers;

import com.ibm.java.diagnostics.visualizer.data.DataSet;
import com.ibm.java.diagnostics.visualizer.data.DataSetChangedEvent;
import com.ibm.java.diagnostics.visualizer.display.DataDisplayer;
import com.ibm.java.diagnostics.visualizer.display.SequenceIDAwareDisplayer;
import com.ibm.java.diagnostics.visualizer.exceptions.GCAndMemoryVisualizerException;
import com.ibm.java.diagnostics.visualizer.gui.actions.AbstractEditorAction;
import com.ibm.java.diagnostics.visualizer.gui.actions.CompareFileAction;
import com.ibm.java.diagnostics.visualizer.gui.actions.ResetAxesAction;
import com.ibm.java.diagnostics.visualizer.gui.actions.ResetZoomAction;
import com.ibm.java.diagnostics.visualizer.gui.actions.SaveDisplayAction;
import com.ibm.java.diagnostics.visualizer.gui.actions.templates.AbstractTemplateAction;
import com.ibm.java.diagnostics.visualizer.gui.actions.templates.ExportTemplateAction;
import com.ibm.java.diagnostics.visualizer.gui.actions.templates.ImportTemplateAction;
import com.ibm.java.diagnostics.visualizer.gui.editors.GCAndMemoryVisualizerTabbedEditor;
import com.ibm.java.diagnostics.visualizer.gui.menus.ChangeUnitsMenu;
import com.ibm.java.diagnostics.visualizer.gui.menus.GoToMenu;
import com.ibm.java.diagnostics.visualizer.gui.util.Messages;
import com.ibm.java.diagnostics.visualizer.impl.factory.LogFactory;
import com.ibm.java.diagnostics.visualizer.properties.OutputProperties;
import com.ibm.java.diagnostics.visualizer.properties.OutputPropertiesChangedEvent;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.part.EditorPart;

/**
 * The abstract viewer is used to perform some basic functions that are common
 * to the built-in viewers. Included in these is the ability to save, print, and
 * save as templates. It also allows the hooks to register context menu items
 * and standard menu code.
 */
public abstract class AbstractViewer extends EditorPart
		implements Viewer, SequenceAwareViewer {
	// Messages
	private static final String COULD_NOT_SAVE = Messages
			.getString("AbstractViewer.could.not.save"); //$NON-NLS-1$
	private static final String COULD_NOT_PRINT = Messages
			.getString("AbstractViewer.could.not.print"); //$NON-NLS-1$

	private static final Logger TRACE = LogFactory
			.getTrace(AbstractViewer.class);

	/**
	 * Returned by getSequenceUID when the displayer does not handle sequence IDs.
	 */
	private static final int UNSET = -1;

	/**
	 * Controller that provides access to the DataSet and OutputProperties
	 */
	protected GCAndMemoryVisualizerTabbedEditor editor;

	/**
	 * Indicator to alert the updateDisplay method whether it needs to redisplay
	 * the information
	 */
	protected boolean needsRedisplay;

	/**
	 * The current active displayer to use for this viewer
	 */
	protected DataDisplayer displayer;

	/**
	 * Our storehouse for the displayer's name... this may help differentiate
	 * between different instances of the Viewer.
	 */
	protected String displayerName;

	/**
	 * Map of actions applicable to the viewer
	 */
	protected Map actions = new HashMap();

	/**
	 * Title of the tab
	 */
	private String title;

	/**
	 * Data set that needs to be represented in the viewer
	 */
	protected DataSet dataSet;

	/**
	 * Storage of the initial output properties to use in creating abstract
	 * viewer
	 */
	protected OutputProperties outputProperties;

	/**
	 * Flag to indicate whether we need to save the output when asked.
	 */
	private boolean isDirty;

	public AbstractViewer() {
		// Runs before init, so a viewer starts clean, without a displayer and with no redisplay
		// pending.
		internal_init();
	}

	/**
	 * Initialization of all necessary components to the abstract viewer
	 *
	 * @param editor
	 *            The editor which will contain this viewer
	 */
	@Override
	public void init(GCAndMemoryVisualizerTabbedEditor editor)
			throws GCAndMemoryVisualizerException {
		// The displayer is not yet available
		this.editor = editor;

		// get the data from the editor
		dataSet = editor.getDataSet(this);
		// needsRedisplay is set after the data is fetched, so the first updateDisplay shows it.
		outputProperties = editor.getOutputProperties(this);

		// Redisplay now to prepare display of our viewer
		needsRedisplay = true;
	}

	private void internal_init() {
		needsRedisplay = false;
		displayer = null;
		displayerName = null;
		isDirty = false;
	}

	/**
	 * IViewer.getTitle()
	 */
	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public void setDisplayer(DataDisplayer displayer) {
		this.displayer = displayer;
		// Throws NullPointerException on a null displayer.
		this.displayerName = displayer.getClass().getName();
	}

	@Override
	public String getDisplayerName() {
		return displayerName;
	}

	/**
	 * IViewer.updateDisplay()
	 */
	@Override
	public void updateDisplay() {
		if (TRACE.isLoggable(Level.FINER)) {
			TRACE.finer("Updating display."); //$NON-NLS-1$
		}

		if (needsRedisplay) {
			// Cleared before displaying, so a failed display is not retried until another change
			// sets the flag again.
			needsRedisplay = false;

			// showBusy(false) always runs because every Throwable from the displayer is caught and
			// logged.
			showBusy(true);
			if (displayer != null) {
				try {
					Object result = displayer.display(dataSet,
							outputProperties);
					updateWithParsedResult(result);
				} catch (Throwable e) {
					e.printStackTrace();
					TRACE.log(Level.WARNING, "updateDisplay suppressing", e); //$NON-NLS-1$
				}
			}
			showBusy(false);
		}
	}

	@Override
	public void gotoSequenceUID(int sequenceUID) {
		if (this.displayer instanceof SequenceIDAwareDisplayer) {
			SequenceIDAwareDisplayer sequenceAwareDisplayer = (SequenceIDAwareDisplayer) this.displayer;
			sequenceAwareDisplayer.goToSequenceUID(sequenceUID);
		}
	}

	@Override
	public boolean isSequenceAware() {
		return this.displayer instanceof SequenceIDAwareDisplayer;
	}

	/**
	 * There is no way to save to the repository, so doSave(IProgressMonitor
	 * monitor) simply calls doSaveAs()
	 */
	@Override
	public void doSave(IProgressMonitor monitor) {
		// Neither method saves anything in this class; subclasses must override doSaveAs.
		doSaveAs();
	}

	/**
	 * For those tabs/viewers that CAN be saved as (such as the global tab this
	 * method should perform the save and then unset isDirty. It should also be
	 * sure to make the appropriate 'title' or other necessary changes.
	 */
	public void doSaveAs() {
		return;
	}

	/**
	 * Determines whether or not this tab has unsaved work.
	 */
	public boolean isDirty() {
		// Never set to true in this class, so a plain viewer never reports unsaved work.
		return isDirty;
	}

	@Override
	public void save(String name) {
		try {
			if (displayer != null) {
				displayer.save(name);
			}
		} catch (GCAndMemoryVisualizerException e) {
			TRACE.log(Level.WARNING, e.toString(), e);
			MessageDialog.openError(getSite().getShell(), COULD_NOT_SAVE,
					e.getLocalizedMessage());
		}
	}

	@Override
	public boolean saveAsDirectory() {
		boolean toreturn = false;
		if (displayer != null) {
			toreturn = displayer.isSaveAsDirectory();
		}
		return toreturn;
	}

	@Override
	public String[] getFileSaveExtensions() {
		String[] toreturn = null;
		if (displayer != null) {
			toreturn = displayer.getFileSaveExtensions();
		}
		return toreturn;
	}

	@Override
	public void print() {
		try {
			// No null check here, unlike save; calling print before setDisplayer throws
			// NullPointerException.
			displayer.print();
		} catch (GCAndMemoryVisualizerException e) {
			TRACE.log(Level.WARNING, e.toString(), e);
			MessageDialog.openError(getSite().getShell(), COULD_NOT_PRINT,
					e.getLocalizedMessage());
		}
	}

	/**
	 * Retrieves an action by its identifier, returning null if no action is
	 * found.
	 *
	 * @param id
	 *            the id of the action
	 * @return the action, or null if no action exists with the given id
	 */
	public IAction getAction(String id) {
		return (IAction) actions.get(id);
	}

	/**
	 * Creates the context menu for this viewer and registers it with the site.
	 *
	 * @param anchor
	 *            composite to put the menu on
	 */
	protected void createContextMenu(Composite anchor) {
		MenuManager menuManager = new MenuManager();
		// The menu is built from the displayer set at call time; setting a displayer later does
		// not change it.
		menuManager.add(new Separator());

		AbstractEditorAction addFileAction = new CompareFileAction();
		addFileAction.init(getSite().getWorkbenchWindow());
		menuManager.add(addFileAction);
		menuManager.add(new SaveDisplayAction(this));
		menuManager.add(new Separator());

		AbstractTemplateAction exportFileAction = new ExportTemplateAction(
				null, null);
		exportFileAction.init(getSite().getWorkbenchWindow());
		menuManager.add(exportFileAction);

		ImportTemplateAction importFileAction = new ImportTemplateAction(null,
				null);
		importFileAction.init(getSite().getWorkbenchWindow());
		menuManager.add(importFileAction);
		menuManager.add(new Separator());

		// order of adds dictates the order of appearance on the menu
		if (displayer instanceof SequenceIDAwareDisplayer) {
			menuManager.add(new ChangeUnitsMenu(editor, outputProperties));
		}

		menuManager.add(new ResetZoomAction(outputProperties));
		menuManager.add(new ResetAxesAction(outputProperties));
		menuManager.add(new Separator());

		if (displayer instanceof SequenceIDAwareDisplayer) {
			menuManager.add(new GoToMenu(editor, this));
		}
		menuManager.add(new Separator());

		// Create COPY action
		addGlobalMenuItem(ActionFactory.COPY, menuManager);
		menuManager.add(new Separator());

		addGlobalMenuItem(ActionFactory.FIND, menuManager);
		menuManager.add(new Separator());

		// Create PRINT action
		addGlobalMenuItem(ActionFactory.PRINT, menuManager);
		menuManager.add(new Separator());

		// The menu is created before the additions group is added, so the separator must stay
		// after this call and before registerContextMenu for contributions to attach.
		Menu menu = menuManager.createContextMenu(anchor);
		anchor.setMenu(menu);

		// Placeholder for contributed entries
		menuManager.add(new Separator("additions")); //$NON-NLS-1$

		// register this context menu for this workbench part
		getSite().registerContextMenu(menuManager, getSite().getSelectionProvider());
	}

	/*
	 * create a global menu item, according to given factory
	 */
	private void addGlobalMenuItem(ActionFactory factory,
			MenuManager menuManager) {
		IAction action = factory.create(getEditorSite().getWorkbenchWindow());
		// Registering with the key binding service lets the standard shortcuts reach the action
		// while this editor is active.
		getEditorSite().getKeyBindingService().registerAction(action);
		menuManager.add(action);
	}

	/**
	 * Abstract function which must be implemented by all children. Call down to
	 * this function to update any viewers and handle any painting that needs to
	 * take place.
	 *
	 * Purpose: All parsing is usually handed off to a functionally different
	 * entity (DataDisplayer) and the information needs to be fed back to the
	 * viewer so it can handle it directly.
	 *
	 * @param result
	 *            Object determined by the instantiation of the parser
	 */
	protected abstract void updateWithParsedResult(Object result);

	/**
	 * Set the viewer's title if for some reason it needs changing
	 *
	 * @param title
	 *            Title for the tab
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public void dataSetChanged(DataSetChangedEvent event) {
		// Only flags the change and stores the data; repainting waits for the next updateDisplay.
		needsRedisplay = true;
		dataSet = event.getDataSet();
	}

	/**
	 * Implements OutputPropertiesListener.outputPropertiesChanged
	 */
	@Override
	public void outputPropertiesChanged(OutputPropertiesChangedEvent event) {
		needsRedisplay = true;
		outputProperties = event.getOutputProperties();
	}

	/**
	 * Get the current selection provider instance.
	 *
	 */
	@Override
	public ISelectionProvider getSelectionProvider() {
		// Returns null for displayers that are not sequence-aware.
		if (displayer instanceof SequenceIDAwareDisplayer) {
			return ((SequenceIDAwareDisplayer) displayer)
					.getSelectionProvider();
		}

		return null;
	}

	/**
	 * Get the current UID at this time
	 */
	@Override
	public int getSequenceUID() {
		if (displayer instanceof SequenceIDAwareDisplayer) {
			SequenceIDAwareDisplayer sequenceAwareDisplayer = (SequenceIDAwareDisplayer) this.displayer;
			// Assumes a sequence-aware displayer supplies a non-null selection provider.
			ISelection selection = getSelectionProvider().getSelection();
			return sequenceAwareDisplayer.getSequenceUID(selection);
		}

		return UNSET;
	}

	@Override
	public void createPartControl(Composite parent) {
		// There may be nothing set when initialized.
		// So make this part hookup our new selection.

		IWorkbenchPartSite site = getSite();
		if (site != null) {
			// Only a sequence-aware displayer becomes the site's selection provider, and only if
			// it was set before this call.
			if (displayer instanceof SequenceIDAwareDisplayer) {
				ISelectionProvider displayerSelectionProvider = ((SequenceIDAwareDisplayer) displayer)
						.getSelectionProvider();
				site.setSelectionProvider(displayerSelectionProvider);
			}
		}
	}

	@Override
	public void copyToClipboard() {
		// Throws NullPointerException if no displayer has been set.
		displayer.copyToClipboard();
	}
}

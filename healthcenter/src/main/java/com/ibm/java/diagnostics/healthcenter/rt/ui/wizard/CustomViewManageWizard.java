/*
 * Builds a JFace wizard that creates or edits a custom view by handing one shared ViewData to each
 * of its pages, which write their input into it. addPages picks the pages from view.editMode: a
 * new view gets the whole chain, with a file page in front only when no custom view store is set,
 * while an edit gets just the page for the view's type. Pages push their finish state in through
 * setCanFinish, and performFinish records success by setting view.completed.
 */
package com.ibm.java.diagnostics.healthcenter.rt.ui.wizard;

import com.ibm.java.diagnostics.healthcenter.rt.RTViewController;
import com.ibm.java.diagnostics.healthcenter.rt.ui.wizard.pages.CompositeViewPage;
import com.ibm.java.diagnostics.healthcenter.rt.ui.wizard.pages.CustomMethodViewPage;
import com.ibm.java.diagnostics.healthcenter.rt.ui.wizard.pages.FileSelectionPage;
import com.ibm.java.diagnostics.healthcenter.rt.ui.wizard.pages.ManageTracePointsPage;
import com.ibm.java.diagnostics.healthcenter.rt.ui.wizard.pages.TraceSelectSourcePage;
import com.ibm.java.diagnostics.healthcenter.rt.ui.wizard.pages.ViewTypeSelectionPage;
import com.ibm.java.diagnostics.healthcenter.rt.views.RTView;

import org.eclipse.jface.wizard.Wizard;

/**
 * Wizard to create or edit custom views
 * 
 */
public class CustomViewManageWizard extends Wizard {

	private final static String LABEL_WIZARD_TITLE = Messages.getString("CustomViewManageWizard.title"); //$NON-NLS-1$

	/**
	 * COMPOSITE_SELECT and METHOD_SELECT equal the names CompositeViewPage and
	 * CustomMethodViewPage pass to their WizardPage constructor, so these constants identify those
	 * pages.
	 */
	public static final String VIEW_SELECT = "view_select"; //$NON-NLS-1$

	public static final String FILE_SELECT = "file_select"; //$NON-NLS-1$

	public static final String METHOD_SELECT = "method_select"; //$NON-NLS-1$

	public static final String TP_SELECT = "tp_select"; //$NON-NLS-1$

	public static final String COMPOSITE_SELECT = "composite_select"; //$NON-NLS-1$

	public static final String TRACE_SOURCE_SELECT = "source_select"; //$NON-NLS-1$

	public static final String TRACE_EVENT_SELECT = "event_select"; //$NON-NLS-1$

	private final static String PAGE_TITLE_CUSTOM_METHOD_VIEW = Messages.getString("CustomMethodViewPage.title"); //$NON-NLS-1$

	private final static String PAGE_TITLE_COMPOSITE_VIEW = Messages.getString("CompositeViewPage.title"); // $NON-NLS-1$

	private final static String PAGE_TITLE_SELECT_FILE = Messages.getString("FileSelectionPage.title"); //$NON-NLS-1$

	private final static String PAGE_TITLE_SELECT_VIEW = Messages.getString("ViewTypeSelectionPage.title"); //$NON-NLS-1$

	private final static String PAGE_TITLE_TRACE_SELECT_SOURCE = Messages.getString("TraceSelectSourcePage.title"); //$NON-NLS-1$

	private final static String PAGE_TITLE_TRACE_EVENT_LIST = Messages.getString("ManageTracePointsPage.title"); //$NON-NLS-1$

	/**
	 * Finish state set by the current page through setCanFinish; it starts false, so Finish stays
	 * disabled until a page has checked its fields.
	 */
	private boolean canFinish = false;

	private ViewData view = null;

	/**
	 * Create wizard objects
	 * 
	 * @param view The view data edited by the wizard
	 */
	public CustomViewManageWizard(ViewData view) {
		super();
		this.view = view;
	}

	public void addPages() {
		this.setWindowTitle(LABEL_WIZARD_TITLE);
		// The custom view store preference decides below whether the user must first pick a file;
		// a value of only whitespace counts as unset.
		String viewFile = RTViewController.getInstance().getSessionPreferences().getCustomViewStore();
		// New views get every page in this order; pages such as CompositeViewPage and
		// CustomMethodViewPage return null from getNextPage, so each of them ends the chain.
		if (!view.editMode) {
			if (viewFile.trim().length() == 0) {
				this.addPage(new FileSelectionPage(PAGE_TITLE_SELECT_FILE, view));
			}
			this.addPage(new ViewTypeSelectionPage(PAGE_TITLE_SELECT_VIEW, view));
			this.addPage(new CustomMethodViewPage(PAGE_TITLE_CUSTOM_METHOD_VIEW, view));
			this.addPage(new TraceSelectSourcePage(PAGE_TITLE_TRACE_SELECT_SOURCE, view));
			this.addPage(new CompositeViewPage(PAGE_TITLE_COMPOSITE_VIEW, view));
			this.addPage(new ManageTracePointsPage(PAGE_TITLE_TRACE_EVENT_LIST, view));
		} else {
			// select the appropriate page for editing (1 = method, 2 = trace point, 3 = composite)
			switch (view.type) {
			// A type matching none of these cases adds no page at all.
			case RTView.TYPE_METHOD:
				this.addPage(new CustomMethodViewPage(PAGE_TITLE_CUSTOM_METHOD_VIEW, view));
				break;
			case RTView.TYPE_TP:
				this.addPage(new ManageTracePointsPage(PAGE_TITLE_TRACE_EVENT_LIST, view));
				break;
			case RTView.TYPE_COMPOSITE:
				this.addPage(new CompositeViewPage(PAGE_TITLE_COMPOSITE_VIEW, view));
				break;
			}
		}
	}

	public boolean performFinish() {
		// completed is the only mark of a finished wizard on the shared ViewData; cancelling
		// leaves it false as both constructors leave it.
		view.completed = true;
		return true;
	}

	public boolean performCancel() {
		return true;
	}

	/**
	 * Called by pages after each edit; they then call updateButtons so the container asks
	 * canFinish again.
	 */
	public void setCanFinish(boolean canFinish) {
		this.canFinish = canFinish;
	}

	public boolean canFinish() {
		return this.canFinish;
	}
}

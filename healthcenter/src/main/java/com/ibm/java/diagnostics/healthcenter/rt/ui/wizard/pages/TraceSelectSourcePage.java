package com.ibm.java.diagnostics.healthcenter.rt.ui.wizard.pages;

import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.rt.RTLabels;
import com.ibm.java.diagnostics.healthcenter.rt.ui.wizard.Messages;
import com.ibm.java.diagnostics.healthcenter.rt.ui.wizard.ViewData;
import com.ibm.java.diagnostics.healthcenter.rt.util.J9TraceFormatParser;
import com.ibm.java.diagnostics.healthcenter.rt.views.ViewEvent;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.logging.Logger;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TypedEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * This WizardPage ask the user to select a J9 trace.dat file and then the events
 * from it to use in the view.
 * @see org.eclipse.jface.wizard.WizardPage
 */
public class TraceSelectSourcePage extends WizardPage implements ModifyListener, SelectionListener {
	
	// Static string data
	private static final String CONNECTION_DIALOG_ICON = "icons/type_wiz.gif"; //$NON-NLS-1$
	private static final String COM_IBM_JAVA_DIAGNOSTICS_HEALTHCENTER_GUI = "com.ibm.java.diagnostics.healthcenter.gui";  //$NON-NLS-1$
	private static final String NEWLINE = "\n"; //$NON-NLS-1$
	private static final Logger TRACE = LogFactory.getTrace(TraceSelectSourcePage.class);
	private static final String PAGE_DESCRIPTION_LABEL1 = Messages.getString("TraceSelectSourcePage.description1"); //$NON-NLS-1$
	private static final String PAGE_DESCRIPTION_LABEL2 = Messages.getString("TraceSelectSourcePage.description2"); //$NON-NLS-1$
	private static final String LABEL_COMPONENT = Messages.getString("ManageTracePointsPage.label.component"); //$NON-NLS-1$
	private static final String LABEL_TPID = Messages.getString("ManageTracePointsPage.label.tpid"); //$NON-NLS-1$
	private static final String LABEL_TYPE = Messages.getString("ManageTracePointsPage.label.type"); //$NON-NLS-1$
	private static final String LABEL_SYMBOL = Messages.getString("ManageTracePointsPage.label.symbol"); //$NON-NLS-1$
	private static final String ERROR1 = Messages.getString("TraceSelectSourcePage.error1"); //$NON-NLS-1$
	private static final String ERROR2 = Messages.getString("TraceSelectSourcePage.error2"); //$NON-NLS-1$
	private static final String ERROR3 = Messages.getString("TraceSelectSourcePage.error3"); //$NON-NLS-1$
	private static final String LABEL_TRACE_FILE = Messages.getString("trace.file.label"); //$NON-NLS-1$
	private static final String LABEL_BROWSE = Messages.getString("browse.label"); //$NON-NLS-1$
	
	// GUI and data objects
	private Label fileLabel;
	private Button browse;
	private Table eventList;
	private ViewData vData;
	private LinkedList<ViewEvent> loadedList;
	private boolean canFlip;

	/**
	 * Constructor
	 * @param String - Wizard page title
	 */
	public TraceSelectSourcePage(final String pageTitle, ViewData view) {
		// The page name "source_select" is the key ViewTypeSelectionPage uses to find this page.
		super("source_select"); //$NON-NLS-1$
		
		// Set static page title and description
		setTitle(pageTitle);
		setDescription(PAGE_DESCRIPTION_LABEL1 + NEWLINE + PAGE_DESCRIPTION_LABEL2);
		
		//The ViewData information that this page will be amending
		vData = view;
		
		// Set page image
		try {
			final ImageDescriptor icon = AbstractUIPlugin.imageDescriptorFromPlugin(
					COM_IBM_JAVA_DIAGNOSTICS_HEALTHCENTER_GUI,
					CONNECTION_DIALOG_ICON);
			if (icon != null) {
				setImageDescriptor(icon);
			}
		}
		catch (Throwable e) {
			// A missing icon only loses the page image; the page is still built.
			TRACE.warning(e.toString());
		}
	}

	/**
	 *
	 * @param Composite - Parent page container
	 */
	public void createControl(final Composite pageContainer) {
		
		// Create SWT Composite to hold GUI widgets
		final Composite composite = new Composite(pageContainer, SWT.NONE);		
		composite.setData(new GridData());
		final GridLayout layout = new GridLayout(2, false);
		composite.setLayout(layout);
		
		GridData gd = new GridData();	
		fileLabel = new Label(composite,SWT.NONE);
		fileLabel.setText(LABEL_TRACE_FILE);
		fileLabel.setLayoutData(gd);
		
		browse = new Button(composite, SWT.NONE);
		browse.setText(LABEL_BROWSE);
		browse.addSelectionListener(this);			
			
		eventList = new Table(composite, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.FULL_SELECTION);
		TableColumn c1 = new TableColumn(eventList, SWT.LEFT);
		c1.setText(LABEL_COMPONENT);
		c1.setWidth(100);
		TableColumn c2 = new TableColumn(eventList, SWT.LEFT);
		c2.setText(LABEL_TPID);
		c2.setWidth(70);
		TableColumn c3 = new TableColumn(eventList, SWT.LEFT);
		c3.setText(LABEL_TYPE);
		c3.setWidth(70);
		TableColumn c4 = new TableColumn(eventList, SWT.LEFT);
		c4.setText(LABEL_SYMBOL);
		c4.setWidth(300);
		eventList.setHeaderVisible (true);
		eventList.addSelectionListener(this);
		
		gd = new GridData();
		gd.horizontalAlignment = SWT.FILL;
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalSpan = 2;
		gd.grabExcessVerticalSpace = true;
        gd.verticalAlignment = SWT.FILL;
		eventList.setLayoutData(gd);
		
		// Rebuilds the table when the page is re-created after a file was already parsed, then
		// restores the rows held in vData.viewEvents as the table selection.
		if (loadedList != null){
			
			
		
		eventList.removeAll();
		Iterator<ViewEvent> it = loadedList.iterator();
		while (it.hasNext()){
			ViewEvent e = it.next();
			TableItem item = new TableItem (eventList, SWT.NONE);	
			item.setText (new String[] {e.getComponent(), Integer.toString(e.getTpID()), e.getActualEventTypeString(), e.getSymbol()});
		}
				
		// One slot per stored event, in vData order; e.g. two stored events give a two-element
		// index array.
		int nSelections = vData.viewEvents.size();
		if (nSelections > 0){
			int[] selection = new int[nSelections];
			int index = 0;
			it = vData.viewEvents.iterator();
			while (it.hasNext()){
				ViewEvent viewEvent = it.next();
				// indexOf uses ViewEvent equality; an event not in loadedList gives -1, and
				// setSelection ignores out-of-range indices.
				selection[index] = loadedList.indexOf(viewEvent);
				index++;
			}				
			eventList.setSelection(selection);
		}
		
		}
		
		// Add composite to wizard page
		setControl(composite);
		enableButtons();
	}
	
	/**
	 * Enables the buttons that this page supports
	 */
	private void enableButtons(){
		// Next is enabled only when two or more rows are selected; a single selection leaves
		// canFlip false.
		canFlip = (eventList.getSelectionCount() > 1);
		// getWizard() can be null before the page is added to a wizard, and the container may not
		// exist yet when this runs from createControl, so any failure is ignored.
		try{
			getWizard().getContainer().updateButtons();
		}catch(Exception e){
			//Ignore
		}
	}
	
	/**
	 * No ModifyListener is registered by this page, so this runs only if another widget registers
	 * the page.
	 */
	public void modifyText(ModifyEvent event){
		handleEvent(event);
	}
	
	private void handleEvent(final TypedEvent event) {
		
		// They selected the browse button. Display a file dialogue
		if (event.getSource() == browse){
			
			//Clear any existing list
			eventList.removeAll();
			
			FileDialog fd = new FileDialog(getShell(), SWT.OPEN);
			fd.setText(RTLabels.LABEL_CONTROLLER_FILESELECT);
			final String[] filterExt = { "*.dat", "*.*" }; //$NON-NLS-1$ //$NON-NLS-2$
			fd.setFilterExtensions(filterExt);
			final String file = fd.open();
			
			if (file != null){			
				try {
					// A null or empty result leaves the table empty; loadedList is still replaced
					// by it.
					loadedList = J9TraceFormatParser.parseFile(file);
					if (loadedList != null && !loadedList.isEmpty()) {
						eventList.removeAll();
						Iterator<ViewEvent> it = loadedList.iterator();
						while (it.hasNext()){
							final ViewEvent e = it.next();
							final TableItem item = new TableItem (eventList, SWT.NONE);
							item.setText (new String[] {e.getComponent(), Integer.toString(e.getTpID()), e.getActualEventTypeString(), e.getSymbol()});
						}					
					}			
				} catch (FileNotFoundException e) {
					// FileNotFoundException is caught before IOException because it is a subclass;
					// in the other order the first catch would never run.
					setErrorMessage(ERROR1);
				} catch (IllegalArgumentException e) {
					setErrorMessage(ERROR2);
				} catch (IOException e) {
					setErrorMessage(ERROR3);
				}	
			}
		}else if (event.getSource() == eventList){
						
			final int[] selection = eventList.getSelectionIndices();					
			// The selection is rebuilt from scratch on each table event, so vData always mirrors
			// the current table selection.
			vData.viewEvents.clear();
			
			// Choose the selected type of each event from its actual type
			for (int i = 0 ; i < selection.length ; i++){
				// Table row i matches loadedList element i because both are filled in the same
				// iteration order.
				final ViewEvent e = loadedList.get(selection[i]);
				// Maps the actual event type to a selected type: 2 becomes 0, 4 or 5 become 1, and
				// every other value becomes 2.
				if (e.getActualEventType() == 2){
					e.setSelectedType(0);
				}else if (e.getActualEventType() != 4 && e.getActualEventType() != 5){
					e.setSelectedType(2);
				}else{
					e.setSelectedType(1);
				}
				vData.viewEvents.addLast(e);
			}		
		}
		
		enableButtons();
	}	
	
	public boolean canFlipToNextPage(){
		return canFlip;
	}

	/**
	 * Changes the visibility status of the wizard
	 * page to the user
	 * @param visible 
	 */
	@Override
	public void setVisible(final boolean visible) {
		super.setVisible(visible);
	}
	
	/**
	 * Method is called by the wizard when trying to work 
	 * out whether to present the 'Next' button 
	 * @see org.eclipse.jface.wizard.WizardPage.getNextPage
	 * @return Next wizard page
	 */
	public IWizardPage getNextPage() {
		// The next page is always "event_select", whatever the selection; whether Next is offered
		// depends on canFlipToNextPage.
		IWizardPage next = null;
		next = getWizard().getPage("event_select");		
		return next;
	}

	/**
	 * Handles when a 'default' selection occurs
	 * @see org.eclipse.swt.widgets.SelectionListener
	 * @param SelectionEvent - Information about the event that caused this to be invoked
	 */
	public void widgetDefaultSelected(final SelectionEvent event) {
		handleEvent(event);
	}

	/**
	 * Handles when a widget is selected
	 * @see org.eclipse.swt.widgets.SelectionListener
	 * @param SelectionEvent - Information about the event that caused this to be invoked
	 */
	public void widgetSelected(final SelectionEvent event) {
		handleEvent(event);
	}
}

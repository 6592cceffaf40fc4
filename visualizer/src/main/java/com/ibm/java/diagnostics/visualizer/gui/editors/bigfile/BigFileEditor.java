/*
 * Shows a Source read-only in an Eclipse editor whose StyledText gets its text from a
 * BigFileContent, so lines are read from the source on demand rather than held in the widget.
 * createPartControl builds a warning banner above the text, registers copy and find actions as
 * global handlers, and builds a context menu from them. Selection events are copied into an
 * EditorSelectionProvider. getSequenceUID maps the selected offset to a sequence UID through the
 * source, and gotoSequenceUID does the reverse, then selects and shows that position with a
 * precision warning. createPartControl must run before any method that touches the text widgets.
 */
package com.ibm.java.diagnostics.visualizer.gui.editors.bigfile;

import com.ibm.java.diagnostics.visualizer.gui.actions.AbstractEditorAction;
import com.ibm.java.diagnostics.visualizer.gui.actions.CompareFileAction;
import com.ibm.java.diagnostics.visualizer.gui.actions.text.TextCopyAction;
import com.ibm.java.diagnostics.visualizer.gui.menus.GoToMenu;
import com.ibm.java.diagnostics.visualizer.gui.util.Messages;
import com.ibm.java.diagnostics.visualizer.gui.viewers.SequenceAwareViewer;
import com.ibm.java.diagnostics.visualizer.gui.viewers.impl.EditorSelectionProvider;
import com.ibm.java.diagnostics.visualizer.impl.factory.LogFactory;
import com.ibm.java.diagnostics.visualizer.sources.Source;

import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.text.IFindReplaceTarget;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.texteditor.FindReplaceAction;

/**
 * Provides easy viewing of source files that may contain millions of lines of
 * unformatted text.
 */
public class BigFileEditor extends EditorPart implements SequenceAwareViewer, SelectionListener, IFindReplaceTarget, KeyListener {

	private static final String NEWLINE = System.getProperty("line.separator"); //$NON NLS-1$

	private static final String CREATE_PART_CONTROL_METHOD = "createPartControl"; //$NON NLS-1$
	private static final Logger TRACE = LogFactory.getTrace(BigFileEditor.class);
	// Title of the GoToMenu, highlighted where it appears in the warning message.
	private static final String SHOW_SELECTION_IN = Messages.getString("GoToMenu.title"); //$NON NLS-1$
	private final String className = getClass().getName();
	private static final String GOTO_SEQUENCE_UID_METHOD = "gotoSequenceUID"; //$NON NLS-1$
	/**
	 * Used both as the "no sequence" result of getSequenceUID and as the value from
	 * source.getOffset that means there is no position to go to.
	 */
	private static final int UNSET = -1;
	private static final String LARGE_FILE_WARNING = ""; //$NON NLS-1$
	private StyledText text;
	private StyledText warningText;
	private Source source;
	/**
	 * Keyed by ActionFactory ids; getAction returns null for an id that was never put here.
	 */
	protected Map actions;
	private ISelectionProvider selectionProvider;

	/**
	 * Creates an editor for the given source.
	 */
	public BigFileEditor(Source source) {
		super();
		this.source = source;
		setPartName(source.getName());
		actions = new HashMap();
		// One provider lives as long as the editor: widgetSelected writes to it, and
		// getSequenceUID and getSelectionText read from it.
		selectionProvider = new EditorSelectionProvider();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.part.EditorPart#doSave(org.eclipse.core.runtime.IProgressMonitor)
	 */
	public void doSave(IProgressMonitor monitor) {

	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.part.EditorPart#doSaveAs()
	 */
	public void doSaveAs() {

	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.part.EditorPart#init(org.eclipse.ui.IEditorSite, org.eclipse.ui.IEditorInput)
	 */
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		// Only stores the site and input; the content comes from the Source given to the
		// constructor.
		setSite(site);
		setInput(input);

	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.part.EditorPart#isDirty()
	 */
	public boolean isDirty() {
		// The text can never change, so there is never anything to save.
		return false;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.part.EditorPart#isSaveAsAllowed()
	 */
	public boolean isSaveAsAllowed() {
		return false;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.part.EditorPart#createPartControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createPartControl(Composite parent) {
		final String method = CREATE_PART_CONTROL_METHOD;
		TRACE.entering(className, method);

		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		parent.setLayout(layout);

		try {

			// Created first so it sits above the text in the one-column grid, and so the catch
			// block below can show the unreadable-input message in it.
			warningText = new StyledText(parent, SWT.NONE);
			warningText.setEditable(false);
			warningText.setWordWrap(true);
			warningText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			Display display = parent.getDisplay();
			warningText.setBackground(display.getSystemColor(SWT.COLOR_DARK_GRAY));
			warningText.setForeground(display.getSystemColor(SWT.COLOR_WHITE));
			warningText.setText(LARGE_FILE_WARNING);

			text = new StyledText(parent, SWT.H_SCROLL | SWT.V_SCROLL);
			text.setEditable(false);
			// BigFileContent answers the widget's line and offset queries by reading the source
			// again as needed.
			text.setContent(new BigFileContent(source));

			// The text fills the width and takes all spare height, while the banner keeps only the
			// height of its wrapped text.
			GridData textLayout = new GridData(GridData.FILL_HORIZONTAL);
			textLayout.verticalAlignment = GridData.FILL;
			textLayout.grabExcessVerticalSpace = true;
			text.setLayoutData(textLayout);

			// Selection events feed the selection provider, and key events give Ctrl+F and Ctrl+C.
			text.addSelectionListener(this);
  			text.addKeyListener(this);

			// This workbench copy action is used only to borrow its label, image, accelerator and
			// tooltip, so the copy action below looks like the standard one.
			IAction tmpAction = ActionFactory.COPY.create(
					PlatformUI.getWorkbench().getActiveWorkbenchWindow());
			IAction copyAction = new TextCopyAction(text);

			copyAction.setText(tmpAction.getText());
			copyAction.setImageDescriptor(tmpAction.getImageDescriptor());
			copyAction.setAccelerator(tmpAction.getAccelerator());
			copyAction.setToolTipText(tmpAction.getToolTipText());
			getEditorSite().getActionBars().setGlobalActionHandler(ActionFactory.COPY.getId(), copyAction);

			// Stored so that keyPressed and createContextMenu can look it up through getAction.
			actions.put(ActionFactory.COPY.getId(), copyAction);
 

			// Wire the Edit>Find menu to the find dialog.
			IAction findAction = new FindReplaceAction(ResourceBundle
					.getBundle("org.eclipse.ui.texteditor.ConstructedEditorMessages"),  //$NON NLS-1$
					"Editor.FindReplace.", this);  //$NON NLS-1$
			// makes the Find global menu item appear active.
			getEditorSite().getActionBars().setGlobalActionHandler(ActionFactory.FIND.getId(), findAction);
			actions.put(ActionFactory.FIND.getId(), findAction);
 
			// Makes the newly set global handlers take effect in the menus.
			getEditorSite().getActionBars().updateActionBars();

			text.redraw();

			// expose the selection to the workbench
			getSite().setSelectionProvider(getSelectionProvider());

			// Must come after both actions are stored, because the menu fetches them through
			// getAction; called earlier, it would add null entries.
			createContextMenu(text);

		} catch (Throwable e) {
			TRACE.warning(e.toString());
			e.printStackTrace();
			warningText.setText(Messages.getString("BigFileEditor.unreadable.input")); //$NON NLS-1$
		}

		TRACE.exiting(className, method);

	}
	
	
    protected void createContextMenu(Composite widget)
    {
        
        MenuManager menuManager = new MenuManager();
        
        menuManager.add(new Separator());
        
        AbstractEditorAction addFileAction = new CompareFileAction();
		addFileAction.init(getSite().getWorkbenchWindow());
        menuManager.add(addFileAction);
        menuManager.add(new Separator());
        
        IWorkbenchPage page = getEditorSite().getWorkbenchWindow().getActivePage();
        
        menuManager.add(new GoToMenu(page, this));
        menuManager.add(new Separator());

        menuManager.add(getAction(ActionFactory.COPY.getId()));
       
        menuManager.add(new Separator());
        menuManager.add(getAction(ActionFactory.FIND.getId()));

        menuManager.add(new Separator());
        menuManager.add(new Separator());

        Menu menu = menuManager.createContextMenu(widget);
        widget.setMenu(menu);
        
        // register context menu actions
        menuManager.add(new Separator("additions"));  // $NON-NLS-1$
		// The "additions" group is added after the SWT menu is built; registering lets other
		// plug-ins contribute into that group.
		getSite().registerContextMenu(menuManager, getSite().getSelectionProvider());
    }
    
    
	/* (non-Javadoc)
	 * @see org.eclipse.ui.part.EditorPart#setFocus()
	 */
	public void setFocus() {
		text.setFocus();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.java.diagnostics.visualizer.gui.viewers.SequenceAwareViewer #getSequenceUID()
	 */
	public int getSequenceUID() {
		
		//What sequence uid is associated with the current selected Editor text.
		int sequence = UNSET;
		// Returns UNSET unless the selection is a TextSelection; only its start offset counts, not
		// its length.
		selectionProvider = getSelectionProvider();
		ISelection selection = selectionProvider.getSelection(); 
	
		
		if (selection instanceof TextSelection ) {
			TextSelection textSelection = (TextSelection)selection;
			int offset = textSelection.getOffset();
			sequence = source.getSequenceUID(offset);	
			if (TRACE.isLoggable(Level.FINE)) {
				TRACE.fine("Selected sequence UID is " + sequence); //$NON NLS-1$
			}
		}
		return sequence;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.java.diagnostics.visualizer.gui.viewers.SequenceAwareViewer#gotoSequenceUID
	 * (int)
	 */
	public void gotoSequenceUID(int sequenceUID) {
		final String method = GOTO_SEQUENCE_UID_METHOD;
		TRACE.entering(className, method);
		if (TRACE.isLoggable(Level.FINE)) {
			TRACE.fine("Trying to go to sequence " + sequenceUID); //$NON NLS-1$
		}

		showBusy(true);
		try {
			// A result equal to UNSET leaves the selection and banner untouched.
			int offset = source.getOffset(sequenceUID);

			if (offset != UNSET) {
				// A zero-length selection moves the caret to the offset and scrolls it into view;
				// retries starts at 0, allowing the most attempts.
				setSelection(offset, 0, 0);
				// The message starts with a line separator, so the bold range index below is
				// computed on this same string and already includes it.
				String message = NEWLINE + Messages.getString("BigFileEditor.precision.warning"); //$NON NLS-1$
				warningText.setText(message);
				// Make 'show selection in' bold
				int index = message.indexOf(SHOW_SELECTION_IN);
				// If the title is not in the translated message, no bold style is applied.
				if (index >= 0) {
					StyleRange style = new StyleRange(index, SHOW_SELECTION_IN.length(), null, null, SWT.BOLD);
					warningText.setStyleRange(style);
				}

				warningText.redraw();
				// Lays out the parent again so the grid recomputes the wrapped banner's height
				// after its text changes.
				warningText.getParent().layout();

			}
		} finally {
			// Clears the busy indicator even if getOffset or setSelection throws.
			showBusy(false);
		}

		TRACE.exiting(className, method);
	}

	/**
	 * On IllegalArgumentException, tries again one character further on. Calls with retries 0 to
	 * 100 retry, so a start of 0 allows up to 102 attempts at offset to offset+101, while a start
	 * of 100 allows just two before it logs.
	 */
	private void setSelection(int offset, int length, int retries) {
		try {
			text.setSelectionRange(offset, length);
			text.showSelection();
			// Scrolls back to the start of the line after showSelection.
			text.setHorizontalIndex(0);
		} catch (java.lang.IllegalArgumentException e) {
			if (retries > 100) {
				TRACE.log(Level.WARNING, "Setting range to " + offset + "-> " + length //$NON NLS-1$
						+ " caused an exception. The length is " + text.getCharCount(), e); //$NON NLS-1$
				e.printStackTrace();
			} else {
				setSelection(offset + 1, length, retries + 1);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.java.diagnostics.visualizer.gui.viewers.SequenceAwareViewer
	 * #isSequenceAware()
	 */
	public boolean isSequenceAware() {
		return true;
	}

	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.visualizer.gui.viewers.SequenceAwareViewer
	 * #getSelectionProvider()
	 */
	public ISelectionProvider getSelectionProvider() {
		return selectionProvider;
	}

	public void widgetDefaultSelected(SelectionEvent e) {
		// Default selection is handled exactly like a normal selection.
		widgetSelected(e);
	}
	
	public void widgetSelected(SelectionEvent e) {
		int offset = e.x;
		// x and y are the start and end of the selection; for example, x=10 and y=25 give
		// TextSelection(10, 15).
		int length = e.y - e.x;
	    selectionProvider.setSelection(new TextSelection(offset, length));
	}
	
	 /**
     * {@inheritDoc}
     */
    public IAction getAction(String actionId)
    {
        return (IAction) actions.get(actionId);
    }
    
	public void keyPressed(KeyEvent e) {
		// enable the Find menu item to work through the default accelerator key
		if (e.keyCode == 'f' && e.stateMask == SWT.CTRL) {
			IAction findAction = getAction(ActionFactory.FIND.getId());
			if (findAction != null) {
				findAction.run();
			}
		}
		// this will avoid the need to code some sort
		// of workbench.getService.(key binding service) stuff.
		if (e.keyCode == 'c' && e.stateMask == SWT.CTRL) {
			// Runs whatever action is stored under the COPY id, which is the TextCopyAction from
			// createPartControl.
			IAction findAction = getAction(ActionFactory.COPY.getId());
			if (findAction != null) {
				findAction.run();
			}
		}
	}	

	public void keyReleased(KeyEvent event) {
		
	}

	/* (non-Javadoc)
	 * Currently all documents support the find action.  This is simple enough
	 * code that will work for all documents so we might as well always return true here.
	 */
    public boolean canPerformFind() {
      // Returning true keeps the FindReplaceAction enabled.
      return true;
	}

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.text.IFindReplaceTarget#findAndSelect(int, java.lang.String, boolean,
     * boolean, boolean)
     */
	public int findAndSelect(int widgetOffset, String findString, boolean searchForward, boolean caseSensitive, boolean wholeWord) {
	     	
	    // Get the offset and the line
	    BigFileContent content = (BigFileContent)text.getContent();
	    // BigFileContent scans whole lines, starting with the line holding widgetOffset and
	    // wrapping round the file, and returns the match's absolute offset, or -1 when it has
	    // checked every line.
	    int offset = content.findAndSelect(widgetOffset, findString, searchForward, caseSensitive, wholeWord);
	    if (offset > -1) {
	    	// Passing 100 lets setSelection move the range at most one character on if the first
	    	// attempt fails.
	    	setSelection(offset,findString.length(),100);
	    }
		return offset;
	}
 
	public Point getSelection() {
		// The Point holds the selection's start offset in x and its length in y.
		Point selection = text.getSelectionRange();
		return selection;
	
	}
	
	public String getSelectionText() {
		ISelection selection = getSelectionProvider().getSelection();
		String selectionString = "";
		// Returns "" when the selection is not a TextSelection or its text is null.
		if (selection instanceof TextSelection) {
			if (((TextSelection)selection).getText() != null) {
				selectionString = ((TextSelection)selection).getText();
			}
		}
		return selectionString;
	}
	 
	public boolean isEditable(){	
		// The editor is read-only, matching BigFileContent, which ignores text changes.
		return false;	
	}

	public void replaceSelection(String text)
	{
		// Does nothing, since the content cannot be changed.
		return;
	}

}

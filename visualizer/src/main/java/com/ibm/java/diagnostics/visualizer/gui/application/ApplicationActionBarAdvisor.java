/*
 * Builds the main menu bar of each workbench window and the actions behind it. The workbench calls
 * makeActions first, which creates standard workbench actions into fields. fillMenuBar then reads
 * those fields to lay out File, Edit, View and Help menus, with an additions slot between Edit and
 * View. fillActionBars separately adds a View menu holding a quit action to the supplied
 * configurer's menu manager.
 */
package com.ibm.java.diagnostics.visualizer.gui.application;

import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.ContributionItemFactory;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;

public class ApplicationActionBarAdvisor extends ActionBarAdvisor {

	private static final String FILE = Messages.getString("ApplicationActionBarAdvisor.file"); //$NON-NLS-1$
	private static final String EDIT = Messages.getString("ApplicationActionBarAdvisor.edit"); //$NON-NLS-1$
	private static final String HELP = Messages.getString("ApplicationActionBarAdvisor.help"); //$NON-NLS-1$
	private static final String VIEW = Messages.getString("ApplicationActionBarAdvisor.view"); //$NON-NLS-1$

	private static final String VIEW_ID = "com.ibm.java.diagnostics.visualizer.gui.view_menu"; //$NON-NLS-1$

	// Actions
	private ActionFactory.IWorkbenchAction exitAction;
	private ActionFactory.IWorkbenchAction aboutAction;
	@SuppressWarnings("unused")
	private ActionFactory.IWorkbenchAction helpAction;
	private ActionFactory.IWorkbenchAction helpSearchAction;
	private ActionFactory.IWorkbenchAction preferencesAction;
	private IWorkbenchWindow window;
	private ActionFactory.IWorkbenchAction resetPerspectiveAction;

	public ApplicationActionBarAdvisor(IActionBarConfigurer configurer) {
		super(configurer);
		
	}

	@Override
    protected void makeActions(final IWorkbenchWindow window) {
        // The window is kept because fillMenuBar builds the view and perspective short lists from
        // it.
        this.window = window;
                
        preferencesAction = ActionFactory.PREFERENCES.create(window);
        exitAction = ActionFactory.QUIT.create(window);
        aboutAction = ActionFactory.ABOUT.create(window);
        helpSearchAction = ActionFactory.HELP_SEARCH.create(window);
        resetPerspectiveAction = ActionFactory.RESET_PERSPECTIVE.create(window);
        
        
        // Registering gives these two actions to the advisor, which disposes them with itself and
        // activates their key bindings; the other actions created above are not registered.
        register(aboutAction);
        register(resetPerspectiveAction);
    }
	
    @Override
	protected void fillMenuBar(IMenuManager menuBar) {
		MenuManager fileMenu = new MenuManager(FILE, IWorkbenchActionConstants.M_FILE);
		// The marker must be in the bar before appendToGroup runs, because appendToGroup throws
		// IllegalArgumentException for a group id it cannot find; the same holds for each marker
		// below.
		menuBar.add(new GroupMarker(IWorkbenchActionConstants.FILE_START));

		// add the menu structure in
		menuBar.appendToGroup(IWorkbenchActionConstants.FILE_START, fileMenu);

		fileMenu.add(new GroupMarker(IWorkbenchActionConstants.FILE_START));
		// Exit goes into its own named group after FILE_START, so items contributed to the start
		// group land before it.
		fileMenu.add(new GroupMarker("fileactions"));
		fileMenu.appendToGroup("fileactions", exitAction);
		
		MenuManager editMenu = new MenuManager(EDIT, IWorkbenchActionConstants.M_EDIT);
		editMenu.add(new Separator());
		editMenu.add(preferencesAction);
		editMenu.add(new Separator());
		
		// view menus
		MenuManager viewMenu = new MenuManager(VIEW, VIEW_ID);

		final MenuManager openViewMenu = new MenuManager(Messages.getString("ApplicationActionBarAdvisor.open.view"));
		// The short lists are dynamic contribution items that fill themselves with the views and
		// perspectives available to this window.
		final IContributionItem openViewList = ContributionItemFactory.VIEWS_SHORTLIST.create(window);
		openViewMenu.add(openViewList);
		viewMenu.add(openViewMenu);

		final MenuManager openPerspectiveMenu = new MenuManager(Messages.getString("ApplicationActionBarAdvisor.open.perspective"));
		final IContributionItem openPerspectiveList = ContributionItemFactory.PERSPECTIVES_SHORTLIST.create(window);
		openPerspectiveMenu.add(openPerspectiveList);
		viewMenu.add(openPerspectiveMenu);
		viewMenu.add(ActionFactory.CLOSE_PERSPECTIVE.create(window));
		viewMenu.add(resetPerspectiveAction);

		viewMenu.add(new Separator());
		
		
		MenuManager helpMenu = new MenuManager(HELP, IWorkbenchActionConstants.M_HELP);
		helpMenu.add(new Separator("group.help"));
		helpMenu.add(helpSearchAction);
		// Contributed help items go here, between Search and About.
		helpMenu.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
		helpMenu.add(new Separator());
		helpMenu.add(aboutAction);
		


		// The order of the top-level menus follows marker order, not the order in which the menus
		// were built: File, Edit, the additions slot, then View followed by Help, both inside
		// helpStart.
		menuBar.add(new GroupMarker("editStart"));
		menuBar.appendToGroup("editStart", editMenu);
		menuBar.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
		menuBar.add(new GroupMarker("helpStart"));
		menuBar.appendToGroup("helpStart", viewMenu);
		menuBar.appendToGroup("helpStart", helpMenu);

	}
    
    public void fillActionBars(IWorkbenchWindow window, IActionBarConfigurer configurer, int flags)
    {
        IMenuManager mm = configurer.getMenuManager();

        final IMenuManager viewMenu = new MenuManager("&View",IWorkbenchActionConstants.M_VIEW);
        viewMenu.add(new GroupMarker("file.start"));


        final IAction quit = ActionFactory.QUIT.create(window);
        // As a global action, this quit action handles the workbench's quit command in this
        // window.
        configurer.registerGlobalAction(quit);
        viewMenu.add(quit);
        mm.add(viewMenu);
    }

}

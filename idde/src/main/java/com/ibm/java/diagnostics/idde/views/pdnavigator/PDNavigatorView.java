package com.ibm.java.diagnostics.idde.views.pdnavigator;

import com.ibm.java.diagnostics.core.LoggerFactory;
import com.ibm.java.diagnostics.core.security.IDDESecurityManager;
import com.ibm.java.diagnostics.idde.Activator;
import com.ibm.java.diagnostics.idde.PluginUtils;
import com.ibm.java.diagnostics.idde.actions.ToggleILogEncryption;
import com.ibm.java.diagnostics.idde.editors.invlog.InvestigationLog;
import com.ibm.java.diagnostics.idde.menus.DisabledMenuItem;
import com.ibm.java.diagnostics.idde.messages.MessageTypeGeneral;
import com.ibm.java.diagnostics.idde.messages.MessageTypeView;
import com.ibm.java.diagnostics.idde.services.EventListener;
import com.ibm.java.diagnostics.idde.services.IDDEEventService;
import com.ibm.java.diagnostics.idde.views.tree.AbstractTreeView;
import com.ibm.java.diagnostics.idde.views.tree.TreeObject;
import com.ibm.java.diagnostics.idde.views.tree.refresh.IRefreshAction;
import com.ibm.java.diagnostics.idde.views.tree.refresh.RefreshEditorSync;
import com.ibm.java.diagnostics.idde.views.tree.refresh.RefreshPDNavToolbar;
import com.ibm.java.diagnostics.idde.views.tree.refresh.RefreshRestoreState;
import com.ibm.java.diagnostics.idde.wizards.pdnavigator.NatureWizard;
import com.ibm.java.diagnostics.idde.wizards.pdnavigator.NewPDArtifactWizard;
import com.ibm.java.diagnostics.idde.wizards.pdnavigator.SecurityPage;
import com.ibm.java.diagnostics.idde.wizards.pdnavigator.SecurityWizard;
import com.ibm.java.diagnostics.idde.wizards.pdnavigator.StartupWizard;
import com.ibm.java.diagnostics.idde.wizards.plugins.ImportPluginWizard;
import com.ibm.java.diagnostics.idde.wizards.plugins.NewDTFJPluginWizard;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IPartService;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.NewWizardMenu;
import org.eclipse.ui.actions.OpenWithMenu;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.commands.IElementUpdater;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.menus.CommandContributionItem;
import org.eclipse.ui.menus.CommandContributionItemParameter;
import org.eclipse.ui.menus.UIElement;
import org.eclipse.ui.wizards.newresource.BasicNewFileResourceWizard;
import org.eclipse.ui.wizards.newresource.BasicNewFolderResourceWizard;

/**
 * Defines Problem Determination Navigator view where other views can setup
 * resources.
 * 
 * Encapsulates and uses PDNavigatorContentProvider to provide the source of the
 * tree.
 * 
 */
public class PDNavigatorView extends AbstractTreeView implements
		EventListener {

	private PDNavigatorContentProvider dataProvider = null;

	private Action actionDeleteArtifact = null;
	private Action actionNewPDArtifact = null;
	private Action actionStartupWizard = null;
	private Action actionNatureWizard = null;
	private Action actionNewDTFJPluginWizard = null;
    private Action actionNewFolder = null;
    private Action actionNewFile = null;
    private Action actionImportPluginsWizard = null;
    private Action actionDeleteProject = null;
    private IContributionItem actionRefreshProject = null;    
    private IContributionItem toolbarRefreshProject = null;


    private RefreshPDNavToolbar refreshToolbar = null;

    private IResourceChangeListener resourceListener = null;
	
    @Override
	public void setContentProvider() {
    	// the workspace password stored earlier, so the scan and the editors read encrypted logs
    	SecurityPage.useCurrentPassword();
    	final RefreshRestoreState restoreState = new RefreshRestoreState(this); 
    	final RefreshEditorSync editorSync = new RefreshEditorSync(viewer); 
		// The scan listener captures the two refresh helpers built above, so they must exist
		// before the provider. After a completed scan, editor sync covers every open editor rather
		// than only the active one, and the auto wizards run next.
		dataProvider = new PDNavigatorContentProvider(new JobChangeListener() {
			@Override
			public void done(IJobChangeEvent event) {
				editorSync.setScanActiveEditorOnly(false);
				refresh(restoreState, new RefreshAutoWizards(), editorSync);
			}
		});
		
		viewer.setContentProvider(dataProvider);
	}
    
    @Override
	public void registerWithServices() {
		// listen to view events
		IDDEEventService service = IDDEEventService.getService();
		service.addListener(this);
		
		// listen to editors closing, so we can expand/collapse investigation log nodes
		Object obj = this.getSite().getService(IPartService.class); 
		// Without a part service, closing an editor leaves the tree untouched.
		if(obj != null) {
			IPartService ps = (IPartService)obj;
			ps.addPartListener(new IPartListener() {

				@Override
				public void partClosed(IWorkbenchPart part) {
					// Only investigation log editors opened on a workspace file affect the tree.
					if(part instanceof InvestigationLog) {
						InvestigationLog editor = (InvestigationLog)part;
						
						if(editor.getEditorInput() instanceof IFileEditorInput) {
							IFileEditorInput input = (IFileEditorInput)editor.getEditorInput();
							// The new node is a lookup key for find, not a node added to the tree.
							InvestigationLogNode node = new InvestigationLogNode(input.getFile());
							TreeItem item = find(node);
							if(item != null) {
								// now collapse the parent so they can see entries have been cleared
								item = item.getParentItem();
								// The widget item and the model node are both collapsed, then the
								// tree is refreshed. A top-level log with no parent item is left
								// as it is.
								if(item != null) {
									item.setExpanded(false);
									if(item.getData() instanceof TreeObject) {
										collapseNode((TreeObject)item.getData());	
										refresh();
									}
								}
							}
						}
					}
				}

				@Override
				public void partOpened(IWorkbenchPart part) {
				}

				@Override
				public void partDeactivated(IWorkbenchPart part) {
				}

				@Override
				public void partBroughtToTop(IWorkbenchPart part) {
				}

				@Override
				public void partActivated(IWorkbenchPart part) {
				}
				
			});
		}
	}
    
    @Override
    public void addListeners() {
    	// The superclass listeners are added first.
    	super.addListeners();
    	
    	// add this so ghost images can provide meaningful text to screenreaders
    	viewer.getTree().getAccessible().addAccessibleListener(
				new AccessibleAdapter() {
					@Override
					public void getName(AccessibleEvent e) {
						TreeSelection selected = (TreeSelection) viewer
								.getSelection();
						// Only a ContextNode as the first selected element supplies a name. Any
						// other selection leaves e.result as the default.
						if (!selected.isEmpty()
								&& selected.getFirstElement() instanceof TreeObject) {
							TreeObject selection = (TreeObject) selected
									.getFirstElement();
							if (selection != null
									&& selection instanceof ContextNode) {
								if (((ContextNode) selection).isSelected()) {
									e.result = MessageTypeView.SELECTED_CONTEXT.getMessage() + selection.getName();
								}
								else {
									e.result = MessageTypeView.CONTEXT.getMessage() + selection.getName();
								}
							}
						}
					}
				});
    
    	// this listens to changes in the workspace, so we can refresh when a 
    	// user deletes a resource that we might use (e.g. delete a .java file)
    	IWorkspace workspace = ResourcesPlugin.getWorkspace();

    	resourceListener = new IResourceChangeListener() {

    		private final int DELTA_MASK = IResourceDelta.ADDED | IResourceDelta.REMOVED | IResourceDelta.CHANGED | IResourceDelta.REPLACED;
    		
    		/**
    		 * This method gathers IResourceDeltas recursively
    		 * 
    		 * @param deltas
    		 */
    		private void getAffectedResources(IResourceDelta[] deltas, List<IResource> resources) {
    			// Only leaf deltas are examined. A delta that has children is recursed into, and
    			// its own kind is ignored.
    			for(IResourceDelta delta : deltas) {
    				
    				IResourceDelta[] children = delta.getAffectedChildren();
    				if(children.length == 0) {
    					
    					// check if we've got a change that we care about (we exclude MARKERS since they confuse us)
    					if((delta.getKind() & DELTA_MASK) != 0) {
    						IResource resource = delta.getResource();
    						
    						// if the resource is a project file, we want to actually refresh the parent
    						// project
    						if(resource.getName().equals(".project")) {
    							resources.add(resource.getParent());
    						}
    						else {
    							
    							// changed resources are left alone, our UI model refresh 
    							// takes care of them
    							if((delta.getKind() & IResourceDelta.CHANGED) == 0) {
    								// walk up the resource until we find a project, and verify it
    								// has the IDDE nature.  If it does, then refresh
    								
    								while(resource != null) {
    									// The walk stops at the first ancestor that is an existing
    									// project with the IDDE nature. Leaves under other
    									// projects, or under a project that no longer exists, are
    									// dropped.
    									if(resource.getType() == IResource.PROJECT) {
    										IProject project = (IProject)resource;
    										try {
    											if(project.exists() && project.hasNature("com.ibm.java.diagnostics.idde.nature")) {
    												// The changed leaf itself is queued, not the project
    												// found above it.
    												resources.add(delta.getResource());
    												break;
    											}	
    										} catch (CoreException e) {
    											// just add the resource causing the error
    											resources.add(delta.getResource());
    										}
    									}
    									resource = resource.getParent();
    								}
    							}
    						}
    					}
    				}
    				else {
    					getAffectedResources(children, resources);
    				}
    			}
    		}
    		
    		@Override
    		public void resourceChanged(IResourceChangeEvent event) {
    			if(event.getDelta() != null) {
    				IResourceDelta delta = event.getDelta();
    				
    				List<IResource> resources = new ArrayList<IResource>();
    				
    				// This starts from the root's children, so the workspace root delta is never
    				// treated as a leaf. With no children, the list stays empty.
    				getAffectedResources(delta.getAffectedChildren(), resources);
    				
					// An empty list means only content changes or kinds outside the mask occurred,
					// so no rescan is started.
					if(resources.size() > 0) {
						// call set input, and refresh the toolbar once it is done
						dataProvider.setInput(resources, new JobChangeListener() {
							@Override
							public void done(IJobChangeEvent event) {
								// The toolbar is refreshed only after the rescan job completes, so
								// it reflects the new model.
								refresh(refreshToolbar);
							}
						});
    				}
    			}
    		}
    		
    	};
    	// This listener gets POST_CHANGE events only. It stays registered until dispose removes
    	// it.
    	workspace.addResourceChangeListener(resourceListener, IResourceChangeEvent.POST_CHANGE);
    }

    @Override
    protected void createToolbar() {
    	IToolBarManager mgr = this.getViewSite().getActionBars().getToolBarManager();
    	
    	// The label's empty argument is a placeholder. updateElement replaces both the label and
    	// the tooltip with the current project name.
    	CommandContributionItemParameter params = new CommandContributionItemParameter(PlatformUI.getWorkbench(), "", "com.ibm.java.diagnostics.idde.Refresh", 0);
    	params.icon = Activator.getImageDescriptor("icons/ui_repository/action_refresh.gif");
    	params.tooltip = MessageTypeView.MENU_REFRESH_ALLPROJECTS.getMessage();
    	params.label = MessageTypeView.MENU_REFRESH_PROJECT.getMessage("");
    	
        // The same parameters build two separate items: one for the context menu and one for the
        // toolbar, so each manager owns its own item.
        actionRefreshProject = new CommandContributionItem(params);
        toolbarRefreshProject = new CommandContributionItem(params);

        mgr.add(toolbarRefreshProject);
        mgr.add(new ToggleILogEncryption());
	
		// The listener at 287 refreshes through this, so it is only set once the toolbar exists.
		refreshToolbar = new RefreshPDNavToolbar(mgr, toolbarRefreshProject);
    }
    
    @Override
    protected void createCommands() {
        RefreshHandler handler = new RefreshHandler();
        
        // get a command object, and set it's handler here (this allows
        // us to add/remove this handler dynamically)
        ICommandService svc = (ICommandService)getViewSite().getService(ICommandService.class);
        if(svc != null) {
            Command command = svc.getCommand("com.ibm.java.diagnostics.idde.Refresh");
            // Setting the handler on the command and also activating it in the view's handler
            // service lets both the toolbar and the menu item reach the same handler.
            command.setHandler(handler);
        }
        
        // put the command into the view's handler service
        IHandlerService handlerService = (IHandlerService)this.getViewSite().getService(IHandlerService.class);
        handlerService.activateHandler("com.ibm.java.diagnostics.idde.Refresh", handler);
     }
    
    /**
     * This takes care of the refresh button clicks on the PD Navigator
     * either the menu, or the toolbar button.  It runs a series of
     * project.refresh commands on the workbench to selected or all 
     * projects
     *
     */
    private class RefreshHandler extends AbstractHandler implements IElementUpdater {

        @Override
        public Object execute(ExecutionEvent event) throws ExecutionException {
            List<IResource> resources = new ArrayList<IResource>();
            
            // if we have a null selected node, refresh all IDDE projects
            if(selectedNode == null) {
                resources.addAll(getProjects("com.ibm.java.diagnostics.idde.nature"));
            }
            else {
                // A selection with no project ancestor refreshes nothing.
                ProjectNode node = getProjectNode(selectedNode);
                if(node != null) {
                    resources.add(node.getResource());
                }
            }
            
            for(IResource resource : resources) {
                try {
                    // Each project is refreshed in full depth. The first CoreException stops the
                    // loop, and later projects are not refreshed.
                    resource.refreshLocal(IResource.DEPTH_INFINITE, null);
                }
                catch(CoreException e) {
                    throw new ExecutionException(e.getMessage(), e);
                }
            }
            return null;
        }

        @Override
        public void updateElement(UIElement element, Map parameters) {
            // this method updates the text of the refresh item
            String text = null;
            
            // fix up selections
            if(viewer.getTree().getItemCount() == 0) {
            	selectedNode = null;
            }
            else if(selectedNode == null) {
            	selectedNode = (TreeObject)viewer.getTree().getItem(0).getData();
            }
            
            if(selectedNode == null) {
                text = MessageTypeView.MENU_REFRESH_ALLPROJECTS.getMessage();
            }
            else {
                ProjectNode project = getProjectNode(selectedNode);
                // If the selection has no project ancestor, text remains null.
                if(project != null) {
                    text = MessageTypeView.MENU_REFRESH_PROJECT.getMessage(project.getName());
                }
            }
            
            element.setText(text);
            element.setTooltip(text);
        }
    }
    
    @Override
    public void createActions() {
        actionNewPDArtifact = new Action(MessageTypeView.ARTIFACT_NEW.getMessage()) {
            public void run() {
                int result = PluginUtils.openWizard(NewPDArtifactWizard.class, selectedNode);
                if(result != Window.CANCEL) {
                    // A password is asked for only when none is held and investigation log
                    // encryption is on.
                    if(!SecurityPage.useCurrentPassword() && IDDESecurityManager.isInvestigationLogEncrpytionOn()) {
                        PluginUtils.openWizard(SecurityWizard.class, null);
                    }
                }
            }
        };
        actionNewPDArtifact.setImageDescriptor(Activator.getImageDescriptor("icons/ui_repository/add-page_co.gif"));
        
        actionDeleteArtifact = new Action(MessageTypeView.ARTIFACT_DELETE.getMessage()) {
            public void run() {
                // The cast holds because this action is only added to the menu when selectedNode
                // is a PDArtifactNode.
                PDArtifactNode pdnode = (PDArtifactNode)selectedNode;
                pdnode.dispose();                
            }
        };
        actionDeleteArtifact.setImageDescriptor(Activator.getImageDescriptor("icons/ui_repository/fail_page.gif"));
        
        actionStartupWizard = new Action(MessageTypeView.WIZARD_GETTING_STARTED.getMessage()) {
            public void run() {
                int result = PluginUtils.openWizard(StartupWizard.class, null);
                if(result != Window.CANCEL) {
                    
                    // Unlike the New PD Artifact action, this asks for a password whenever none is
                    // held, regardless of the encryption setting.
                    if(!SecurityPage.useCurrentPassword()) {
                        PluginUtils.openWizard(SecurityWizard.class, null);
                    }
                    
                    PluginUtils.openWizard(NewPDArtifactWizard.class, null);
                    
                    // refresh tree so they can see their artifacts
                    refresh();
                    
                    // make sure our tree had something in it, if so, select first item
                    if(viewer.getTree().getItemCount() > 0) {
                    	viewer.getTree().setSelection(viewer.getTree().getItem(0));
                    }
                }
            }
        };
        actionStartupWizard.setImageDescriptor(Activator.getImageDescriptor("icons/ui_repository/newmediationuteprj_wiz.gif"));
        
        actionNatureWizard = new Action(MessageTypeView.WIZARD_USING_EXISTING.getMessage()) {
            public void run() {
                PluginUtils.openWizard(NatureWizard.class, null);
            }
        };
        actionNatureWizard.setImageDescriptor(Activator.getImageDescriptor("icons/ui_repository/newmediationuteprj_wiz.gif"));
        
        actionImportPluginsWizard = new Action(MessageTypeView.WIZARD_IMPORT.getMessage()) {
            public void run() {
                PluginUtils.openWizard(ImportPluginWizard.class, null);
            }
        };
        actionImportPluginsWizard.setImageDescriptor(Activator.getImageDescriptor("icons/ui_repository/newmediationuteprj_wiz.gif"));
        
        actionNewDTFJPluginWizard = new Action(MessageTypeView.WIZARD_NEW_DTFJ.getMessage()) {
            public void run() {
                PluginUtils.openWizard(NewDTFJPluginWizard.class, selectedNode);
            }
        };
        actionNewDTFJPluginWizard.setImageDescriptor(Activator.getImageDescriptor("icons/ui_repository/add.gif"));

        actionNewFolder = new Action(MessageTypeView.WIZARD_FOLDER.getMessage()) {
            public void run() {
                PluginUtils.openWizard(BasicNewFolderResourceWizard.class, null);
            }
        };
        actionNewFolder.setImageDescriptor(Activator.getImageDescriptor("IMG_OBJ_FOLDER"));
        
        actionNewFile = new Action(MessageTypeView.WIZARD_FILE.getMessage()) {
            public void run() {
                PluginUtils.openWizard(BasicNewFileResourceWizard.class, null);
            }
        };
        actionNewFile.setImageDescriptor(Activator.getImageDescriptor("IMG_OBJ_FILE"));
        
        actionDeleteProject = new Action(MessageTypeView.MENU_DELETE_PROJECT.getMessage()) {
            @Override
            public void run() {
                // Deleting a project is refused outright while any editor has unsaved changes.
                if(PluginUtils.hasUnsavedChanges()) {
                    PluginUtils.showWarning(MessageTypeGeneral.TITLE_UNSAVED.getMessage(), MessageTypeGeneral.UNSAVED_CHANGES.getMessage());
                }
                else {
                    // The cast holds because this action is only offered when selectedNode is a
                    // ProjectNode.
                    ProjectNode pnode = (ProjectNode)selectedNode;

                    if(pnode != null && PluginUtils.showQuestionWarning(MessageTypeView.CONFIRM_DELETE.getMessage(), MessageTypeView.CONFIRM_DELETE_PROJECT.getMessage(pnode.getName()))) {
                        NullProgressMonitor monitor = new NullProgressMonitor();
                        pnode.dispose(monitor);
                    }
                }
            }
        };
        actionDeleteProject.setImageDescriptor(Activator.getImageDescriptor("icons/ui_repository/fail_page.gif"));
    }
    
    /**
     * Returns the nearest ProjectNode at or above the node, including the node itself. Returns
     * null for a null node or when no ancestor is a project.
     */
    private ProjectNode getProjectNode(TreeObject node) {
        if(node == null) {
            return null;
        }
        
        do {
            if(node instanceof ProjectNode) {
                return (ProjectNode)node;
            }
            node = node.getParent();
        } while(node != null);
        
        return null;
    }
    
    /**
     * select a proper node in our tree.
     * 
     * This call looks up the context node for the resource in each project
     * node and sets its selection state.
     * 
     * @param contextId
     * @param resource
     */
    public void selectContext(int[] contextId, IResource resource, boolean selection) {
        Object[] elements = dataProvider.getElements(null);
        
        // get all the project nodes, and refresh for the selection of this resource
        for (Object element : elements) {
            if(element instanceof ProjectNode) {
                // Only the first context id is used, so the array must have at least one element.
                // The new node is a probe matched against each project's children.
                ContextNode context = new ContextNode(contextId[0], resource);
                boolean found = ((ProjectNode)element).hasChild(context, true);
                if(found) {
                	context.setSelected(selection);
                	if(selection) {
                		// Only selection is recorded in selectedContexts. Deselecting leaves the
                		// map as it is.
                		selectedContexts.put(resource, context);
                	}
                    // The tree is refreshed once for each project that holds the context.
                    refresh();
                }
            }
        }   
    }
    
    public void createMenu(MenuManager menuMgr) {
        /**
         * This menu changes depending on PD Nav selections.  If an IDDE project
         * (or something inside one) is selected, you get the New PD Artifact
         * menu item (displays the New PD Artifact Wizard), otherwise no menu item
         * is displayed.  The menu item names will change depending on what is
         * selected, etc.  These are all right-click actions that are specific to
         * PD Navigator Tree.
         * 
         */
        menuMgr.addMenuListener(new IMenuListener() {
            @Override
            public void menuAboutToShow(IMenuManager manager) {
                MenuManager newMenu = new MenuManager("New", null, null);
                newMenu.add(actionNewFolder);
                newMenu.add(actionNewFile);
                newMenu.add(new Separator());
                newMenu.add(new NewWizardMenu(PlatformUI.getWorkbench().getActiveWorkbenchWindow()));
                manager.add(newMenu);
                manager.add(new Separator());
            
                // only if the selection belongs to an IDDE project
                ProjectNode project = getProjectNode(selectedNode);
                if(project != null && project.isIDDEProject()) {
                    manager.add(actionNewPDArtifact);
                }
                    
                    
                // don't do this for project nodes that aren't IDDE (DTFJ or otherwise 
                // don't have an IDDE nature)
                if(selectedNode instanceof ProjectNode && project.isIDDEProject()) {
                    manager.add(actionDeleteProject);
                }
                
                // if selected node is a PDArtifact, we can set some options
                if(selectedNode instanceof PDArtifactNode) {
                    if(!(selectedNode instanceof InvestigationLogNode)) {
                    	// add delete artifact for everything except investigation logs
                        manager.add(actionDeleteArtifact);
                    }
                    
                    // don't do any of these for error nodes (invalid resources)
                    if(!(selectedNode instanceof PDArtifactErrorNode)) {
                    	switch (((PDArtifactNode)selectedNode).getResourceType()) {
                            case LINKED_LOCAL :
                            case LINKED_REMOTE :
                                // Linked artifacts get a disabled Open With entry, so the item
                                // keeps its place in the menu.
                                manager.add(DisabledMenuItem.getInstance(MessageTypeView.MENU_OPEN_WITH.getMessage()));
                                break;
                            default:
                                // only call Open With for things that aren't locally or remotely linked
                                MenuManager openWithMenu = new MenuManager(MessageTypeView.MENU_OPEN_WITH.getMessage(), null, null);
                                PDArtifactNode node = (PDArtifactNode)selectedNode;
                                openWithMenu.add(new OpenWithMenu(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), node.getResource()));
                                manager.add(openWithMenu);
                                break;
                        }
                    }
                    manager.add(new Separator());
                }
                
                if(selectedNode instanceof INodeActions) {
                	((INodeActions)selectedNode).addMenuOptions(manager);
                }
                
                // The startup wizard appears only when the workspace has no projects at all. The
                // nature wizard appears when projects exist but none has the IDDE nature. Neither
                // appears once an IDDE project exists.
                int iddecount = getIDDEProjectCount();
                IWorkspace ws = ResourcesPlugin.getWorkspace();
                int projcount = ws.getRoot().getProjects().length;
                
                // add the refresh projects as long as we have some in the workspace
                if(projcount > 0) {
                    manager.add(new Separator());
                    // This runs the handler's updateElement, so the item names the project that
                    // holds the current selection.
                    actionRefreshProject.update();
                    manager.add(actionRefreshProject);
                    manager.add(new Separator());
                }
                
                // add wizards icon if we have dialogs to show
                MenuManager wizardMenu = new MenuManager("Wizards", Activator.getImageDescriptor("icons/ui_repository/newmediationuteprj_wiz.gif"), null);
                if(iddecount == 0) {
                    if(projcount == 0) {
                        wizardMenu.add(actionStartupWizard);
                    }                
                    else {
                        wizardMenu.add(actionNatureWizard);
                    }
                }

                // if we have non-null project, can add DTFJ wizard item
                if(project != null) {
                    try {
                        // The DTFJ plugin wizard is offered only for projects with the Java
                        // nature.
                        IProjectNature nature = project.getProject().getNature("org.eclipse.jdt.core.javanature");
                        
                        if(nature != null) {
                            wizardMenu.add(actionNewDTFJPluginWizard);
                        }
                    }
                    catch(Exception e) {
                        // if this fails, log it and carry on
                        logger.log(Level.WARNING, MessageTypeView.ERROR_NATURE_CHECK.getMessage(), e);
                    }
                }
                
                // plug-in jars can be imported whatever is selected
                wizardMenu.add(actionImportPluginsWizard);
                
                // always add the wizards menu to make them consistent in where it shows up (so users and screen reader knows it's there)
                if(wizardMenu.getSize() == 0) {
                	manager.add(DisabledMenuItem.getInstance("Wizards", "icons/ui_repository/newmediationuteprj_wiz.gif"));
                }
                else {
                	manager.add(wizardMenu);
                }
            }
        });
    }
    
    /**
     * This runs after every completed scan, not only the first one.
     */
    private class RefreshAutoWizards implements IRefreshAction {

		@Override
		public void run() {
	        // An empty workspace goes through the same startup, password and new artifact sequence
	        // as the startup action. Cancelling the startup wizard skips the rest.
	        if(ResourcesPlugin.getWorkspace().getRoot().getProjects().length == 0) {
	            int result = PluginUtils.openWizard(StartupWizard.class, null);
	            if(result != Window.CANCEL) {
	                if(!SecurityPage.useCurrentPassword()) {
	                    PluginUtils.openWizard(SecurityWizard.class, null);
	                }
	                PluginUtils.openWizard(NewPDArtifactWizard.class, null);
	                viewer.refresh();
	            }
	        }
	        else if(!dataProvider.isModelEmpty() && getIDDEProjectCount() == 0) {
	            // else open nature wizard so they can adopt existing
	            int result = PluginUtils.openWizard(NatureWizard.class, null);
	            if(result != Window.CANCEL) {
	                viewer.refresh();
	            }
	        }		
		}
    	
    }
	/**
	 * Return count of number of IDDE Projects in PD Navigator view.
	 *  
	 * @return the number of projects with the IDDE nature
	 */
	private int getIDDEProjectCount() {
	    // find all IDDE type projects
	    List<IProject> projects = getProjects("com.ibm.java.diagnostics.idde.nature");
	    
	    return projects.size();
	}
	
	@Override
	public void dispose() {
		// The workspace listener is removed before the provider is disposed, so no rescan can
		// start on a disposed provider. Clearing the field makes a second dispose skip the
		// removal.
		if(resourceListener != null) {
			ResourcesPlugin.getWorkspace().removeResourceChangeListener(resourceListener);
			resourceListener = null;
		}
		if(dataProvider != null) {
			dataProvider.dispose();
		}
		
		// The superclass is disposed last, after this view's own listeners and provider.
		super.dispose();
	}

	@Override
	public String getViewID() {
		return PDNavigatorView.class.getName();
	}

	@Override
	public LoggerFactory.loggers getLoggerID() {
		return LoggerFactory.loggers.PD_NAVIGATOR;
	}

	@Override
	public TreeViewer getTreeViewer(Composite parent) {
		// SWT.MULTI allows multiple selection, but the actions here act only on selectedNode.
		return new TreeViewer(parent, SWT.MULTI);
	}
	
	/**
     * This is called by the parent when the selection changes
     * 
     * @param event
     */
    @Override
    protected void selectionChanged(final SelectionChangedEvent event) {
    	// this refreshes the toolbar icons if/when the selection changes
    	ICommandService svc = (ICommandService)PlatformUI.getWorkbench().getService(ICommandService.class);
    	if(svc != null) {
    		// This makes the refresh items call updateElement again, so their labels follow the
    		// new selection.
    		svc.refreshElements("com.ibm.java.diagnostics.idde.Refresh", null);
    	}
    }
}

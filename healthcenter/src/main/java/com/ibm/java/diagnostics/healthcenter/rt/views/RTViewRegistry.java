package com.ibm.java.diagnostics.healthcenter.rt.views;

import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.axes.AxisPair;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.jvmtrace.TraceMetaData;
import com.ibm.java.diagnostics.healthcenter.jvmtrace.TracePoint;
import com.ibm.java.diagnostics.healthcenter.rt.RTViewController;
import com.ibm.java.diagnostics.healthcenter.rt.SessionPreferences;
import com.ibm.java.diagnostics.healthcenter.rt.ui.wizard.ViewData;
import com.ibm.java.diagnostics.healthcenter.rt.views.impl.BadViewException;
import com.ibm.java.diagnostics.healthcenter.rt.views.impl.MethodTraceBasedView;
import com.ibm.java.diagnostics.healthcenter.rt.views.impl.RTBaseView;
import com.ibm.java.diagnostics.healthcenter.rt.views.impl.RTCompositeView;
import com.ibm.java.diagnostics.healthcenter.rt.views.impl.TracePointBasedView;
import com.ibm.java.diagnostics.healthcenter.rt.views.system.ClassLoadView;
import com.ibm.java.diagnostics.healthcenter.rt.views.system.CompilationView;
import com.ibm.java.diagnostics.healthcenter.rt.views.system.IncrementalGCView;
import com.ibm.java.diagnostics.healthcenter.rt.views.system.SynchronousGCView;
import com.ibm.java.diagnostics.healthcenter.rt.views.system.SystemGCView;
import com.ibm.java.diagnostics.healthcenter.sources.DynamicSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.logging.Logger;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

public class RTViewRegistry {

	private static final String ATTR_TYPE      = ".type"; //$NON-NLS-1$
	private static final String ATTR_COMPONENT = ".component"; //$NON-NLS-1$
	private static final String ATTR_VIEWLIST  = "viewlist"; //$NON-NLS-1$

	private static final String CANNOT_CREATE_FILE_MESSAGE = Messages.getString("RT.cannot.create.file"); //$NON-NLS-1$
	private static final String IO_ERROR = Messages.getString("file.io.error"); //$NON-NLS-1$

	private static final String BUNDLE_NAME = "com.ibm.java.diagnostics.healthcenter.rt.views.viewregistry"; //$NON-NLS-1$
	static int customCount = 1;

	private static final Logger TRACE = LogFactory.getTrace(RTViewRegistry.class);

	private Map<String, LinkedList<RTView>> 		tracePointToViewsMap	= new HashMap<String, LinkedList<RTView>>();
	private LinkedList<MethodTraceBasedView>		methodViews				= new LinkedList<MethodTraceBasedView>();

	// singleton
	private static RTViewRegistry instance = new RTViewRegistry();

	/**
	 * Returns a reference to the singleton registry instance
	 */
	public static RTViewRegistry getInstance() {
		return instance;
	}

	int activeIndex = -1;
	RTView activeView = null;
	LinkedList<RTView> registeredViews = new LinkedList<RTView>();
	LinkedList<RTView> customViews = new LinkedList<RTView>();
	private AxisPair histogramAxis;
	private boolean initialized;
	private DataBuilder outlierData;
	private AxisPair parentAxis;
	private SessionPreferences preferences;

	/*
	 * Private constructor, so that only this class can create an instance.
	 */
	private RTViewRegistry() {
		// System views are registered first, so index 0 is always a system view when loading
		// succeeds; the active view below depends on at least one view being present.
		loadSytemViews();
		String fileName = RTViewController.getInstance().getSessionPreferences().getCustomViewStore();
		// retainOld is true and performSave is false here, so startup never clears or rewrites the
		// custom view file.
		loadCustomViews(fileName, true, false);
		activeIndex = 0;
		activeView = registeredViews.get(activeIndex);
	}

	public RTView getActiveView() {
		return activeView;
	}

	public int getActiveViewIndex() {
		return activeIndex;
	}

	/*
	 * Returns a list containing all the views held in the registry.
	 */
	public List<RTView> getViewList() {
		return registeredViews;
	}

	/*
	 * Called when a tracepoint is received, will process the tracepoint for 
	 * the relevant view.
	 */
	public void handleTracePoint(DynamicSource source,
								 TraceMetaData meta,
			                     TracePoint tp,
			                     DataBuilder data,
			                     OutputProperties props) {
		if(tp == null){
		    return;
		}
		// The lookup key is "component.id", for example component "mt" and id 12 give "mt.12",
		// matching the strings that createViewMapping stores from
		// ViewEvent.getComponentTpIDString().
		String key = new StringBuilder().append(tp.getComponent()).append(".").append(tp.getID()).toString(); //$NON-NLS-1$
        LinkedList<? extends RTView> interestedViews = getViewMapping(key);
		int size =  (interestedViews != null) ? interestedViews.size() : 0;
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				RTView view = (RTView)interestedViews.get(i);
				// Disabled views stay mapped but do not process tracepoints.
				if (view.enabled()) {
					view.handleTracePoint(source, meta, tp, data, props);
				}
			}
		}
	}

	/**
	 * Called when a new session is started.
	 *  
	 * Note : not to be confused with resetIfNeeded, this is simply 
	 * to performed an initilisation.
	 * 
	 * @param parentAxis
	 * @param historamAxis
	 * @param outlierData
	 * @param preferences
	 */
	public void handleTraceStart(AxisPair parentAxis, AxisPair historamAxis,
			DataBuilder outlierData, SessionPreferences preferences) {
		// Session objects are kept so views added or loaded later in this session can be
		// initialised with the same axes, data and preferences.
		this.parentAxis = parentAxis;
		this.histogramAxis = historamAxis;		
		this.outlierData = outlierData;
		// Setting initialized here enables resetIfNeeded and the initialisation of views added
		// later.
		this.initialized = true;		
		this.preferences = preferences;
		
		int size = registeredViews.size();
		for (int i = 0; i < size; i++) {
			registeredViews.get(i).initialize(parentAxis, historamAxis, outlierData, preferences);
		}
	}

	/**
	 *  Loads custom views from the supplied file, taking into account whether or not to
	 *  retain the custom views already in the registry and whether to save the
	 *  views to disk afterwards. 
	 *  
	 * @param customStoreFile	File to load the currently saved custom views from.
	 * @param retainOld			Flag used to indicated whether the custom views already
	 * 							in the registry should be retained.
	 * @param performSave		Flag used to indicated whether the views in memory should be saved out to disk.
	 * @return The total number of custom views that are currently registered.
	 */
	public int loadCustomViews(String customStoreFile, boolean retainOld, boolean performSave) {
		
		// Custom views are removed from the ordered list, the tracepoint map and then destroyed,
		// so no discarded view keeps receiving tracepoints.
		if(!retainOld){
		    Iterator<RTView> it = customViews.iterator();
		    while(it.hasNext()){
		        RTView view = it.next();
		        registeredViews.remove(view);
		        deleteViewMapping(view);
		        view.destroy();
		    }
		    customViews.clear();
		}

		// A blank store path skips loading entirely; the count of views already held is still
		// returned.
		if(customStoreFile.trim().length() > 0) {
		    Properties props = new Properties();
		    FileInputStream fis = null;
		    try {
		        File custom = new File(customStoreFile);
		        if(custom.isDirectory()) {
		            custom = new File(customStoreFile+"/CustomView.properties"); //$NON-NLS-1$
		        }

		        // A missing file is created empty so the load below reads no viewlist and adds no
		        // views.
		        if(!custom.exists()){
		            //create the necessary directories if they don't exist yet. 
		            int lastDirectoryInt = Math.max(customStoreFile.lastIndexOf("/"), customStoreFile.lastIndexOf("\\")); //$NON-NLS-1$ //$NON-NLS-2$
		            // A separator at position 0 means the parent is the root, so no directories
		            // are created.
		            if(lastDirectoryInt > 0){
		                String directories = customStoreFile.substring(0, lastDirectoryInt);
		                File directoryStructure = new File(directories);
		                directoryStructure.mkdirs();
		            }
		            
		            custom.createNewFile();
		        }
		        fis = new FileInputStream(custom);
		        props.load(fis);
		        LinkedList<RTView> list = loadViews(props, false);
		        for (Iterator<RTView> views = list.iterator(); views.hasNext();) {
		            RTView view = views.next();
		            createViewMapping(view);
		            registeredViews.addLast(view);
		            customViews.addLast(view);
		            // Views loaded after a session has started must be initialised now, because
		            // handleTraceStart only initialised the views present at that time.
		            if (initialized) 
		                view.initialize(parentAxis, histogramAxis, outlierData, preferences);
		        }
		    } catch (IOException ex){
		        TRACE.warning(MessageFormat.format(CANNOT_CREATE_FILE_MESSAGE, customStoreFile));   
		        final Display display = Display.getDefault();
		        // The error dialog is queued on the SWT display thread, since this method may run
		        // off the UI thread.
		        display.asyncExec(new Runnable(){
		            @Override
		            public void run() {
		                Shell shell = new Shell(display);
		                MessageBox mb = new MessageBox(shell);		        

		                mb.setMessage(MessageFormat.format(CANNOT_CREATE_FILE_MESSAGE, customStoreFile));
		                mb.setText(IO_ERROR);
		                mb.open();   
                    }
		        });
		         
		    } finally {
		        if (fis != null) {
		            try{
		                fis.close();
		            } catch(IOException ioe){
		                /* ignore */
		            }
		        }
		    }
		}
		
		if(performSave){
			saveCustomViews();
		}
		
		return customViews.size();
	}

	/* Builds one of the standard views from the view bundle's properties. */
	private interface SystemViewFactory {
		RTView create(Properties props) throws BadViewException;
	}

	/*
	 * Constructs a set of 'standard' views, that provide basic information
	 * by default. Users can add further views to this set using the view wizard.
	 */
	private void loadSytemViews() {
		ResourceBundle bundle = ResourceBundle.getBundle(BUNDLE_NAME);
		Properties props = new Properties();
		for (Enumeration<String> keys = bundle.getKeys(); keys.hasMoreElements();) {
			String key = keys.nextElement();
			String value = bundle.getString(key);
			props.put(key, value);
		}

		// Each view is loaded on its own: one the bundle does not define is left out and the others
		// still load.
		SystemViewFactory[] factories = { ClassLoadView::new, CompilationView::new, SystemGCView::new,
				IncrementalGCView::new, SynchronousGCView::new };
		for (SystemViewFactory factory : factories) {
			try {
				RTView view = factory.create(props);
				createViewMapping(view);
				registeredViews.addLast(view);
			} catch (BadViewException e) {
				TRACE.fine(e.getMessage());
			}
		}
	}

	/*
	 * Loads the supplied set of views, as read from the supplied properties, into the registry.
	 */
	private LinkedList<RTView> loadViews(Properties properties, boolean isSystem) {
		LinkedList<RTView> vList = new LinkedList<RTView>();
		String viewList = properties.getProperty(ATTR_VIEWLIST);
		if (viewList == null) {
			return vList;
		}

		List<String> composites = new ArrayList<String>();

		for (StringTokenizer tokens = new StringTokenizer(viewList, ","); tokens.hasMoreElements();) { //$NON-NLS-1$
			String viewId = tokens.nextToken();
			int type = -1;
			try {
			    // A missing or non-numeric type leaves type at -1; the view is then classified by
			    // its component instead.
			    type = Integer.parseInt(properties.getProperty(viewId+ATTR_TYPE));
			} catch(Exception e) {
			}
			
			if(type == -1){
    			String comp = properties.getProperty(viewId+ATTR_COMPONENT);
    			// the method trace component
    			if	((comp.equals("mt"))){ //$NON-NLS-1$
    				type = RTView.TYPE_METHOD;
    			}
			}

			RTView view = null;
			if (type == -1) {
				continue;
			}
			// Type 3 marks a composite, built after every simple view in this file so its children
			// can refer to views listed later in the viewlist.
			if (type == RTView.TYPE_COMPOSITE) {
				composites.add(viewId);
			} else if (type == RTView.TYPE_METHOD) {
				try {
					view = new MethodTraceBasedView(viewId, properties, isSystem);
					vList.addLast(view);
				} catch (BadViewException e) {
				}
			} else {
			    try {
			        view = new TracePointBasedView(viewId, properties, isSystem);
			        vList.addLast(view);
		        } catch (BadViewException e) {
		        }
			}
		}
		// now do the composites
		for (Iterator<String> keys = composites.iterator(); keys.hasNext();) {
			String vid = keys.next();
			String primary = properties.getProperty(vid+".primary"); //$NON-NLS-1$
			String secondary = properties.getProperty(vid+".secondary"); //$NON-NLS-1$
			RTView primaryView = null;
			RTView secondaryView = null;
			if (primary != null) {
				// Children are looked up among already registered views first, then among views
				// just loaded from this file; the resolved view object replaces the id string in
				// the properties passed to RTCompositeView.
				primaryView = findView(primary, registeredViews);
				if (primaryView == null) {
					primaryView = findView(primary, vList);
				}
				if (primaryView != null) {
					properties.put(vid+".primary", primaryView); //$NON-NLS-1$
				}
			}
			if (secondary != null) {
				secondaryView = findView(secondary, registeredViews);
				if (secondaryView == null) {
					secondaryView = findView(secondary, vList);
				}
				if (secondaryView != null) {
					properties.put(vid+".secondary", secondaryView); //$NON-NLS-1$
				}
			}
			try {
				RTCompositeView composite = new RTCompositeView(vid, properties);
				vList.addLast(composite);
			} catch (BadViewException e) {
			}
		}

		return vList;
	}

	/*
	 * Locates a view in the supplied list. Identifies the view by comparing its 
	 * identifying string with the specified viewID
	 */
	private RTView findView(String viewId, List<RTView> views) {
		for (Iterator<RTView> it = views.iterator(); it.hasNext();) {
			RTView rtView = it.next();
			if (rtView.getId().equals(viewId))
				return rtView;
		}
		return null;
	}

	/* 
	 * Returns true if we have any custom views in the registry. False otherwise.
	 */
	public boolean hasCustomViews(){
		if( customViews.size() > 0) 
			return true;
		return false;
	}

	/*
	 * Save custom views to disk.
	 */
	public void saveCustomViews(){

        String customFile = RTViewController.getInstance().getSessionPreferences().getCustomViewStore();

		if(customFile.trim().length() == 0)
			return;

		Properties props = new Properties();

		Iterator<RTView> views = customViews.iterator();
		// Views are renumbered view1, view2, ... on every save and their ids are rewritten, so ids
		// read back next time match the saved viewlist.
		int viewId = 1;
		StringBuffer buf = new StringBuffer();
		while (views.hasNext()) {
			RTView view = views.next();
			// System views are not written to the custom store.
			if (view.isSystemView())
				continue;
			String id = "view"+viewId++; //$NON-NLS-1$
			if (view instanceof RTBaseView)
				((RTBaseView)view).setViewId(id);
			buf.append(id);
			view.addViewAttributes(id, props);
			// A separator is added only while more views follow, so the list carries no trailing
			// comma.
			if (views.hasNext())
				buf.append(",");
		}

		if(customViews.size() > 0)
			props.put(ATTR_VIEWLIST, buf.toString());

		FileOutputStream fos = null;
		try {
			// The file is overwritten, not appended, so it always holds exactly the current custom
			// views.
			fos = new FileOutputStream(customFile, false);
			props.store(fos, customFile);
		} catch (FileNotFoundException e) {
			TRACE.warning(MessageFormat.format(CANNOT_CREATE_FILE_MESSAGE, customFile));
		} catch (IOException e) {
			TRACE.warning(MessageFormat.format(CANNOT_CREATE_FILE_MESSAGE, customFile));
		} catch (Exception e) {
			TRACE.warning(MessageFormat.format(CANNOT_CREATE_FILE_MESSAGE, customFile));
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/*
	 * Set the current view to the view of the specified index. index refers to the
	 * positional order that the view is installed in the registry.
	 */
	public void setActiveViewIndex(int index) {
		// Out-of-range indexes are ignored and the current active view is kept.
		if (index < 0 || index >= registeredViews.size()) {
			return;
		}
		activeIndex = index;
		activeView = registeredViews.get(activeIndex);
	}

	/*
	 * remove the current view.
	 *
	 * @return the index of the new active view.
	 */
	public int removeCurrentView() {
		// destroy the view (to tidy up any resources it is holding)

	    activeView.destroy();
	    deleteViewMapping(activeView);

		int index = activeIndex;
		
		this.registeredViews.remove(activeView);
		this.customViews.remove(activeView);
		
		// When the last view was removed, the previous one becomes active; for example removing
		// index 5 of 6 views leaves 5 views and selects index 4.
		if(index > registeredViews.size() -1)
			index--;
		
		setActiveViewIndex(index);

		return index;
	}

	/*
	 * Add a new custom view to the view registry.
	 *
	 * @return the index of the new view
	 */
	public int addCustomView(ViewData vData) {
		String id = vData.name.replace(' ', '_');
		RTView view = null;
		if (vData.type == RTView.TYPE_METHOD) {
			try {
				view = new MethodTraceBasedView(id, vData.name, vData.description, vData.methodDescriptor, false);
			} catch (BadViewException e) {
			}
		} else if (vData.type == RTView.TYPE_TP) {
			TracePointBasedView tpview = null;
			try {
				tpview = new TracePointBasedView(id, vData.name, vData.description, false);
			} catch (BadViewException e) {
				return -1;
			}
			ViewEvent viewEvent;
			for (Iterator<ViewEvent> it = vData.viewEvents.iterator(); it.hasNext();) {
				viewEvent = it.next();
				switch (viewEvent.getSelectedEventType()) {
				case 0: // entry event
					tpview.addEntryEvent(viewEvent);
					break;
				case 1: // exit event
					tpview.addExitEvent(viewEvent);
					break;
				case 2: // info event
					tpview.addInfoEvent(viewEvent);
					break;
				default:
					break;
				}
			}
			view = tpview;
		} else {
			try {
				view = new RTCompositeView(id, vData.name, vData.description, vData.primaryChild, vData.secondaryChild);
			} catch (BadViewException e) {
			}
		}
		// Construction failures return -1 and leave the registry unchanged.
		if (view == null) 
			return -1;
        registeredViews.addLast(view);
        customViews.addLast(view);
		createViewMapping(view);
		if (initialized) {
		    view.initialize(parentAxis, histogramAxis, outlierData, preferences);
		}
		// The new view is appended, so it becomes the active view at the end of the list.
		setActiveViewIndex(registeredViews.size()-1);
		return registeredViews.indexOf(view);
	}

	/*
	 * Update an existing custom view with the settings specified in vData.
	 */
	public void modifyCustomView(ViewData vData) {
		deleteViewMapping(activeView);
		activeView.setDescription(vData.description);
		if(activeView instanceof MethodTraceBasedView) {
			MethodTraceBasedView view = (MethodTraceBasedView)activeView;
			view.setMethodDescriptor(vData.methodDescriptor);
		} else if(activeView instanceof RTCompositeView) {
			RTCompositeView view = (RTCompositeView)activeView;
			view.setPrimaryView(vData.primaryChild);
			view.setSecondaryView(vData.secondaryChild);
		} else {
			TracePointBasedView view = (TracePointBasedView)activeView;
			// First clear existing data
			view.setEntryEvents(null);
			view.setInfoEvents(null);
			view.setExitEvents(null);
			// Update with new events.
			for (Iterator<ViewEvent> it = vData.viewEvents.iterator(); it.hasNext();) {
				ViewEvent viewEvent = it.next();
				switch (viewEvent.getSelectedEventType()) {
				case 0: // entry event
					view.addEntryEvent(viewEvent);
					break;
				case 1: // exit event
					view.addExitEvent(viewEvent);
					break;
				case 2: // info event
					view.addInfoEvent(viewEvent);
					break;
				default:
					break;
				}
			}
		}
		// The old mapping was removed before the events changed, so the keys of the previous
		// event set were unmapped.
		createViewMapping(activeView);	// Maps the view on this new set of events.
	}

	/*
	 * Reset the current set of views, if they are not in their initial state.
	 */
	public void resetIfNeeded() {    
	    // Reset runs at most once per started session; initialized is only set by
	    // handleTraceStart.
	    if(!initialized){
	        return;
	    }
	    
        int size = registeredViews.size();
        for (int i = 0; i < size; i++) {
            registeredViews.get(i).resetView();
        }

        // Outlier children are removed by ID from the shared data builder before the session
        // references are dropped.
        DataBuilder[] children = outlierData.getChildren();
        for(int i = 0; i < children.length; i++){
            outlierData.removeData(children[i].getID());
        }
        
        parentAxis = null;
        histogramAxis = null;
        outlierData = null;
        preferences = null;

	    initialized = false;
	    
	    // The controller is told the connection was reset only after every view has been reset and
	    // the session state cleared.
	    RTViewController.getInstance().connectionReset();
	}

	/*
	 * Create a mapping specific to the supplied view. This mapping exists within this
	 * registry and takes the form of a key (tracepoint component and id) => value (list
	 * of views). See handleTracePoint for how this map is used to get the list of views
	 * that are interested in a given tracepoint. 
	 */
	private void createViewMapping(RTView view) {
		if (view instanceof RTCompositeView)
			return;

		if (view instanceof MethodTraceBasedView) {
			methodViews.addLast((MethodTraceBasedView)view);
			return;
		}

		// A view that is neither composite nor method-trace is cast to TracePointBasedView; its
		// entry, info and exit events each add one map entry, so a view listening to the same key
		// twice is listed twice and receives that tracepoint twice.
		for (Iterator<ViewEvent>it = ((TracePointBasedView)view).getEntryEvents().iterator(); it.hasNext();) {
			ViewEvent event = it.next();
			addMapEntry(event.getComponentTpIDString(), view);
		}
		for (Iterator<ViewEvent>it = ((TracePointBasedView)view).getInfoEvents().iterator(); it.hasNext();) {
			ViewEvent event = it.next();
			addMapEntry(event.getComponentTpIDString(), view);
		}
		for (Iterator<ViewEvent>it = ((TracePointBasedView)view).getExitEvents().iterator(); it.hasNext();) {
			ViewEvent event = it.next();
			addMapEntry(event.getComponentTpIDString(), view);
		}
	}

    private LinkedList<? extends RTView> getViewMapping(String key) {
	    // Every key under the "mt" component goes to the whole method-view list regardless of
	    // tracepoint id; each MethodTraceBasedView is never placed in tracePointToViewsMap.
	    if(key.startsWith("mt.")){ //$NON-NLS-1$
	        return methodViews;
	    } else {
	        return tracePointToViewsMap.get(key);
	    }
	}

	/*
	 * Remove view from the map, this is the opposite to createViewMapping.
	 */
	private void deleteViewMapping(RTView view) {
		if (view instanceof RTCompositeView) {
			return;
		}

		if (view instanceof MethodTraceBasedView) {
			this.methodViews.remove((MethodTraceBasedView)view);
			return;
		}

		for (Iterator<ViewEvent> it = ((TracePointBasedView)view).getEntryEvents().iterator(); it.hasNext();) {
			ViewEvent event = it.next();
			removeMapEntry(event.getComponentTpIDString(), view);
		}
		for (Iterator<ViewEvent> it = ((TracePointBasedView)view).getInfoEvents().iterator(); it.hasNext();) {
			ViewEvent event = it.next();
			removeMapEntry(event.getComponentTpIDString(), view);
		}
		for (Iterator<ViewEvent> it = ((TracePointBasedView)view).getExitEvents().iterator(); it.hasNext();) {
			ViewEvent event = it.next();
			removeMapEntry(event.getComponentTpIDString(), view);
		}
	}

	private void addMapEntry(String key, RTView view) {
		LinkedList<RTView> list = tracePointToViewsMap.get(key);
		if (list == null) {
			list = new LinkedList<RTView>();
			tracePointToViewsMap.put(key, list);
		}
		list.addLast(view);
	}

	private void removeMapEntry(String key, RTView view) {
		LinkedList<RTView> list = tracePointToViewsMap.get(key);
		if (list != null) {
			list.remove(view);
			// Empty lists are dropped so the map holds only keys some view still listens to.
			if (list.isEmpty()) {
				tracePointToViewsMap.remove(key);
			}
		}
	}
}

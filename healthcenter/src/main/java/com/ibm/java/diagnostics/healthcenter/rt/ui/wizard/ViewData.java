/*
 * Holds the fields of one custom view while the wizard edits it; the wizard and its pages share
 * one instance and write into its public fields directly. The no-argument constructor starts a new
 * view with empty strings, type -1 and editMode false, while the RTView constructor loads an
 * existing view and sets editMode true, which makes the wizard show only the page for that type.
 */
package com.ibm.java.diagnostics.healthcenter.rt.ui.wizard;

import com.ibm.java.diagnostics.healthcenter.rt.views.RTView;
import com.ibm.java.diagnostics.healthcenter.rt.views.ViewEvent;
import com.ibm.java.diagnostics.healthcenter.rt.views.impl.MethodTraceBasedView;
import com.ibm.java.diagnostics.healthcenter.rt.views.impl.RTCompositeView;
import com.ibm.java.diagnostics.healthcenter.rt.views.impl.TracePointBasedView;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * View data holder
 * 
 * 
 */
public class ViewData {
	public String name;
	public String description;
	public int type;
	public String methodDescriptor;
	public LinkedList<ViewEvent> viewEvents;
	public boolean editMode;
	public boolean completed;
	public String customFile;
	public RTView primaryChild;
	public RTView secondaryChild;

	private final static String EMPTY = ""; //$NON-NLS-1$

	public ViewData() {
		this.name = EMPTY;
		this.description = EMPTY;
		this.type = -1;
		this.methodDescriptor = EMPTY;
		this.viewEvents = new LinkedList<ViewEvent>();
		this.editMode = false;
		this.completed = false;
	}

	/**
	 * Copy constructor
	 * 
	 * @param view The view
	 */
	@SuppressWarnings("unchecked")
	public ViewData(RTView view) {
		// Only the fields for the view's kind are filled: a method view leaves viewEvents and both
		// children null, a composite leaves methodDescriptor and viewEvents null, and customFile
		// is never set here.
		this.name = view.getDisplayName();
		this.description = view.getDescription() != null ? view.getDescription() :EMPTY;
		this.type = view.getType();
		if (view instanceof MethodTraceBasedView) {
			this.methodDescriptor = ((MethodTraceBasedView) view).getMethodDescriptor();
		}else if (view instanceof RTCompositeView) {
			this.primaryChild = ((RTCompositeView)view).getPrimaryView(); 
			this.secondaryChild = ((RTCompositeView)view).getSecondaryView(); 
		}
		else{
			// selected types: 0 = entry, 2 = info, 1 = exit
			this.viewEvents = new LinkedList<ViewEvent>();
			// Any view that is neither a method nor a composite view is cast to
			// TracePointBasedView; its entry, info and exit events go into one list in that order,
			// each tagged with its group by setSelectedType on the event returned by the view
			// before clone is called.
			ViewEvent event = null;
			Iterator<ViewEvent> iter = ((TracePointBasedView) view).getEntryEvents().iterator();
			while (iter.hasNext()) {
				event = iter.next();
				event.setSelectedType(0);
				this.viewEvents.addLast((ViewEvent) event.clone());
			}
			iter = ((TracePointBasedView) view).getInfoEvents().iterator();
			while (iter.hasNext()) {
				event = iter.next();
				event.setSelectedType(2);
				this.viewEvents.addLast((ViewEvent) event.clone());
			}
			iter = ((TracePointBasedView) view).getExitEvents().iterator();
			while (iter.hasNext()) {
				event = iter.next();
				event.setSelectedType(1);
				this.viewEvents.addLast((ViewEvent) event.clone());
			}
		}
		this.editMode = true;
	}
}

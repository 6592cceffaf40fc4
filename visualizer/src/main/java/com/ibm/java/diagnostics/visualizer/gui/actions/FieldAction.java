/*
 * A check-box menu item that shows or hides one data field by adding its id to, or removing it
 * from, a display tracker that the subclass picks from the output properties. The box starts
 * ticked when the tracker already lists the id. It starts disabled when the data is empty and the
 * id is not listed, so the user cannot tick it. refresh brings the tick back in line with the
 * tracker after outside changes.
 */
package com.ibm.java.diagnostics.visualizer.gui.actions;

import com.ibm.java.diagnostics.visualizer.data.DomainData;
import com.ibm.java.diagnostics.visualizer.data.ids.ID;
import com.ibm.java.diagnostics.visualizer.properties.IDsToDisplayProperties;
import com.ibm.java.diagnostics.visualizer.properties.OutputProperties;
import com.ibm.java.diagnostics.visualizer.properties.OutputPropertiesListener;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.action.Action;

public abstract class FieldAction extends Action{

	private ID id = null;
	private Set listeners;
	private OutputProperties outputProperties;
	/**
	 * The tracker is looked up once here and used by the constructor and refresh; run and
	 * runSilently call getFieldsToDisplayTracker again each time.
	 */
	private IDsToDisplayProperties enabledFields;

	public FieldAction(DomainData data, OutputProperties outputProperties){
		super(data.getDisplayName(), Action.AS_CHECK_BOX);
		this.id = data.getID();

		this.outputProperties = outputProperties;
		listeners = new HashSet();
		enabledFields = getFieldsToDisplayTracker(outputProperties);

		/*
		 * then we check to see that this is enabled
		 */
		if (enabledFields.isEnabled(id)){
			setChecked(true);
		}
		
		/*
		 * if it's a new id and empty check, disable 
		 * 
		 */
		
		if (data.isEmpty() && ! enabledFields.isEnabled(id)){
			setEnabled(false);
		}
	}

	public void registerOutputPropertiesListener(OutputPropertiesListener listener){
		listeners.add(listener);
	}

	public void unregisterOutputPropertiesListener(OutputPropertiesListener listener){
		listeners.remove(listener);
	}

	protected abstract IDsToDisplayProperties getFieldsToDisplayTracker(OutputProperties outputProperties);

	
	/**
	 * A ticked box adds the id and an unticked one removes it, so the box's state is read after it
	 * has changed.
	 */
	public void run() {
		IDsToDisplayProperties fieldsToDisplayTracker = getFieldsToDisplayTracker(outputProperties);
		if (isChecked()){

			fieldsToDisplayTracker.addID(id);
		} else {

			fieldsToDisplayTracker.removeID(id);
		}
	}

	public void runSilently() {
		if (isChecked()){
			getFieldsToDisplayTracker(outputProperties).addID(id);
		} else {
			getFieldsToDisplayTracker(outputProperties).removeID(id);
		}
	}

	public boolean isChecked() {
		return super.isChecked();
	}

	public void refresh() {
		setChecked(enabledFields.isEnabled(id));
	}

	public ID getTupleId() {
		return id;
	}
	
	public String toString() {
		return id.toString();
	}
}

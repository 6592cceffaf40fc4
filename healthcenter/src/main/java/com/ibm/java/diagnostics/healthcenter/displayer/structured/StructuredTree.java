package com.ibm.java.diagnostics.healthcenter.displayer.structured;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.StringData;
import com.ibm.java.diagnostics.common.datamodel.data.TableData;
import com.ibm.java.diagnostics.common.datamodel.data.TableDataRow;
import com.ibm.java.diagnostics.healthcenter.displayer.tabbed.TableContentProvider;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * This is an implementation of the Eclipse tree model. For each data object in the tree, the addData(Data)
 * method should be called so that it can be modeled and passed on to the label provider.
 */
public class StructuredTree extends TableContentProvider implements ITreeContentProvider{
	
	private Object[] templateArray = new Object[0];

	private boolean displayDataContents = false;
	
	private List<Data> children;
	private String label;
	
	/** A constructor providing the option of graphically displaying contents of Data objects.
	 * @param displayDataContents - When set to true, the contents of Data objects are displayed as well as their children.
	 * Some types of Data have no children - rather, they only contain information (e.g. StringData will
	 * just contain a String). If this field is set to true, those types of information will be displayed
	 * as nodes of the JFace tree.
	 */
	public StructuredTree(boolean displayDataContents){
		this.label = ""; //$NON-NLS-1$
		children = new ArrayList<Data>();
		this.displayDataContents = displayDataContents;
	}

	/**
	 * Delete all
	 */
	public void removeAll(){
		children.clear();
	}
	public void addData(Data d){
		children.add(d);
	}
	
	public String getLabel(){
		return this.label;
	}
	
	/**
	 * Overriding method in TableContentProvider so that the children, rather than the root itself, are displayed at 
	 * the top of the tree.
	 */
	@Override
	public Object[] internalGetElements(Object inputElement){
		return getChildren(inputElement);
	}

	public Object[] getChildren(Object parentElement) {
		if (parentElement instanceof StructuredTree){
			StructuredTree st = (StructuredTree) parentElement;
			// The returned array is a snapshot, so later addData or removeAll calls show only
			// after the viewer asks again.
			Object[] thisNodesChildren = st.children.toArray(templateArray);
			return thisNodesChildren;
		}else if (parentElement instanceof Data){
			Data d = (Data) parentElement;
			Data[] dataArray = d.getChildren();
			List<Object> list = new ArrayList<Object>();
			
			if(displayDataContents){
				//A little flattening...
				if(d instanceof TableData){
					TableDataRow[] contents = ((TableData)d).getContents();
					for(TableDataRow rowObject : contents){
						Object[] row = rowObject.getRowData();
						addFlatThing(row, list);
					}
				}else if(d instanceof StringData){
					String string = ((StringData)d).getValue();
					addFlatThing(string, list);
				}
			}
			int size = list.size();
			
			Object[] returnThis = null;
			// Flattened content strings come first, then the real child Data objects, so a
			// TableData with 2 rows and 3 children yields 5 elements.
			returnThis = new Object[dataArray.length+size];
			for(int i=0;i<size;i++){
				returnThis[i] = list.get(i);
			}
			for(int i=0;i<dataArray.length;i++){
				returnThis[i+size] = dataArray[i];
			}
	
			return returnThis;
		}else{
			// Any other element, such as a flattened String, is a leaf and has no children array.
			return null;
		}
	}
	
	/** A method for flattening tabled data into a single cell of JFace tree, separated by " = " and ", "
	 * @param row
	 * @param list
	 */
	private void addFlatThing(Object[] row, List<Object> list){
		
		//Handles the case where rows have differing numbers of columns
		StringBuffer string = new StringBuffer();
		int i = 0;
		// A row of [a, b, c] becomes "a = b, c"; a one-column row is just "a", and an empty row
		// gives an empty string.
		for(Object obj : row){
			if(i == 1)
				string.append(" = "); //$NON-NLS-1$
			else if(i>1)
				string.append(", "); //$NON-NLS-1$
			string.append(obj);
			i++;
		}
		addFlatThing(string.toString(), list);
	}

	/**
	 * Add flattened table data to the list to be displayed
	 * @param string
	 * @param list
	 */
	private void addFlatThing(String string, List<Object> list){
		list.add(string);
	}
	
	public Object getParent(Object element) {
		return null;
	}

	/**
	 * Only child Data counts here, so a Data whose sole content is flattened text shows no expand
	 * arrow even when displayDataContents is true.
	 */
	public boolean hasChildren(Object element) {
		if (element instanceof StructuredTree){
			StructuredTree st = (StructuredTree) element;
			return !st.children.isEmpty();
		}else if (element instanceof Data){
			Data d = (Data) element;
			return d.hasChildren();
		}else {
			return false;
		}
	}

	public void dispose() {
		//No function required.
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		//No function required.
		
	}
	
	/**
	 * Equality and hash use only the label, which the constructor always sets to empty, so any two
	 * trees compare equal whatever their children.
	 */
	@Override
	public boolean equals(Object obj) {
//		Check for our object class - return false if a different type
		if(obj instanceof StructuredTree){
			boolean equal = false;
			
			//Evaluate - this returns true if the labels match
			equal = label.equals(((StructuredTree)obj).label);
			
			return equal;
		}else
			return false;
	}
	
	@Override
	public int hashCode() {
		return label.hashCode();
	}
}

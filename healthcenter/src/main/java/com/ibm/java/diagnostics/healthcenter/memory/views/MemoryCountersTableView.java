package com.ibm.java.diagnostics.healthcenter.memory.views;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.impl.data.TwoDimensionalDataImpl;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.common.extensions.display.DataDisplayer;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;
import com.ibm.java.diagnostics.healthcenter.connection.ConnectionData;
import com.ibm.java.diagnostics.healthcenter.connection.ConnectionType;
import com.ibm.java.diagnostics.healthcenter.displayer.tabbed.JFaceTreeTableCopyAction;
import com.ibm.java.diagnostics.healthcenter.displayer.tabbed.JFaceTreeTableDisplayer;
import com.ibm.java.diagnostics.healthcenter.gui.views.viewers.impl.CompositeView;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.MarshallerImpl;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.data.JVMDataImpl;
import com.ibm.java.diagnostics.healthcenter.marshalling.Marshaller;
import com.ibm.java.diagnostics.healthcenter.memory.MemoryLabels;
import com.ibm.java.diagnostics.healthcenter.memory.Messages;
import com.ibm.java.diagnostics.healthcenter.memory.TreeNodeDataImpl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.IElementComparer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeNode;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleControlAdapter;
import org.eclipse.swt.accessibility.AccessibleControlEvent;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchPartSite;

/**
 * Tree view of native memory counters by category, with deep/shallow allocation counts and
 * deep/shallow byte totals per node. Expanded and selected rows are matched by name across
 * refreshes, so two nodes sharing a name are both restored.
 */
public class MemoryCountersTableView extends CompositeView{
	public static final String ID = "com.ibm.java.diagnostics.healthcenter.memory.views.MemoryCountersTableView";  //$NON-NLS-1$
	
	protected Data data = null;
	protected final OutputProperties outputProperties;


	protected boolean needsRedisplaying = false;
	private boolean isDisposed = false;
	private boolean firstExpand = true;
	/**
	 * Toggles on each live JMX update so that only every second one rebuilds the tree.
	 */
	private boolean triedToUpdateDataListBefore = false;

	/**
	 * Holds the most recent category node built by createTree; reassigned for each category.
	 */
	private TreeNode parent = null;
	private TreeNodeDataImpl topParent = null;
	private JFaceMemoryTreeTableDisplayer displayer;

	//used to store node values to restore current selections and expanded items after data refresh
	private List<String> expandedNames = new ArrayList<String>();
	private List<String> selectedNames = new ArrayList<String>();
	private List<TreeNode> expandedNodes = new ArrayList<TreeNode>();
	private List<TreeNode> selectedNodes = new ArrayList<TreeNode>();
	private IElementComparer treeNodeComparer = new TreeNodeComparer();

	private static final String TOP_PARENT = "JVM Native Breakdown";
	private static final String CATEGORY = Messages.getString("Memory.counters.catagory"); //$NON-NLS-1$
	private static final String ALLOCATED_DEEP = Messages.getString("Memory.counters.allocated.deep"); //$NON-NLS-1$
	private static final String ALLOCATED_SHALLOW = Messages.getString("Memory.counters.allocated.shallow"); //$NON-NLS-1$
	private static final String BYTES_DEEP = Messages.getString("Memory.counters.bytes.deep"); //$NON-NLS-1$
	private static final String BYTES_SHALLOW = Messages.getString("Memory.counters.bytes.shallow"); //$NON-NLS-1$

	private static final String ALLOCATED_DEEP_TOOLTIP = Messages.getString("Memory.counters.allocated.deep.tooltip"); //$NON-NLS-1$
	private static final String ALLOCATED_SHALLOW_TOOLTIP = Messages.getString("Memory.counters.allocated.shallow.tooltip"); //$NON-NLS-1$
	private static final String BYTES_DEEP_TOOLTIP = Messages.getString("Memory.counters.bytes.deep.tooltip"); //$NON-NLS-1$
	private static final String BYTES_SHALLOW_TOOLTIP = Messages.getString("Memory.counters.bytes.shallow.tooltip"); //$NON-NLS-1$


	public MemoryCountersTableView() {
		super();
		isDisposed = false;
		needsRedisplaying = true;
		Marshaller marshaller = MarshallerImpl.getMarshaller();

		outputProperties = marshaller.getOutputProperties(this);
		data = marshaller.getData(this);
	}

	@Override
	public void dispose(){
		// The flag is written and read under the instance lock so isDisposed() sees the update
		// from another thread.
		synchronized(this){
			this.isDisposed = true;
		}

		super.dispose();
	}


	public synchronized boolean isDisposed(){
		return isDisposed;
	}	

	//Processes the current deep/shallow bytes and deep/shallow allocation values by category to produce a tree of TreeNodes.
	//the tree of TreeNodes produced provides the content for the data displayer
	private Data createTree() {

		Data memoryData = null;
		// Reset so a failed build does not hand back a tree from an earlier call.
		topParent = null;

		/* We only care about MEMORY key Data Sub-set */
		memoryData = MarshallerImpl.getMarshaller().getData(null).getTopLevelData(JVMLabels.MEMORY);

		if (memoryData != null) {
			if (topParent == null) {
				// Reports itself as non-empty even before any category is added, so the root row
				// is still shown.
				topParent = new TreeNodeDataImpl(TOP_PARENT) {
					@Override
					public boolean isEmpty() {
						return false;
					}
				};
			}

			//get the top level datasubset objects for each column of the Native Memory Breakdown view
			Data allocatedDeep   = memoryData.getData(MemoryLabels.ALLOCATION_DEEP_LABEL);
			Data allocatedShallow= memoryData.getData(MemoryLabels.ALLOCATION_SHALLOW_LABEL);
			Data bytesDeep       = memoryData.getData(MemoryLabels.BYTES_DEEP_LABEL);
			Data bytesShallow    = memoryData.getData(MemoryLabels.BYTES_SHALLOW_LABEL);

			// All four column sets are needed; if any is missing no tree is built and null is
			// returned.
			if (allocatedDeep != null && allocatedShallow != null &&
				bytesDeep != null && bytesShallow != null){
				
				//sub-datasubsets start with the categories which represent the top level nodes in the tree
				//which can themselves have children
				Data[] children = allocatedDeep.getChildren();
				if(children != null){
					//for each category in the allocatedDeepBytes map, assemble the deep/shallow allocated 
					//and deep/shallow bytes data, and create a tree node with them
					for(Data child: children){

						//check classtype to make sure we are dealing with TwoDimensionalDataImpls 
						if (child instanceof TwoDimensionalDataImpl) {
							TwoDimensionalDataImpl allocatedDeepData = (TwoDimensionalDataImpl) child;
							// Categories with no data points are skipped, since getLastDataPoint
							// would have nothing to format.
							if (allocatedDeepData != null && allocatedDeepData.getDataPoints().length > 0){

								String name = allocatedDeepData.getLabel();
								String allocatedDeepDataString = allocatedDeepData.getLastDataPoint().formatY();

								// The other three columns are looked up by the deep-allocation
								// label, so every label in allocatedDeep must also exist in the
								// other three sets, or the cast result is null and the next line
								// throws.
								TwoDimensionalDataImpl allocatedShallowData = (TwoDimensionalDataImpl)allocatedShallow.getData(name);
								String allocatedShallowDataString = allocatedShallowData.getLastDataPoint().formatY();

								TwoDimensionalDataImpl bytesDeepData = (TwoDimensionalDataImpl)bytesDeep.getData(name);
								String bytesDeepDataString =	bytesDeepData.getLastDataPoint().formatYWithUnits();
								
								TwoDimensionalDataImpl bytesShallowData = (TwoDimensionalDataImpl)bytesShallow.getData(name);
								String bytesShallowDataString = bytesShallowData.getLastDataPoint().formatYWithUnits();

								String[] value = new String[] { name, allocatedDeepDataString, allocatedShallowDataString, bytesDeepDataString, bytesShallowDataString } ;
								
								parent = new TreeNode(value);
								topParent.addTreeNode(parent);
								
								//if the parent node has children, create them and add them to the parent node.
								//we traverse the tree depth first
								if(allocatedDeepData.hasChildren()){
									createChildren(parent, allocatedDeepData, allocatedShallowData, bytesDeepData, bytesShallowData);
								}
							}
						}
					}
					// Returned even when no category passed the checks, giving a root with no
					// children.
					return topParent;
				}
			}
		}
		return null;
	}

	//creates children for the parent Datasubset. called recursively in order to keep traversing until there are no more children which need to have tree names created for them
	private void createChildren(TreeNode parent, TwoDimensionalDataImpl allocatedDeep, TwoDimensionalDataImpl allocatedShallow, TwoDimensionalDataImpl bytesDeep, TwoDimensionalDataImpl bytesShallow){

		// Unlike createTree, this does not check for data points, so each child is expected to
		// have at least one.
		List<TreeNode> children = new ArrayList<TreeNode>();
		//iterate through child datasubsets
		for(DataBuilder childBuilder : allocatedDeep.getChildren()){
			Data allocatedDeepChildData = (Data) childBuilder;
			
			//check classtype to make sure we are dealing with TwoDimensionalDataImpls
			if (allocatedDeepChildData instanceof TwoDimensionalDataImpl) {
				TwoDimensionalDataImpl allocatedDeepChild = (TwoDimensionalDataImpl) allocatedDeepChildData;
				
				String name = allocatedDeepChild.getLabel();
				String allocatedDeepDataString = allocatedDeepChild.getLastDataPoint().formatY();
	
				TwoDimensionalDataImpl allocatedShallowData = (TwoDimensionalDataImpl) allocatedShallow.getData(name);
				String allocatedShallowDataString = allocatedShallowData.getLastDataPoint().formatY();
	
				TwoDimensionalDataImpl bytesDeepData = (TwoDimensionalDataImpl) bytesDeep.getData(name);
				String bytesDeepDataString =	bytesDeepData.getLastDataPoint().formatYWithUnits();
				
				TwoDimensionalDataImpl bytesShallowData = (TwoDimensionalDataImpl) bytesShallow.getData(name);
				String bytesShallowDataString = bytesShallowData.getLastDataPoint().formatYWithUnits();
				
				String[] value = new String[] { name, allocatedDeepDataString, allocatedShallowDataString, bytesDeepDataString, bytesShallowDataString } ;
				
				//make a node out of the child name, child allocated bytes and child memory size
				TreeNode node = new TreeNode(value);
				children.add(node);
	
				if (allocatedDeepChildData.hasChildren()) {
					createChildren(node, allocatedDeepChild, allocatedShallowData, bytesDeepData, bytesShallowData);
				}
			}
		}
	
		TreeNode[] treeNodeArray = new TreeNode[children.size()];
		for (int i=0;i<children.size();i++){
			treeNodeArray[i]= children.get(i);
		}
		// Replaces any children the parent already had with the nodes built in this call.
		parent.setChildren(treeNodeArray);
	}

	protected DataDisplayer instantiateDisplayer() {
		if (displayer == null) {
			displayer = new JFaceMemoryTreeTableDisplayer();
			addColumns(displayer);
		}
		return displayer;
	}

	/**
	 * Called for each new data set. It records the expanded and selected row names before
	 * rebuilding, so updateDisplay can restore them on the new nodes.
	 */
	@Override
	protected List<Data> updateDataList(Data dataSet) {
		//work out if we are connected to a live JMX source
		//and need to lessen updates

		if (dataSet instanceof JVMDataImpl){
			JVMDataImpl jdata = (JVMDataImpl)dataSet;
			ConnectionData cData = jdata.getConnectionData();

			if (cData!=null && cData.isConnectionAlive()) {
				if (cData.getConnectionType().equals(ConnectionType.JMX)) {
					// On a live JMX connection, alternate calls return an empty list and skip the
					// rebuild, halving the refresh rate.
					if (triedToUpdateDataListBefore == false) {
						triedToUpdateDataListBefore = true;
						return new ArrayList<Data>();
					} else {
						triedToUpdateDataListBefore = false;
					}
				}
			}
		}

		List<Data> dataToDisplay = new ArrayList<Data>();

		// need to store the displayed info about the current selections and expanded items in the tree so they can be restored properly after data refresh. 
		// this must be done on each call to updateDisplay in case of user changing selection or expansion explicitly during the update period.
		if (displayer!=null) {
			//expanded item names and selected item names need to be stored on current data display so they are still set properly after
			//next data set arrives and is displayed.
			TreeViewer treeViewer = displayer.getTreeViewer();

			if (treeViewer!=null){
				//gets all currently expanded elements
				Object[] expanded = displayer.getTreeViewer().getExpandedElements();

				//iterate over all expanded elements to get name value for each expanded node
				for (Object object : expanded) {
					if (object instanceof TreeNode) {
						TreeNode treeNode = (TreeNode)object;
						//the 0th entry in the value array for the TreeNode is the name
						String name = ((String[]) treeNode.getValue())[0];
						expandedNames.add(name);
					}
				}

				ISelection selected = displayer.getTreeViewer().getSelection();

				if (selected!=null && selected instanceof IStructuredSelection) {
					if ( !selected.isEmpty() ){

						// The name-based comparer is installed before the selection is read again,
						// so the viewer matches old and new nodes by name and not by identity.
						if (treeViewer.getComparer()==null || !treeViewer.getComparer().equals(treeNodeComparer)){
							treeViewer.setComparer(treeNodeComparer);
						}

						selected = displayer.getTreeViewer().getSelection();

						IStructuredSelection structuredSelection = (IStructuredSelection)selected;
						Iterator itr = structuredSelection.iterator();

						while (itr.hasNext()) {
							Object selectedObject = itr.next();
							if ((selectedObject!=null) && (selectedObject instanceof TreeNode)) {
								TreeNode item = (TreeNode)selectedObject;
								String name =((String[])item.getValue())[0];
								selectedNames.add(name);
							}
						}
					}
				}
			}			
		}
		// May add null when the memory data is incomplete.
		dataToDisplay.add(createTree());
		return dataToDisplay;
	}


	@Override
	public void updateDisplay() {
		// The tree must be redrawn first so the restore steps below work on the new nodes.
		super.updateDisplay();
		//now attempt to locate the saved selections from the previous drawing of the tree in the new tree. 

		if (selectedNames!=null && selectedNames.size()>0){
			TreeViewer treeViewer = displayer.getTreeViewer();

			if (treeViewer != null){
				findSelected(treeViewer);
				// The name lists are cleared after each restore; they are refilled on the next
				// updateDataList.
				selectedNames.clear();
				selectedNodes.clear();
			}
		}

		//need to set expanded nodes for the current tree.
		if (expandedNames!=null && expandedNames.size()>0){
			TreeViewer treeViewer = displayer.getTreeViewer();
			if (treeViewer != null){
				//find expanded tree nodes based on previously saved references
				firstExpand = false;
				findExpanded(treeViewer);
				TreeNode[] elementsToExpand = new TreeNode[expandedNodes.size()];	
				for(int i=0;i<expandedNodes.size();i++){
					elementsToExpand[i]=expandedNodes.get(i);
				}
				treeViewer.setExpandedElements(elementsToExpand);
				expandedNames.clear();
				expandedNodes.clear();
			}
		}
		else //only expand to second level on first display
			if(firstExpand){	
				TreeViewer treeViewer = displayer.getTreeViewer();
				if(treeViewer != null){
					if(treeViewer.getTree().getItemCount() > 0){
						treeViewer.expandToLevel(2);
						treeViewer.refresh();
					}
				}
			}
	}

	//finds tree nodes which were selected before new data arrived for display 
	private void findSelected(TreeViewer treeViewer){

		Tree tree = treeViewer.getTree();

		if(tree!=null){
			//get top of tree
			if (tree.getItems().length > 0) {
				TreeItem treeItem = tree.getItems()[0];
				Object data = treeItem.getData();
				if(data instanceof TreeNode){
					TreeNode treeNode = (TreeNode)data;
					// Only fills selectedNodes. The viewer's selection is not set here.
					walkTreeForSelected(treeNode);
				}
			}
		} 
	}

	//walk the tree looking for matches between previously saved selected names and 
	//the current set of names in the tree. Save the retrieved references
	//to the selected TreeNodes
	private void walkTreeForSelected(TreeNode treeNode){
		// Recursive and depth-first; every node must carry a String[] value.
		String[] value = ((String[])treeNode.getValue());
		String name = value[0];

		if (selectedNames.contains(name)){
			selectedNodes.add(treeNode);
		}

		if(treeNode.hasChildren()){
			TreeNode[] children = treeNode.getChildren();

			for(TreeNode child: children){
				walkTreeForSelected(child);			
			}
		}
	}

	private void findExpanded(TreeViewer treeViewer){
		Tree tree = treeViewer.getTree();

		if(tree!=null){
			//get top of tree
			if (tree.getItems().length > 0) {
				// Starts from the first top-level item, as in findSelected.
				TreeItem treeItem = tree.getItems()[0];
				Object data = treeItem.getData();
				if(data instanceof TreeNode){
					TreeNode treeNode = (TreeNode)data;
					walkTreeForExpanded(treeNode);
				}
			} 
		}
	}

	//walk the tree looking for items to expand and add them to the list. 
	private void walkTreeForExpanded(TreeNode treeNode){
		String[] value = ((String[])treeNode.getValue());
		String name = value[0];

		if (expandedNames.contains(name)){
			expandedNodes.add(treeNode);
		}

		if(treeNode.hasChildren()){
			TreeNode[] children = treeNode.getChildren();

			for(TreeNode child: children){
				walkTreeForExpanded(child);			
			}
		}		
	}	

	private void addColumns(JFaceTreeTableDisplayer displayer) {
		// Provider indexes 0 to 4 must match the order of the value array built in createTree.
		displayer.addColumn(CATEGORY, new MemoryCounterDataLabelProvider(0), SWT.LEFT, 30);
		displayer.addColumn(ALLOCATED_DEEP, new MemoryCounterDataLabelProvider(1), SWT.LEFT, 16, ALLOCATED_DEEP_TOOLTIP);
		displayer.addColumn(ALLOCATED_SHALLOW, new MemoryCounterDataLabelProvider(2), SWT.LEFT, 16, ALLOCATED_SHALLOW_TOOLTIP);
		displayer.addColumn(BYTES_DEEP, new MemoryCounterDataLabelProvider(3), SWT.LEFT, 16, BYTES_DEEP_TOOLTIP);
		displayer.addColumn(BYTES_SHALLOW, new MemoryCounterDataLabelProvider(4), SWT.LEFT, 16, BYTES_SHALLOW_TOOLTIP);
	}

	public void createPartControl(Composite parent) {
		FillLayout layout = new FillLayout();
		parent.setLayout(layout);
		createComposite(parent);		
		createContextMenu(composite);
		instantiateDisplayer();
		// Called once before and once after the selection provider is registered.
		updateDisplay();
		IWorkbenchPartSite site = getSite();
		if(site != null){
			site.setSelectionProvider(this.displayer.getSelectionProvider());
		}
		updateDisplay();
		
			
		// Screen readers hear each row as column header and cell text pairs. For example,
		// "Category X Allocated 3 ..." for every column.
		this.displayer.getTreeViewer().getTree().getAccessible().addAccessibleListener(new AccessibleAdapter() {
			
			@Override
			public void getName(AccessibleEvent event) {
				
				Tree tree = displayer.getTreeViewer().getTree();
				
				Object o = displayer.getTreeViewer().getControl().getDisplay().findWidget(tree, event.childID);
				if ((o != null) && (o instanceof TreeItem)){
					TreeItem treeItem = (TreeItem) o;
					TreeNode node =  (TreeNode) treeItem.getData();
					String[] value = ((String[])node.getValue());
					TreeColumn treeColumns[] = tree.getColumns();
					StringBuffer sb = new StringBuffer();
					// Assumes the tree has at least as many columns as the value array has
					// entries, here five.
					for (int i=0;i<value.length;i++){
						sb = sb.append(treeColumns[i].getText()+" "+value[i]+" ");
					}
					
					event.result =   sb.toString() ;
				}
			}
		});	
		this.displayer.getTreeViewer().getTree().getAccessible().addAccessibleControlListener(new AccessibleControlAdapter() {			
			@Override
			public void getRole(AccessibleControlEvent e) {
				// The role is set to tree before the default handling runs.
				e.detail = ACC.ROLE_TREE;
				super.getRole(e);
			}
		});
	}
	
	@Override
	protected JFaceTreeTableCopyAction constructCopyAction() {
		return new JFaceTreeTableCopyAction(displayer);
	}
}

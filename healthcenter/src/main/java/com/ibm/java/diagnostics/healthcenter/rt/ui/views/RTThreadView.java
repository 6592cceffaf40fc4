/*
 * Lists the threads found in the RTOA data as a table with a name, a colour button and a
 * visibility check box per row, each row backed by a ThreadDisplayTableItem. The view is its own
 * displayer: instantiateDisplayer returns this, updateDataList picks the thread builder out of the
 * data set, and display rebuilds the rows from it. createPartControl has to run first, because
 * display does nothing while threadTable is null or disposed. The list field keeps the row helpers
 * so their widgets can be disposed whenever the rows are cleared. threadDataChanged posts the
 * refresh to the workbench display thread when one is available.
 */
package com.ibm.java.diagnostics.healthcenter.rt.ui.views;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.exceptions.JavaDiagnosticsException;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.common.extensions.display.DataDisplayer;
import com.ibm.java.diagnostics.healthcenter.displayer.tabbed.TableCopyAction;
import com.ibm.java.diagnostics.healthcenter.gui.views.viewers.impl.CompositeView;
import com.ibm.java.diagnostics.healthcenter.rt.Messages;
import com.ibm.java.diagnostics.healthcenter.rt.RTLabels;
import com.ibm.java.diagnostics.healthcenter.rt.data.ThreadData;
import com.ibm.java.diagnostics.healthcenter.rt.data.ThreadDataBuilderImpl;
import com.ibm.java.diagnostics.healthcenter.rt.ui.preferences.RTPreferenceChangeEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.printing.Printer;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.PlatformUI;

/**
 * A view listing threads with a colour and a visibility control for each.
 */

public class RTThreadView extends CompositeView implements SelectionListener, DataDisplayer {

	public static final String ID = "com.ibm.java.diagnostics.healthcenter.rt.ui.views.RTThreadView"; //$NON-NLS-1$

	private Table threadTable;
	
	private final String COLUMN1 = Messages.getString("thread.table.column1"); //$NON-NLS-1$
	private final String COLUMN1TT = Messages.getString("thread.table.column1.tooltip"); //$NON-NLS-1$

	private final String COLUMN2 = Messages.getString("thread.table.column2"); //$NON-NLS-1$
	private final String COLUMN2TT = Messages.getString("thread.table.column2.tooltip"); //$NON-NLS-1$

	private final String COLUMN3 = Messages.getString("thread.table.column3"); //$NON-NLS-1$
	private final String COLUMN3TT = Messages.getString("thread.table.column3.tooltip"); //$NON-NLS-1$

	public void createPartControl(Composite parent) {
    Composite filterComposite = new Composite(parent, SWT.NONE);
    filterComposite.setLayout(new GridLayout(1, true));
    GridData gd = new GridData();
    gd.horizontalAlignment = SWT.FILL;
    gd.grabExcessHorizontalSpace = true;
    filterComposite.setLayoutData(gd);
    
		threadTable = new Table(filterComposite, SWT.MULTI|SWT.BORDER|SWT.FULL_SELECTION);
		threadTable.setLinesVisible(true);
		threadTable.setHeaderVisible(true);
		this.composite = filterComposite;
				
      // Columns are added at indexes 0, 1 and 2, and ThreadDisplayTableItem fills them by index (0
      // name, 1 colour button, 2 check box), so the column3 strings title the name column.
      TableColumn column = new TableColumn(threadTable, SWT.NONE);
      column.setWidth(300);
      column.setText(COLUMN3);
      column.setToolTipText(COLUMN3TT);
      
      column = new TableColumn(threadTable, SWT.NONE);
      column.setWidth(60);
      // The colour button's bounds come from this cell's bounds when the row is built, so the
      // width stays fixed at 60.
      column.setResizable(false);
      column.setText(COLUMN2);
      column.setToolTipText(COLUMN2TT);
      
      column = new TableColumn(threadTable, SWT.NONE);
      column.setWidth(60);
      column.setResizable(false);
      column.setText(COLUMN1);
      column.setToolTipText(COLUMN1TT);
      
      gd = new GridData();
      gd.horizontalAlignment = SWT.FILL;
      gd.verticalAlignment = SWT.FILL;
      gd.grabExcessHorizontalSpace = true;
      gd.grabExcessVerticalSpace = true;
      threadTable.setLayoutData(gd);
      createContextMenu(threadTable);
      MenuManager menuManager = new MenuManager();
      IAction copyAction = constructCopyAction();
      if (copyAction != null) {
        menuManager.add(copyAction);
      }

	}

	 public void dispose(){
		// This view is its own displayer, so the view's dispose calls this again; the second call
		// finds the view disposed and returns.
		if (!isDisposed()) {
			super.dispose();
		}
		}

	/**
	 * There is no canvas; all output goes through the SWT table.
	 */
	public Canvas getCanvas() {
		return null;
	}

	/**
	 * Returning this makes the display method below the rendering step for the data list.
	 */
	protected DataDisplayer instantiateDisplayer() {
		return this;
	}
	
	public void setFocus() {
	  super.setFocus();
	}

	/**
	 * The lookup result is cast without a check, so a value under RTOA_THREADS of another type
	 * throws ClassCastException. A null result is still added, and display then clears the table
	 * because null fails its instanceof test.
	 */
	protected List<Data> updateDataList(Data dataSet) {
		List<Data> dataToDisplay = new ArrayList<Data>();
		// Get the root of the tree associated with this perspective
		Data outlierData = dataSet.getTopLevelData(RTLabels.RTOA_DATA_LABEL);
		if (outlierData != null){
		  ThreadDataBuilderImpl threadBuilder = (ThreadDataBuilderImpl) outlierData.getData(RTLabels.RTOA_THREADS);
		  dataToDisplay.add(threadBuilder);
		}
		return dataToDisplay;
	}  

	/**
	 * A default selection is handled exactly like a normal selection.
	 */
	public void widgetDefaultSelected(SelectionEvent e) {
		widgetSelected(e);
	}

	public void widgetSelected(SelectionEvent e) {
	}




	public void preferncesChanged(RTPreferenceChangeEvent pce) {
			
	}

	/**
	 * Row helpers in the same order as the table items; each owns a colour button and a check box,
	 * which are disposed explicitly each time the rows are cleared.
	 */
	private List<ThreadDisplayTableItem> list = new ArrayList<ThreadDisplayTableItem>();
	
	/**
	 * Clears every row when the list is empty or its first element is not a ThreadDataBuilderImpl.
	 * Otherwise it rebuilds the rows only when the builder reports data added since the last
	 * refresh, and leaves existing rows and their widget states alone when it does not. The method
	 * returns null in every case.
	 */
	public Object display(List<Data> data, OutputProperties outputProperties) {
		if (threadTable != null && !threadTable.isDisposed()){
		  ThreadDataBuilderImpl threadData = null;
		  if (data.isEmpty()) {
		    threadTable.removeAll();
		    for(Iterator<ThreadDisplayTableItem> it = list.iterator(); it.hasNext();) {
		      it.next().dispose();
		    }
		    list.clear();
		    return null;
		  }
		  // Only the first element is read; updateDataList supplies at most one.
		  Data tData = data.get(0);
		  if(tData instanceof ThreadDataBuilderImpl) {
		    threadData = (ThreadDataBuilderImpl)tData;
		  }
		  if(threadData == null) {
        threadTable.removeAll();
        for(Iterator<ThreadDisplayTableItem> it = list.iterator(); it.hasNext();) {
          it.next().dispose();
        }
        list.clear();
	      return null;
	    }
      boolean needsRefresh = threadData.moreDataAddedSinceLastRefresh();
      if(needsRefresh) {
        threadTable.removeAll();
        for(Iterator<ThreadDisplayTableItem> it = list.iterator(); it.hasNext();) {
          it.next().dispose();
        }
        list.clear();
        
        // Each child is cast to ThreadData, so a child of another type throws ClassCastException.
        Data[] children = threadData.getChildren();
        ThreadData[] threads = new ThreadData[children.length];
        for(int i=0;i<children.length;i++) {
          threads[i] = (ThreadData)children[i];
        }
        // Sorting ignores case, so "Worker-2", "main" and "Finalizer" are shown as Finalizer,
        // main, Worker-2.
        Arrays.sort(threads, new Comparator<ThreadData>() {
          @Override
          public int compare(ThreadData o1, ThreadData o2) {
            return o1.getFormattedName().compareToIgnoreCase(o2.getFormattedName());
          }
        });
        
        for(int i=0;i<threads.length;i++) {
          // The TableItem has to exist before its helper, which reads the item's cell bounds and
          // attaches editors to it.
          TableItem ti = new TableItem(threadTable, SWT.NONE);
          ThreadDisplayTableItem tdi = new ThreadDisplayTableItem(threadTable, ti, threads[i]);
          list.add(tdi);
        }
      }
		}
		return null;
	}
	
	public void initialiseDisplayer(Composite composite) {
	}	

	
	public boolean isSaveAsDirectory() {
		return false;
	}

	public void print(Printer printer) throws JavaDiagnosticsException {
		
	}


	/**
	 * The disposed check runs inside the posted runnable because the view can be disposed between
	 * posting and running. Without a usable display, the update runs at once on the calling
	 * thread.
	 */
	public void threadDataChanged() {
	  Display display = PlatformUI.getWorkbench().getDisplay();    
    if (display != null && !display.isDisposed()) {
      display.asyncExec(new Runnable() {
        public void run() {
          if (!isDisposed()) {
            updateDisplay();
          }
        }
      });
    } else {
      if (!isDisposed()) {
        updateDisplay();
      }
    }
	}
	
  /**
   * Called from createPartControl after threadTable has been created, so the action is bound to a
   * live table.
   */
  protected TableCopyAction constructCopyAction() {
    return new TableCopyAction(threadTable);
  }
}

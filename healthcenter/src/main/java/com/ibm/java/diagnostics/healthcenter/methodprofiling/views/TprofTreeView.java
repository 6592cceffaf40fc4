/*
 * Shows tprof method-profiling samples in an Eclipse view that holds a tree displayer. On refresh,
 * updateDataList walks the TPROF subtree of the view's data set through process, thread, module
 * and symbol levels. It rewrites each node's label to show its tick count and percentage. At each
 * level the figures are looked up under keyed entries of the level above, and the parent of the
 * matched percentage entry becomes the lookup parent for the next level down. createPartControl
 * registers the tree's selection provider with the workbench site, and dispose clears it again.
 */
package com.ibm.java.diagnostics.healthcenter.methodprofiling.views;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.impl.data.DataImpl;
import com.ibm.java.diagnostics.common.datamodel.impl.data.TwoDimensionalDataImpl;
import com.ibm.java.diagnostics.common.extensions.display.DataDisplayer;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;
import com.ibm.java.diagnostics.healthcenter.displayer.structured.TreeDataDisplayer;
import com.ibm.java.diagnostics.healthcenter.gui.views.viewers.impl.CompositeView;
import com.ibm.java.diagnostics.healthcenter.methodprofiling.displayer.TprofTreeDisplayer;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.ui.IWorkbenchPartSite;

public class TprofTreeView extends CompositeView
{

	/**
	 * Set by instantiateDisplayer, so it refers to the same object as the inherited displayer
	 * field.
	 */
	private TprofTreeDisplayer treeDisplayer;
	private static final String LABEL_WHEN_EMPTY = Messages
			.getString("TprofTreeView.label.when.empty"); //$NON-NLS-1$

	public static final String ID = "com.ibm.java.diagnostics.healthcenter.methodprofiling.views.TprofTreeView"; //$NON-NLS-1$

	@Override
	protected DataDisplayer instantiateDisplayer()
	{
		TprofTreeDisplayer tprofTreeDisplayer = new TprofTreeDisplayer();
		treeDisplayer = tprofTreeDisplayer;
		treeDisplayer.setTextWhenEmpty(LABEL_WHEN_EMPTY);
		return treeDisplayer;
	}

	@Override
	protected List<Data> updateDataList(Data dataSet)
	{
		// The argument is not used; the list is built from the view's own data set through
		// getRootData.
		List<Data> dataToDisplay = displayTprofTree();
		return dataToDisplay;
	}

	protected Data getRootData()
	{
		return dataSet.getData(JVMLabels.TPROF);
	}

	@Override
	public void updateDisplay()
	{
		super.updateDisplay();
	}

	private void setContentDescription(DataImpl tprofDataItem)
	{
		String description;
		// The item's label is used both as the format pattern and as its only argument.
		description = MessageFormat.format(tprofDataItem.getLabel(),
				tprofDataItem.getLabel());
		super.setContentDescription(description);
	}

	@Override
	public void createPartControl(Composite parent)
	{
		Composite myComposite = new Composite(parent, SWT.NONE);
		Layout layout = new GridLayout(1, true);
		myComposite.setLayout(layout);

		super.createPartControl(myComposite);

		// This cast relies on instantiateDisplayer having supplied the tree displayer that the
		// superclass stores in displayer.
		TreeDataDisplayer tprofTreeDisplayer = (TreeDataDisplayer) displayer;
		
		IWorkbenchPartSite site = getSite();
		if (site != null) {
			// Publishing the tree's selection provider lets other workbench parts observe what is
			// selected in the tree.
			site.setSelectionProvider(tprofTreeDisplayer.getSelectionProvider());
		}
		
		// Fills the tree once its controls exist.
		updateDisplay();
	}

	@Override
	public void dispose() {
		IWorkbenchPartSite site = getSite();
		if (site != null) {
			// Clears the provider so the site no longer refers to the disposed tree's provider.
			site.setSelectionProvider(null);
			super.dispose();		
		}
	}
	
	private List<Data> displayTprofTree()
	{
		List<Data> newDataToDisplay = new ArrayList<Data>();

		newDataToDisplay.clear();

		Data rootData = getRootData();

		if (rootData != null)
		{
			Data[] processIdData = rootData.getChildren();
			// This root-level entry holds the per-process figures and serves as the lookup parent
			// for the process level; the check below also keeps it from being treated as a
			// process.
			Data numberOfSamples = rootData.getData("NumberOfSamples"); //$NON-NLS-1$

			for (Data pid : processIdData)
			{
				String pidLabel = pid.getID();

				if (!"NumberOfSamples".equals(pidLabel)) //$NON-NLS-1$
				{
					Data tprofData = rootData.getData(pidLabel);

					if (tprofData instanceof DataImpl)
					{
						String pidSamplesLabel = "PID:" + pidLabel; //$NON-NLS-1$ 

						Data pidPercentageParent = updateLabel(
								numberOfSamples, pidSamplesLabel, pid, pidLabel);

						// A null result means the figures were missing, so the nodes below keep
						// their unlabelled IDs; the same rule stops descent at the thread and
						// module levels.
						if (pidPercentageParent != null)
						{
							Data[] tids = pid.getChildren();

							for (Data tid : tids)
							{
								String tidLabel = tid.getID();

								String tidSamplesLabel = "TID:" + tidLabel; //$NON-NLS-1$ 

								Data tidPercentageParent = updateLabel(
										pidPercentageParent, tidSamplesLabel,
										tid, tidLabel);

								if (tidPercentageParent != null)
								{

									Data[] moduleNames = tid.getChildren();

									for (Data moduleName : moduleNames)
									{
										String moduleNameLabel = moduleName
												.getID();
										String moduleNameSamplesLabel = "MODULE_NAME:" + moduleNameLabel; //$NON-NLS-1$

										if (moduleNameLabel != null)
										{
											Data moduleNamePercentageParent = updateLabel(
													tidPercentageParent,
													moduleNameSamplesLabel,
													moduleName, moduleNameLabel);

											if (moduleNamePercentageParent != null)
											{
												Data[] symbolNames = moduleName
														.getChildren();

												for (Data symbolName : symbolNames)
												{
													String symbolNameLabel = symbolName
															.getID();
													String symbolNameSamplesLabel = "SYMBOL_NAME: " + symbolNameLabel; //$NON-NLS-1$

													if (symbolNameLabel != null)
													{
														updateLabel(
																moduleNamePercentageParent,
																symbolNameSamplesLabel,
																symbolName,
																symbolNameLabel);
													}
												}
											}
										}
									}
								}
							}
						}

						// Each process overwrites the content description, so the last process
						// handled sets the text shown.
						DataImpl tprofDataItem = (DataImpl) tprofData;

						setContentDescription(tprofDataItem);
					}

					// The item is added whether or not it is a DataImpl; if it is not, it is added
					// without being relabelled.
					newDataToDisplay.add(tprofData);
				}
			}
			return newDataToDisplay;
		}

		return newDataToDisplay;
	}

	private Data updateLabel(Data parent, String samplesLabel,
			Data currentDataItem, String currentLabel)
	{
		// Keys join a prefix with the level label, for example "Percentage:" plus "TID:42".
		TwoDimensionalDataImpl percentageData = (TwoDimensionalDataImpl) parent
				.getData("Percentage:" + samplesLabel); //$NON-NLS-1$
		TwoDimensionalDataImpl numberOfSamplesData = (TwoDimensionalDataImpl) parent
				.getData("NumberOfSamples:" + samplesLabel); //$NON-NLS-1$

		// Without both sample count and percentage there is nothing to label.
		if (percentageData == null || numberOfSamplesData == null) {
			return null;			
		}
		
		// The cast truncates the summed total, so 3.0 becomes 3.
		int noSamples = (int) numberOfSamplesData.getTotalY();
		double percentage = percentageData.getTotalY();

		String ticks = " ticks/"; //$NON-NLS-1$

		// With exactly one sample the label reads "main (1 tick/2.5%)"; any other count gives
		// "main (7 ticks/17.5%)".
		if (noSamples == 1)
		{
			ticks = " tick/"; //$NON-NLS-1$
		}

		currentLabel = currentLabel + " (" + noSamples + ticks + percentage + "%)"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		((TwoDimensionalDataImpl) currentDataItem).setLabel(currentLabel);

		// The caller uses this parent to look up the figures for the current item's children.
		return percentageData.getParent();
	}

}

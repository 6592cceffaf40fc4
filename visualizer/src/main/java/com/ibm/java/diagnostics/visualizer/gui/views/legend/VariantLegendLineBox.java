/*
 * Draws one legend entry for a comparison variant: a push button that removes the variant, beside
 * a canvas showing a short line in the variant's colour and style, followed by its label. The
 * constructor builds both widgets and loads a delete icon, falling back to the text "X". It
 * registers this object as the paint listener and as the button's selection listener. Painting
 * goes through handleEvent, which asks Colours, via adjustGC, to style the line for the label.
 * Pressing the button asks the active editor to remove the variant with the same label.
 */
package com.ibm.java.diagnostics.visualizer.gui.views.legend;

import com.ibm.java.diagnostics.visualizer.colours.Colours;
import com.ibm.java.diagnostics.visualizer.data.DataSet;
import com.ibm.java.diagnostics.visualizer.gui.editors.GCAndMemoryVisualizerTabbedEditor;
import com.ibm.java.diagnostics.visualizer.gui.util.Messages;
import com.ibm.java.diagnostics.visualizer.impl.factory.LogFactory;
import com.ibm.java.diagnostics.visualizer.properties.OutputProperties;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Logger;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class VariantLegendLineBox extends Composite implements Listener, SelectionListener {
	private String label;
	private final DataSet dataSet;
	private final OutputProperties outputProperties;
	private Button removeButton;
	private static final Logger TRACE = LogFactory.getTrace(VariantLegendLineBox.class);
	/**
	 * The platform URL scheme points at the workbench's own delete icon; if it cannot be read, the
	 * button shows text instead.
	 */
	private static final String removeIconPath = "platform:/plugin/org.eclipse.ui/icons/full/obj16/delete_obj.png"; //$NON-NLS-1$

	private Canvas canvas;

	/**
	 * A VariantLegendLineBox is the legend entry of a single variant in a
	 * GCAndMemoryVisualizerTabbedEditor, with a button to remove that variant.
	 */
	public VariantLegendLineBox(String label, Composite parent, DataSet dataSet, OutputProperties outputProperties)  {
		super(parent, SWT.NONE);
		
		this.label = label;
		this.dataSet = dataSet;
		this.outputProperties = outputProperties;

		removeButton = new Button(this, SWT.PUSH);
		canvas = new Canvas(this, SWT.NONE);
		canvas.addListener(SWT.Paint, this);

		// Three columns with only two children keeps the button and canvas on one row, and the
		// canvas takes the spare width and height.
		GridLayout layout = new GridLayout(3, false);
		
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		canvas.setLayoutData(data);
		setLayout(layout);

		removeButton.addSelectionListener(this);
		removeButton.setToolTipText(Messages.getString("VariantLegendLineBox.remove.comparison.tooltip")); //$NON-NLS-1$
		// Give the button an accessible name matching its tooltip.
		removeButton.getAccessible().addAccessibleListener(new AccessibleAdapter() {			
			@Override
			public void getName(AccessibleEvent e) {
				e.result = Messages.getString("VariantLegendLineBox.remove.comparison.tooltip"); //$NON-NLS-1$
			}
		});

		Image icon = null;
		URL url;
		try {
			url = new URL(removeIconPath);
			ImageDescriptor imgDesc = ImageDescriptor.createFromURL(url);
			ImageData imgData = imgDesc.getImageData();
			// When no image data comes back, icon stays null and the text fallback below is used.
			if (imgData != null) {
				icon = new Image(PlatformUI.getWorkbench().getDisplay(), imgData);
			}
		} catch (MalformedURLException e1) {
			TRACE.warning(e1.toString());
		}

		if (icon != null) {
			removeButton.setImage(icon);
			// SWT images hold native resources that garbage collection does not free, so the icon
			// is disposed together with this composite.
			final Image iconToDispose = icon;
			addDisposeListener(new DisposeListener() {			
				@Override
				public void widgetDisposed(DisposeEvent e) {
					iconToDispose.dispose();
				}
			});
		} else {
			removeButton.setText("X"); //$NON-NLS-1$		
		}
		
		layout();
	}
	
	/**
	 * A fresh Colours is built for every paint and disposed straight away, while the GC keeps the
	 * colour and line style chosen for this label.
	 */
	protected void adjustGC(GC gc) {
		Colours colours = new Colours(getDisplay(), dataSet, outputProperties);
		colours.adjustLineColourAndStyle(gc, label, null);
		colours.dispose();
	}
	
	/**
	 * Draw a line in the variant's colour and style, followed by its label.
	 */
	@Override
	public void handleEvent(Event e) {
		GC gc = e.gc;

		// The foreground and line style are saved because adjustGC changes both on the event's GC;
		// they are restored after drawing.
		Color startingColour = gc.getForeground();
		
		int startingLineStyle = gc.getLineStyle();

		gc.setLineWidth(2);

		final int LEGEND_LINE_LENGTH = 20;
		final int LEGEND_PADDING = 5;
		int x1 = LEGEND_PADDING;
	
		adjustGC(gc); 
		
		// Uses this composite's height, e.g. height 30 gives y1 = 15, and the line then runs from
		// x 5 to x 25 with the label starting at x 25.
		int y1 = getBounds().height / 2;
		
		gc.drawLine(x1, y1, x1 + LEGEND_LINE_LENGTH, y1);

		// Center text on line.  Assumes no descenders.
		y1 -= (int)(0.5 * gc.textExtent(label).y);
		gc.drawText(label, x1 + LEGEND_LINE_LENGTH, y1);

		gc.setForeground(startingColour);
		gc.setLineStyle(startingLineStyle);
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent e) {		
	}

	/**
	 * False both hides and disables the remove button, so the entry cannot remove its variant.
	 */
	public void setVariantRemoveable (boolean removeable) {
		removeButton.setVisible(removeable);
		removeButton.setEnabled(removeable);
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// The active editor of the active workbench window must be a
		// GCAndMemoryVisualizerTabbedEditor or the cast fails; the variant is identified only by
		// this entry's label.
		if (e.getSource() == removeButton) {
			IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			IWorkbenchPage activePage = activeWorkbenchWindow.getActivePage();
			GCAndMemoryVisualizerTabbedEditor activeEditor = (GCAndMemoryVisualizerTabbedEditor)activePage.getActiveEditor();
			activeEditor.removeVariant(label);
		}
	}

	public Button getButton() {
		return removeButton;
	}

	@Override
	public void setToolTipText (String tip) {
		// The canvas covers most of the box, so it gets the same tip to show it when hovering over
		// the line or label.
		super.setToolTipText(tip);
		canvas.setToolTipText(tip);
	}

}

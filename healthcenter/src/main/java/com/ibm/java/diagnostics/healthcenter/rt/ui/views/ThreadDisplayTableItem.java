/*
 * Builds the controls for one thread row: it writes the thread's formatted name into column 0,
 * places a colour selector button over column 1 and a check box over column 2 with TableEditors,
 * and sets both from the ThreadData. The object listens to both controls. Toggling the check box
 * stores the thread's visibility, and picking a colour stores the RGB and notifies
 * RTViewController. The owner calls dispose before it removes or rebuilds the rows.
 */
package com.ibm.java.diagnostics.healthcenter.rt.ui.views;

import com.ibm.java.diagnostics.healthcenter.rt.Messages;
import com.ibm.java.diagnostics.healthcenter.rt.RTViewController;
import com.ibm.java.diagnostics.healthcenter.rt.data.ThreadData;

import org.eclipse.jface.preference.ColorSelector;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

public class ThreadDisplayTableItem implements SelectionListener,
		IPropertyChangeListener {

	/**
	 * threadData is assigned before createControl because createControl reads it.
	 */
	public ThreadDisplayTableItem(Table parent, TableItem ti, ThreadData threadData) {
		this.threadData = threadData;
		createControl(parent, ti);
	}

	private static final String selectTooltip = Messages
			.getString("thread.select.tooltip");
	private static final String colorTooltip = Messages
			.getString("thread.color.tooltip");
	private Button checkBox;
	private ColorSelector colorChooser;
	private ThreadData threadData;

	public void createControl(Table parent, TableItem ti) {

		ti.setText(0, threadData.getFormattedName());
		TableEditor editor = new TableEditor(parent);
		// The button takes column 1's current cell bounds moved 10 pixels right and narrowed by
		// 10; a cell at x=300, width 60 gives a button at x=310, width 50. The editor's minimum
		// size is then taken from the button.
		Rectangle rect = ti.getBounds(1);
		colorChooser = new ColorSelector(parent);
		// Set the initial value from the thread data
		colorChooser.setColorValue(threadData.getRGB());
		Button button = colorChooser.getButton();
		button.setToolTipText(colorTooltip);
		rect.x += 10;
		rect.width -= 10;
		button.setBounds(rect);
		editor.minimumWidth = button.getSize().x;
		editor.minimumHeight = button.getSize().y;
		editor.horizontalAlignment = SWT.FILL;
		editor.setEditor(button, ti, 1);

		editor = new TableEditor(parent);

		checkBox = new Button(parent, SWT.CHECK);
		checkBox.setText("Selected");
		// Packing sizes the check box to its label, so the editor width below fits the text.
		checkBox.pack();
		checkBox.setToolTipText(selectTooltip);
		editor.minimumWidth = checkBox.getSize().x;
		editor.horizontalAlignment = SWT.LEFT;
		editor.setEditor(checkBox, ti, 2);

		checkBox.setSelection(threadData.isVisible());

		colorChooser.addListener(this);
		checkBox.addSelectionListener(this);
		
	}

	/**
	 * Disposes the two controls this row placed in the table.
	 */
	public void dispose() {
		checkBox.dispose();
		colorChooser.getButton().dispose();
	}

	public void widgetDefaultSelected(SelectionEvent e) {
	}

	/**
	 * Stores the visibility in ThreadData and relabels the box to match. Unlike a colour change,
	 * it does not notify the controller.
	 */
	public void widgetSelected(SelectionEvent e) {
		threadData.setVisible(checkBox.getSelection());
		checkBox.setText(checkBox.getSelection() ? "Selected" : "Ommited");
	}

	/**
	 * The new colour is read from the selector rather than from the event. viewChanged then passes
	 * the change on to the controller.
	 */
	public void propertyChange(PropertyChangeEvent event) {
		threadData.setRGB(colorChooser.getColorValue());
		RTViewController.getInstance().viewChanged();
	}

}

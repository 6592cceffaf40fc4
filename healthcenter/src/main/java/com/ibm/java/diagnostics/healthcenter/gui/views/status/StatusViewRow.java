/*
 * Builds and updates one row of a status view: a subsystem hyperlink with an icon, a status icon
 * hyperlink and, optionally, a read-only text showing the status value. The constructor creates
 * these widgets inside the caller's parent composite. setData fills them from a SubsystemData and
 * links both hyperlinks to the subsystem's perspective ID when it has one. Clicking an enabled
 * link reaches linkActivated, which switches the workbench to that perspective and keeps keyboard
 * focus where it was. Icon descriptors are loaded lazily from plugin URLs and cached in static
 * fields shared by every row, and dispose releases the widgets, images and scaled font, after
 * which setData does nothing.
 */
package com.ibm.java.diagnostics.healthcenter.gui.views.status;

import com.ibm.java.diagnostics.common.datamodel.data.Status;
import com.ibm.java.diagnostics.common.datamodel.data.SubsystemData;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.accessibility.AccessibleListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveRegistry;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.HyperlinkGroup;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.forms.widgets.ImageHyperlink;

class StatusViewRow implements IHyperlinkListener {

	private static final String EMPTY_STRING = "";
	/**
	 * Foreground for the status text of subsystems without a perspective; it is read from the
	 * workbench display when the row is built, so a row can only be created once the workbench
	 * exists.
	 */
	private Color unavailableColor = PlatformUI.getWorkbench().getDisplay().getSystemColor(15);
	
	/**
	* Collect all of the eclipse icons that are used by this view
	*/
	private String ECLIPSE_PROBLEM_GIF = "platform:/plugin/org.eclipse.ui/icons/full/obj16/error_tsk.png";
	/**
	 * Static cache shared by all rows, filled by getIcon(Status) the first time that status is
	 * shown; it stays null if loading the icon failed, so a later call tries again.
	 */
	private static ImageDescriptor ECLIPSE_PROBLEM_GIF_IMAGE = null;
	private String ECLIPSE_WARN_GIF = "platform:/plugin/org.eclipse.ui/icons/full/obj16/warn_tsk.png";
	private static ImageDescriptor ECLIPSE_WARN_GIF_IMAGE = null;
	private String ECLIPSE_GOOD_GIF = "platform:/plugin/com.ibm.java.diagnostics.healthcenter.gui/icons/checkedout.gif";
	private static ImageDescriptor ECLIPSE_GOOD_GIF_IMAGE = null;
	private String ECLIPSE_INFO_GIF = "platform:/plugin/com.ibm.java.diagnostics.healthcenter.gui/icons/info_obj.gif";
	private static ImageDescriptor ECLIPSE_INFO_GIF_IMAGE = null;
	private String ECLIPSE_QUESTION_GIF = "platform:/plugin/com.ibm.java.diagnostics.healthcenter.gui/icons/etool16/help.gif";
	private static ImageDescriptor ECLIPSE_QUESTION_GIF_IMAGE = null;
	
	// Enlarges the subsystem link font when the status text is shown
	private static final double FONT_SCALING_FACTOR = 1.33;
	
	// Subsystem icons come from this bundle's icons folder.
	private String ICON_CLASSES = "platform:/plugin/com.ibm.java.diagnostics.healthcenter.gui/icons/class_obj.gif";
	/**
	 * Static cache shared by all rows, filled by getIcon(SubsystemData) on first use of that
	 * subsystem, and retried while it is still null.
	 */
	private static ImageDescriptor ICON_CLASSES_IMAGE = null;
	private String ICON_GARBAGE_COLLECTION = "platform:/plugin/com.ibm.java.diagnostics.healthcenter.gui/icons/full_trash.gif";
	private static ImageDescriptor ICON_GARBAGE_COLLECTION_IMAGE = null;
	private String ICON_PROFILING = "platform:/plugin/com.ibm.java.diagnostics.healthcenter.gui/icons/threadglobal.gif";
	private static ImageDescriptor ICON_PROFILING_IMAGE = null;
	private String ICON_LOCKING = "platform:/plugin/com.ibm.java.diagnostics.healthcenter.gui/icons/deadlock_view.gif";
	private static ImageDescriptor ICON_LOCKING_IMAGE = null;
	private String ICON_ENVIRONMENT = "platform:/plugin/com.ibm.java.diagnostics.healthcenter.gui/icons/tab_env.gif";
	private static ImageDescriptor ICON_ENVIRONMENT_IMAGE = null;
	private String ICON_IO = "platform:/plugin/com.ibm.java.diagnostics.healthcenter.gui/icons/hdd_obj.gif";
	private static ImageDescriptor ICON_IO_IMAGE = null;
	private String ICON_NETWORK = "platform:/plugin/com.ibm.java.diagnostics.healthcenter.gui/icons/network.gif";
	private static ImageDescriptor ICON_NETWORK_IMAGE = null;
	private String ICON_THREADS = "platform:/plugin/com.ibm.java.diagnostics.healthcenter.gui/icons/threads.gif";
	private static ImageDescriptor ICON_THREADS_IMAGE = null;
	private String ICON_JIT = "platform:/plugin/com.ibm.java.diagnostics.healthcenter.gui/icons/compile.gif";
	private static ImageDescriptor ICON_JIT_IMAGE = null;
	private String ICON_MEMORY = "platform:/plugin/com.ibm.java.diagnostics.healthcenter.gui/icons/memory_obj.gif";
	private static ImageDescriptor ICON_MEMORY_IMAGE = null;
	private String ICON_METHOD_TRACE = "platform:/plugin/com.ibm.java.diagnostics.healthcenter.gui/icons/methods_obj.gif";
	private static ImageDescriptor ICON_METHOD_TRACE_IMAGE = null;
	private String ICON_RT = "platform:/plugin/com.ibm.java.diagnostics.healthcenter.gui/icons/realtime.gif";
	private static ImageDescriptor ICON_RT_IMAGE = null;
	private String ICON_CPU = "platform:/plugin/com.ibm.java.diagnostics.healthcenter.gui/icons/cpu_obj.gif";
	private static ImageDescriptor ICON_CPU_IMAGE = null;
	private String ICON_EVENTS = "platform:/plugin/com.ibm.java.diagnostics.healthcenter.gui/icons/event.gif";
	private static ImageDescriptor ICON_EVENTS_IMAGE = null;

	/**
	 * The toolkit's hyperlink group, to which both links of this row are added.
	 */
	private final HyperlinkGroup hyperlinkGroup;
	private ImageHyperlink subsystemLink = null;
	private ImageHyperlink statusIcon = null;
	private Text statusText = null;
	/**
	 * Fixed at construction; it decides whether statusText exists, whether the subsystem font is
	 * enlarged and which tooltip the status icon gets.
	 */
	private boolean showStatusText;
	private boolean disposed;
	/**
	 * Supplies the subsystem link's image from the descriptor chosen in setData.
	 */
	private ImageBinding subsystemImageBinding;
	/**
	 * Fonts created by this row, kept here so dispose() can release them.
	 */
	private List<Font> fontsList = new ArrayList<Font>();
	/**
	 * The listener currently attached to statusIcon, kept so setData can remove it before adding a
	 * replacement.
	 */
	private AccessibleListener accessibilityListener;
	/**
	 * Parent composite; its children are searched for the focused control in switchToPerspective.
	 */
	private Composite form;

	/**
	 * Create a StatusViewRow.
	 * 
	 * @param toolkit
	 * @param parent
	 * @param data
	 * @param showStatusText whether or not to show the text (+status)
	 */
	public StatusViewRow(FormToolkit toolkit, Composite parent, SubsystemData data, boolean showStatusText) {
		this.form = parent;
		subsystemImageBinding = new ImageBinding();
		this.showStatusText = showStatusText;
		subsystemLink = toolkit.createImageHyperlink(parent, 16777216);
		subsystemLink.setUnderlined(false);
		statusIcon = toolkit.createImageHyperlink(parent, 16777216);
		hyperlinkGroup = toolkit.getHyperlinkGroup();
		hyperlinkGroup.add(subsystemLink);
		hyperlinkGroup.add(statusIcon);

		// Both links stay disabled and not underlined until setData supplies a perspective ID;
		// this row listens to both, so either one can trigger a perspective switch.
		disableHyperlink(subsystemLink);
		disableHyperlink(statusIcon);
		subsystemLink.addHyperlinkListener(this);
		statusIcon.addHyperlinkListener(this);

		if (showStatusText) {
			statusText = toolkit.createText(parent, EMPTY_STRING, 74);
			Font font = subsystemLink.getFont();
			FontData[] datas = font.getFontData();
			for (FontData data2 : datas) {
		         // Each height is scaled and then truncated, e.g. 9 * 1.33 = 11.97 becomes 11.
		         int newHeight = (int) (data2.getHeight() * FONT_SCALING_FACTOR);
		         data2.setHeight(newHeight);
		      }

			// SWT fonts created by code must be disposed by that code, so the new font goes into
			// fontsList for dispose().
			Font newFont = new Font(font.getDevice(), datas);
			fontsList.add(newFont);
			subsystemLink.setFont(newFont);
		}

		// Position
		if (showStatusText) {
			subsystemLink.setLayoutData(new GridData(1024));
			statusIcon.setLayoutData(new GridData(1024));
			GridData gd = new GridData(1792);
			statusText.setLayoutData(gd);
		} else {
			subsystemLink.setLayoutData(new GridData(1024));
			statusIcon.setLayoutData(new GridData(1024));
		}
		
		this.disposed = false;
		// With null data the row keeps its empty, disabled widgets until setData is called.
		if (data != null) {
			setData(data);
		}
	}

	public void setData(SubsystemData data) {
		// After dispose() the widget fields are null, so updates are dropped instead of touching
		// them.
		if (disposed) {
			return;
		}
		
		final String subsystemString = data.getLabel();
		String perspectiveID = data.getPerspectiveID();
		if(perspectiveID != null) {
			subsystemLink.setHref(perspectiveID);
			statusIcon.setHref(perspectiveID);
			enableHyperlink(subsystemLink);
			enableHyperlink(statusIcon);
		} else {
			// Without a perspective the subsystem link is disabled, but the status icon stays
			// enabled with a null href, which linkActivated ignores, so clicking it does nothing.
			subsystemLink.setHref(null);
			statusIcon.setHref(null);
			disableHyperlink(subsystemLink);
			enableHyperlink(statusIcon);
		}
		final Status status = data.getStatus();
		final String statusString = data.getValue();
		
		// Uses the same lock as dispose(), so an update cannot interleave with widgets being
		// released.
		synchronized (this) {
			Image subsystemImage = subsystemImageBinding.getImage(getIcon(data));
			subsystemLink.setImage(subsystemImage);
			subsystemLink.setText(subsystemString);
			// A new Image is created on every call, and the previous one is disposed before being
			// replaced, so each row holds only one live status image.
			Image statusImage = getIcon(status).createImage();
			if (statusIcon.getImage() != null) {
				statusIcon.getImage().dispose();
			}
			statusIcon.setImage(statusImage);
			// Only one accessible listener is kept on the icon: the old one is removed before a
			// listener bound to the new status is added, so the accessible name is always the
			// current status label.
			if (accessibilityListener != null) {
				statusIcon.getAccessible().removeAccessibleListener(accessibilityListener);
			}
			accessibilityListener = new AccessibleAdapter() {
				public void getName(AccessibleEvent e) {
					e.result = status.getLabel();
				}
			};
			statusIcon.getAccessible().addAccessibleListener(accessibilityListener);
			String statusExplanation = status.getHelp();
			// When the text widget is shown, the icon tooltip explains the status and the text
			// shows the value; without it, the value moves into the icon tooltip.
			if (showStatusText) {
				statusIcon.setToolTipText(statusExplanation);
			} else {
				statusIcon.setToolTipText(statusString);
			}
			if (showStatusText) {
				// The text uses a display system colour when the subsystem has a perspective and
				// unavailableColor otherwise.
				if (data.getPerspectiveID() != null) {
					statusText.setForeground(statusText.getDisplay().getSystemColor(24));
				} else {
					statusText.setForeground(unavailableColor);
				}
				
				statusText.setText(statusString);
				statusText.setToolTipText(statusExplanation);
			}
		}
	}
	
	/**
	 * Turns a plugin URL string into a descriptor. It returns null for a null string or when any
	 * Throwable is raised while building it, so callers must accept a null icon.
	 */
	private ImageDescriptor constructIcon(String icon) {
		ImageDescriptor descriptor = null;
		try {
			if (icon != null) {
				URL url = new URL(icon);
				descriptor = ImageDescriptor.createFromURL(url);
			}
		} catch (Throwable e) {
			// The plugin providing the icon may not be installed; any problem is ignored.
		}
		
		return descriptor;
	}
	
	/**
	 * Compares the subsystem ID with the JVMLabels constants case-insensitively, in order, and
	 * returns the cached descriptor of the first match, or null when the ID matches none.
	 */
	private ImageDescriptor getIcon(SubsystemData data) {
		// Based on the subsystem ID return the correct icon
		if (data.getID().equalsIgnoreCase(JVMLabels.CLASSES)) {
			if (ICON_CLASSES_IMAGE == null) {
				ICON_CLASSES_IMAGE = constructIcon(ICON_CLASSES);
			}
			return ICON_CLASSES_IMAGE;
		} else if (data.getID().equalsIgnoreCase(JVMLabels.GARBAGE_COLLECTION)) {
			if (ICON_GARBAGE_COLLECTION_IMAGE == null) {
				ICON_GARBAGE_COLLECTION_IMAGE = constructIcon(ICON_GARBAGE_COLLECTION);
			}
			return ICON_GARBAGE_COLLECTION_IMAGE;
		} else if (data.getID().equalsIgnoreCase(JVMLabels.PROFILING)) {
			if (ICON_PROFILING_IMAGE == null) {
				ICON_PROFILING_IMAGE = constructIcon(ICON_PROFILING);
			}
			return ICON_PROFILING_IMAGE;
		} else if (data.getID().equalsIgnoreCase(JVMLabels.LOCKING)) {
			if (ICON_LOCKING_IMAGE == null) {
				ICON_LOCKING_IMAGE = constructIcon(ICON_LOCKING);
			}
			return ICON_LOCKING_IMAGE;
		} else if (data.getID().equalsIgnoreCase(JVMLabels.ENVIRONMENT)) {
			if (ICON_ENVIRONMENT_IMAGE == null) {
				ICON_ENVIRONMENT_IMAGE = constructIcon(ICON_ENVIRONMENT);
			}
			return ICON_ENVIRONMENT_IMAGE;
		} else if (data.getID().equalsIgnoreCase(JVMLabels.MEMORY)) {
			if (ICON_MEMORY_IMAGE == null) {
				ICON_MEMORY_IMAGE = constructIcon(ICON_MEMORY);
			}
			return ICON_MEMORY_IMAGE;
		} else if (data.getID().equalsIgnoreCase(JVMLabels.IO)) {
			if (ICON_IO_IMAGE == null) {
				ICON_IO_IMAGE = constructIcon(ICON_IO);
			}
			return ICON_IO_IMAGE;
		} else if (data.getID().equalsIgnoreCase(JVMLabels.NETWORK)) {
			if (ICON_NETWORK_IMAGE == null) {
				ICON_NETWORK_IMAGE = constructIcon(ICON_NETWORK);
			}
			return ICON_NETWORK_IMAGE;
		} else if (data.getID().equalsIgnoreCase(JVMLabels.THREADS)) {
			if (ICON_THREADS_IMAGE == null) {
				ICON_THREADS_IMAGE = constructIcon(ICON_THREADS);
			}
			return ICON_THREADS_IMAGE;
		} else if (data.getID().equalsIgnoreCase(JVMLabels.JIT)) {
			if (ICON_JIT_IMAGE == null) {
				ICON_JIT_IMAGE = constructIcon(ICON_JIT);
			}
			return ICON_JIT_IMAGE;
		} else if (data.getID().equalsIgnoreCase(JVMLabels.METHODTRACE)) {
			if (ICON_METHOD_TRACE_IMAGE == null) {
				ICON_METHOD_TRACE_IMAGE = constructIcon(ICON_METHOD_TRACE);
			}
			return ICON_METHOD_TRACE_IMAGE;
		} else if (data.getID().equalsIgnoreCase(JVMLabels.REALTIME)) {
			if (ICON_RT_IMAGE == null) {
				ICON_RT_IMAGE = constructIcon(ICON_RT);
			}
			return ICON_RT_IMAGE;
		} else if (data.getID().equalsIgnoreCase(JVMLabels.CPU)) {
			if (ICON_CPU_IMAGE == null) {
				ICON_CPU_IMAGE = constructIcon(ICON_CPU);
			}
			return ICON_CPU_IMAGE;
		} else if (data.getID().equalsIgnoreCase(JVMLabels.EVENTS)) {
			if (ICON_EVENTS_IMAGE == null) {
				ICON_EVENTS_IMAGE = constructIcon(ICON_EVENTS);
			}
			return ICON_EVENTS_IMAGE;
		}
		return null;
	}

	/**
	 * Switch to the perspective with the given id
	 * 
	 * @param perspectiveId
	 */
	private void switchToPerspective(String perspectiveId) {
		// Get the focus control
		Control selectedControl = null;
		// The focused control is remembered before the switch and given focus again afterwards;
		// only direct children of the parent composite are checked.
		for (Control control : form.getChildren()) {
			if (control.isFocusControl()) {
				selectedControl = control;
				break;
			}
		}

		IWorkbench workbench = PlatformUI.getWorkbench();
		if (workbench == null) {
			// workbench isn't created yet ... return
			return;
		}
		IPerspectiveRegistry perspectiveRegistry = workbench.getPerspectiveRegistry();
		IPerspectiveDescriptor perspective = perspectiveRegistry.findPerspectiveWithId(perspectiveId);
		
		// The perspective is set on the active page of the active workbench window.
		workbench.getActiveWorkbenchWindow().getActivePage().setPerspective(perspective);
		if (selectedControl != null) {
			selectedControl.setFocus();
		}
	}

	/**
	 * Dispose of the various widget items used by this class
	 */
	public void dispose() {
		synchronized (this) {
			// disposed is set first, under the row lock, so a concurrent or later setData returns
			// early instead of using the fields nulled below.
			disposed = true;
			if (subsystemLink != null) {
				// Each link's current image is disposed before the link itself, and the field is
				// then nulled.
				Image image = subsystemLink.getImage();
				if (image != null) {
					image.dispose();
				}
				subsystemLink.dispose();
				subsystemLink = null;
			}
			if (statusIcon != null) {
				Image image = statusIcon.getImage();
				if (image != null) {
					image.dispose();
				}
				statusIcon.dispose();
				statusIcon = null;
			}
			if (statusText != null) {
				statusText.dispose();
				statusText = null;
			}
			
			// Releases the scaled font created in the constructor; the list is empty when the
			// status text was never shown.
			for (Font font : fontsList) {
				font.dispose();
			}
		}
	}

	@Override
	public void linkActivated(HyperlinkEvent e) {
		// The href is the perspective ID stored by setData; a null href, as on a status icon
		// without a perspective, leads to no switch.
		String perspectiveId = (String) e.getHref();
		if (perspectiveId != null) {
			switchToPerspective(perspectiveId);
		}
	}

	@Override
	public void linkEntered(HyperlinkEvent e) {
		// do nothing
	}

	@Override
	public void linkExited(HyperlinkEvent e) {
		// do nothing
	}

	/**
	 * Enabled state and underline change together, so only clickable links appear underlined.
	 */
	private static void disableHyperlink(Hyperlink hl) {
		hl.setEnabled(false);
		hl.setUnderlined(false);
	}

	private static void enableHyperlink(Hyperlink hl) {
		hl.setEnabled(true);
		hl.setUnderlined(true);
	}
	
	/**
	 * Maps each of five statuses to its lazily cached descriptor and returns null for any other
	 * value; setData creates an Image from the result.
	 */
	public ImageDescriptor getIcon(Status status) {
		if (status.equals(Status.HEALTHY)) {
			if (ECLIPSE_GOOD_GIF_IMAGE == null) {
				ECLIPSE_GOOD_GIF_IMAGE = constructIcon(ECLIPSE_GOOD_GIF);
			}
			return ECLIPSE_GOOD_GIF_IMAGE;
		} else if (status.equals(Status.INFORMATION)) {
			if (ECLIPSE_INFO_GIF_IMAGE == null) {
				ECLIPSE_INFO_GIF_IMAGE = constructIcon(ECLIPSE_INFO_GIF);
			}
			return ECLIPSE_INFO_GIF_IMAGE;
		} else if (status.equals(Status.PROBLEM)) {
			if (ECLIPSE_PROBLEM_GIF_IMAGE == null) {
				ECLIPSE_PROBLEM_GIF_IMAGE = constructIcon(ECLIPSE_PROBLEM_GIF);
			}
			return ECLIPSE_PROBLEM_GIF_IMAGE;
		} else if (status.equals(Status.UNKNOWN)) {
			if (ECLIPSE_QUESTION_GIF_IMAGE == null) {
				ECLIPSE_QUESTION_GIF_IMAGE = constructIcon(ECLIPSE_QUESTION_GIF);
			}
			return ECLIPSE_QUESTION_GIF_IMAGE;
		} else if (status.equals(Status.WARNING)) {
			if (ECLIPSE_WARN_GIF_IMAGE == null) {
				ECLIPSE_WARN_GIF_IMAGE = constructIcon(ECLIPSE_WARN_GIF);
			}
			return ECLIPSE_WARN_GIF_IMAGE;
		}
		
		return null;
	}

}

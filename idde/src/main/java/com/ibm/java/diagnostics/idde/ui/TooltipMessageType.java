/*
 * Shows tip dialogs that the user can turn off, keeping that choice in the plugin preference store
 * under a key built from a fixed prefix and the constant's name. Each open method first checks
 * isSuppressed, then queues the dialog on the UI thread. The nested dialog writes NEVER under that
 * key when it closes with the toggle checked, and reset turns NEVER back into PROMPT. The store is
 * fetched once, when the enum class loads, so Activator.getDefault() must return the plugin before
 * the enum is first used.
 */
package com.ibm.java.diagnostics.idde.ui;

import com.ibm.java.diagnostics.idde.Activator;
import com.ibm.java.diagnostics.idde.PluginUtils;
import com.ibm.java.diagnostics.idde.messages.MessageTypeTooltips;

import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public enum TooltipMessageType {

	INVLOG_STARTUP(MessageTypeTooltips.TIPS_INVLOG_DESCRIPTION.getMessage());

	private static final IPreferenceStore prefstore;

	static {
		prefstore = Activator.getDefault().getPreferenceStore();
	}

	private static final String ID_BASE = "TooltipMessage-"; //$NON-NLS-1$

	private final String id;
	private final String description;

	private TooltipMessageType(String description) {
		// The key is the prefix plus the constant name, e.g. "TooltipMessage-INVLOG_STARTUP" for
		// INVLOG_STARTUP.
		this.id = new StringBuilder(ID_BASE).append(this.name()).toString();
		this.description = description;
	}

	public String getID() {
		return this.id;
	}

	public String getDescription() {
		return this.description;
	}

	public IPreferenceStore getStore() {
		return prefstore;
	}

	/**
	 * Only a stored NEVER suppresses the dialog; a missing key or any other value lets it show.
	 */
	public boolean isSuppressed() {
		if (prefstore.contains(this.id)
				&& prefstore.getString(this.id).equals(
						MessageDialogWithToggle.NEVER)) {
			return true;
		}
		return false;
	}

	/**
	 * Only a NEVER value is changed; an absent key stays absent, and the dialog shows either way.
	 */
	public void reset() {
		if (prefstore.contains(this.id)
				&& prefstore.getString(this.id).equals(
						MessageDialogWithToggle.NEVER)) {
			prefstore.setValue(this.id, MessageDialogWithToggle.PROMPT);
			return;
		}
		return;
	}

	public void open(final String message, final int defaultIndex) {
		if (!isSuppressed()) {
			// Suppression is checked when open is called, not when the queued runnable runs, so
			// callers on any thread can open the dialog.
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					MessageDialogWithToggle dialog = new TooltipMessageDialog(
							PluginUtils.getShell(), message, defaultIndex,
							false, TooltipMessageType.this);
					dialog.setPrefStore(prefstore);
					dialog.setPrefKey(id);
					dialog.open();
				}
			});
		}
	}

	public void open(final MessageTypeTooltips[] tips, final int defaultIndex) {
		if (!isSuppressed()) {
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					StringBuilder message = new StringBuilder();
					// A newline follows each tip, so the text ends with one; an empty array gives
					// an empty message.
					for (MessageTypeTooltips m : tips) {
						message.append(m.getMessage());
						message.append('\n');
					}

					MessageDialogWithToggle dialog = new TooltipMessageDialog(
							PluginUtils.getShell(), message.toString(),
							defaultIndex, false, TooltipMessageType.this);
					dialog.setPrefStore(prefstore);
					dialog.setPrefKey(id);
					dialog.open();
				}
			});
		}
	}

	private static class TooltipMessageDialog extends MessageDialogWithToggle {

		private static final int DEFAULT_DIALOG_IMAGE_TYPE = 2;

		private static final Image DEFAULT_DIALOG_TITLE_IMAGE = Activator.getImage("icons/ui_repository/icon_tip.gif");
		private static final Image DIALOG_INFO_IMAGE = Activator.getImage("icons/ui_repository/icon_tip_48.gif");

		/**
		 * One label gives the dialog a single button, at index 0.
		 */
		private static final String[] BUTTON_LABELS = {MessageTypeTooltips.TIPS_BUTTON_CLOSE.getMessage()};

		public TooltipMessageDialog(Shell parentShell, String message,
				int defaultIndex, boolean toggleState, TooltipMessageType msgtype) {
			super(parentShell, MessageTypeTooltips.TIPS_DEFAULT_TITLE.getMessage(),
					DEFAULT_DIALOG_TITLE_IMAGE, message,
					DEFAULT_DIALOG_IMAGE_TYPE, BUTTON_LABELS, defaultIndex,
					MessageTypeTooltips.TIPS_DEFAULT_TOGGLE.getMessage(),
					toggleState);
		}

		public Image getInfoImage() {
			return DIALOG_INFO_IMAGE;
		}

		@Override
		protected void buttonPressed(int buttonId) {
			super.buttonPressed(buttonId);
			// A checked toggle on any button press stores NEVER under the key set by open, so
			// later isSuppressed calls return true.
			if (getToggleState()) {
				getPrefStore().setValue(getPrefKey(),
						MessageDialogWithToggle.NEVER);
			}
		}
	}
}

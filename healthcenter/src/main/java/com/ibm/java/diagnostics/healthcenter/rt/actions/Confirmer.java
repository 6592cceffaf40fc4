package com.ibm.java.diagnostics.healthcenter.rt.actions;

import com.ibm.java.diagnostics.healthcenter.rt.RTLabels;

import org.eclipse.jface.dialogs.MessageDialog;

/**Interface for displaying confirm request dialogs*/
public class Confirmer
{
    /**
     * Presents a confirmation dialog
     * 
     * @param title - The title of the confirmation dialog box
     * 
     * @param message - The message displayed in the confirmation dialog box
     * 
     * @return true if user confirmed, false otherwise 
     */
    public boolean confirm(String title, String message)
    {
        // Button order sets the return value of open(): index 0 is yes, index 1 is no.
        String[] buttons = new String[]{RTLabels.LABEL_CONFIRMER_YES, RTLabels.LABEL_CONFIRMER_NO};
        // The last argument makes the no button (index 1) the default, so pressing Enter declines.
        MessageDialog confirmDialog = new MessageDialog(null, title, null,
                message, MessageDialog.QUESTION, buttons, 1);
        int index = confirmDialog.open();
        // Any result other than the first button, including closing the window, counts as no.
        if (index == 0) return true;
        else return false;

    }

}

package com.ibm.java.diagnostics.visualizer.gui.views.templates;

import com.ibm.java.diagnostics.visualizer.impl.templates.TemplateList;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class TemplateContentProvider implements IStructuredContentProvider {

    private TemplateList contents;

    public TemplateContentProvider() {
    }

    public void dispose() {
    }

    /**
     * Returns the templates of the current input, or an empty array if the input is not the current template list.
     */
    public Object[] getElements(Object input) {
        // The identity check means only the list last passed to inputChanged yields elements; any
        // other input, including null, gives an empty array.
        if (contents != null && contents == input) {
            return contents.getTemplates();
        }
        return new Object[0];
    }

    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        // Any input that is not a TemplateList, including null, clears the stored list so
        // getElements returns nothing.
        if (newInput instanceof TemplateList) {
            contents = (TemplateList) newInput;
        } else {
            contents = null;
        }
    }

}

/*
 * Supplies the text and icons a JFace tree viewer shows for its nodes. Text is the label of a Data
 * or StructuredTree element, or toString for anything else. Icons come from getIcon, which returns
 * none here and which subclasses can override. Each distinct descriptor becomes an Image once, is
 * cached, and is freed when dispose runs. The displayer clears and refills dataList in step with
 * its tree content each time it rebuilds the tree.
 */
package com.ibm.java.diagnostics.healthcenter.displayer.structured;

import com.ibm.java.diagnostics.common.datamodel.data.Data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;

public class TreeDataLabelProvider implements ILabelProvider {

    /**
     * Images hold native resources, so one Image is reused per descriptor rather than created on
     * every getImage call; this map owns them until dispose.
     */
    private Map<ImageDescriptor, Image> cachedImages = new HashMap<ImageDescriptor, Image>();

    /**
     * Stays null until the first addData, which is why removeAllData checks for null.
     */
    protected List<Data> dataList;

    public ImageDescriptor getIcon(Data element) {
        // default
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.viewers.ILabelProvider#getImage(java.lang.Object)
     */
    @Override
    public Image getImage(Object element) {

        // Elements that are not Data, such as a StructuredTree root, get no image.
        ImageDescriptor imageDescriptor = null;
        if (element instanceof Data) {
            imageDescriptor = getIcon((Data) element);
        }

        Image image = null;
        if (imageDescriptor != null) {
            // The lookup uses the descriptor's equals and hashCode, so two nodes whose getIcon
            // returns equal descriptors share one Image: the first call creates it and the second
            // finds it here.
            image = cachedImages.get(imageDescriptor);
            if (image == null) {
                image = imageDescriptor.createImage();
                cachedImages.put(imageDescriptor, image);
            }
        }
        return image;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.viewers.ILabelProvider#getText(java.lang.Object)
     */
    @Override
    public String getText(Object element) {

        if (element instanceof Data) {
            return ((Data) element).getLabel();
        }
        else if (element instanceof StructuredTree) {
            return ((StructuredTree) element).getLabel();
        }
        return element.toString();
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.viewers.ILabelProvider#addListener(org.eclipse.jface.viewers.ILabelProviderListener)
     */
    @Override
    public void addListener(ILabelProviderListener listener) {

    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.viewers.ILabelProvider#dispose()
     */
    @Override
    public void dispose() {

        Iterator<Image> it = cachedImages.values().iterator();
        while (it.hasNext()) {
            it.next().dispose();
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.viewers.ILabelProvider#isLabelProperty(java.lang.Object, java.lang.String)
     */
    @Override
    public boolean isLabelProperty(Object element, String property) {
        // With false, a property change never relabels a node by itself; labels change only when
        // the viewer is refreshed or updated.
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.viewers.ILabelProvider#removeListener(org.eclipse.jface.viewers.ILabelProviderListener)
     */
    @Override
    public void removeListener(ILabelProviderListener listener) {

    }

    public void removeAllData() {
        if (dataList != null) {
            dataList.clear();
        }
    }

    public void addData(Data data) {
        if (dataList == null) {
            dataList = new ArrayList<Data>();
        }
        dataList.add(data);
    }
}

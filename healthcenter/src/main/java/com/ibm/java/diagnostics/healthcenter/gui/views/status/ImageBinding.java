package com.ibm.java.diagnostics.healthcenter.gui.views.status;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

/**
 *
 *         A per-logical-section instance that manages the image used for that
 *         particular area and takes care of disposing them.
 */
public class ImageBinding {

    private ImageDescriptor imageDescriptor;
    private Image image;

    /**
     * Returns an image from the image descriptor
     * @param id
     * @return the image
     *
     */
    public Image getImage(ImageDescriptor id) {

        if (id != null) {
            // The same descriptor returns the cached image, so repeated calls do not create and
            // leak new images.
            if (id.equals(imageDescriptor)) {
                return image;
            }

            // The old image is disposed before it is replaced, because SWT images hold native
            // resources.
            disposeImage();

            this.imageDescriptor = id;
            image = id.createImage();
        } else {
            // A null descriptor disposes the image and returns null, but the old descriptor is
            // kept.
            disposeImage();
        }

        return image;
    }

    /**
     * Dispose the image
     */
    public void dispose() {
        imageDescriptor = null;
        disposeImage();
    }

    private void disposeImage() {
        if (image != null) {
            image.dispose();
            image = null;
        }
    }
}

/*
 * Shows each template in a list by its display name and picks its icon. An icon comes from the
 * template's icon URL where one is given and loads, and otherwise falls back to a bundled default
 * image. A single default image is built by the first instance and shared by every later one
 * through a static field. Images loaded from URLs are cached per instance, keyed by the URL
 * string, and are released in dispose.
 */
package com.ibm.java.diagnostics.visualizer.gui.views.templates;

import com.ibm.java.diagnostics.visualizer.impl.factory.LogFactory;
import com.ibm.java.diagnostics.visualizer.impl.templates.Template;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.ui.PlatformUI;

public class TemplateLabelProvider extends LabelProvider {
    private static final Logger TRACE = LogFactory.getTrace(TemplateLabelProvider.class);
    private static final String ICONS_TEMPLATE_GIF = "/icons/template.gif";//$NON-NLS-1$
    /**
     * Static, so only the first construction reads the resource; later providers reuse the same
     * Image.
     */
    private static Image image = null;

    /**
     * Maps an icon URL string to the Image built from it, so each URL is loaded at most once per
     * provider.
     */
    private final Map<String, Image> icons = new HashMap<String, Image>();

    public TemplateLabelProvider() {
        super();
        if (image == null) {
            final String imageKey = ICONS_TEMPLATE_GIF;

            InputStream stream = getClass().getResourceAsStream(imageKey);
            ImageData data = new ImageData(stream);
            image = new Image(PlatformUI.getWorkbench().getDisplay(),data);
        }
    }
    @Override
    public String getText(Object obj) {
        if (obj instanceof Template) {
            return ((Template)obj).getDisplayName();
        }
        else {
            // Non-template elements fall back to their own string form.
            return obj.toString();
        }
    }
    @Override
    public Image getImage(Object obj) {
        Image icon = null;
        if (obj instanceof Template) {
            // The default image is the starting result, so a template with no URL, a malformed URL
            // or unreadable image data still gets an icon.
            icon = image;
            String iconDescriptor = ((Template) obj).getIconUrl();
            if (iconDescriptor != null) {
                if (icons.containsKey(iconDescriptor)) {
                    return icons.get(iconDescriptor);
                }
                try {
                    URL url = new URL(iconDescriptor);
                    ImageDescriptor descriptor = ImageDescriptor.createFromURL(url);
                    ImageData data = descriptor.getImageData();
                    // When the data is null nothing is cached, so the same URL is tried again on
                    // the next call.
                    if (data != null) {
                        // An Image is built once per icon URL and kept until this provider is disposed.
                        icon = new Image(PlatformUI.getWorkbench().getDisplay(),data);
                        icons.put(iconDescriptor, icon);
                    }
                }
                catch (MalformedURLException m) {
                    // A malformed URL is only logged, and the default image is returned.
                    TRACE.warning(m.toString());
                }
            }
        }
        return icon;
    }
    @Override
    public void dispose() {
        // Only the URL-loaded images in the map are disposed here; the static default is shared by
        // all instances.
        for (Image cached : icons.values()) {
            cached.dispose();
        }
        icons.clear();
        super.dispose();
    }
}

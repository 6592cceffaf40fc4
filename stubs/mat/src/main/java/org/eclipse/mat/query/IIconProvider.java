/* Stand-in for the Memory Analyzer API: written from the calls the project makes. */
package org.eclipse.mat.query;

import java.net.URL;

/** An icon per row. */
public interface IIconProvider {
    URL getIcon(Object row);
}

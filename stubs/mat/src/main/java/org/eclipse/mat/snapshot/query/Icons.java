/* Stand-in for the Memory Analyzer API: written from the calls the project makes. */
package org.eclipse.mat.snapshot.query;

import java.net.URL;

import org.eclipse.mat.snapshot.ISnapshot;

/** Row icons: this host has one blank icon for every kind of object. */
public final class Icons {
    /**
     * All three methods give this blank icon, unlike MAT, which picks an icon by object kind.
     */
    private static final URL BLANK = Icons.class.getResource("/org/eclipse/mat/standin/icon/blank.png");

    private Icons() {
    }

    public static URL forObject(ISnapshot snapshot, int objectId) {
        return BLANK;
    }

    public static URL inbound(ISnapshot snapshot, int objectId) {
        return BLANK;
    }

    public static URL outbound(ISnapshot snapshot, int objectId) {
        return BLANK;
    }
}

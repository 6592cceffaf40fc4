/* Stand-in for the Memory Analyzer API: written from the calls the project makes. */
package org.eclipse.mat.snapshot.query;

/** Which retained size a derived column shows. */
public enum RetainedSizeDerivedData {
    APPROXIMATE,
    PRECISE
}

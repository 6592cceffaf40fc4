/* Stand-in for the Memory Analyzer API: written from the calls the project makes. */
package org.eclipse.mat.query;

import java.util.List;

/** Slices of a whole. */
public interface IResultPie extends IResult {
    interface Slice {
        String getLabel();

        double getValue();

        String getDescription();

        IContextObject getContext();
    }

    List<? extends Slice> getSlices();
}

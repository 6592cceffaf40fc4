/* Stand-in for the Memory Analyzer API: written from the calls the project makes. */
package org.eclipse.mat.query;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** How a result is shown: its presorting and context providers. */
public class ResultMetaData {
    private final int preSortedColumn;
    private final Column.SortDirection preSortedDirection;
    private final List<ContextProvider> contextProviders;

    ResultMetaData(Builder builder) {
        preSortedColumn = builder.preSortedColumn;
        preSortedDirection = builder.preSortedDirection;
        contextProviders = Collections.unmodifiableList(new ArrayList<ContextProvider>(builder.contextProviders));
    }

    public int getPreSortedColumnIndex() {
        return preSortedColumn;
    }

    public Column.SortDirection getPreSortedDirection() {
        return preSortedDirection;
    }

    public boolean isPreSorted() {
        return preSortedColumn >= 0;
    }

    public List<ContextProvider> getContextProviders() {
        return contextProviders;
    }

    public static class Builder {
        private int preSortedColumn = -1;
        private Column.SortDirection preSortedDirection;
        private final List<ContextProvider> contextProviders = new ArrayList<ContextProvider>();

        public Builder setIsPreSortedBy(int columnIndex, Column.SortDirection direction) {
            preSortedColumn = columnIndex;
            preSortedDirection = direction;
            return this;
        }

        public Builder addContext(ContextProvider provider) {
            contextProviders.add(provider);
            return this;
        }

        public ResultMetaData build() {
            return new ResultMetaData(this);
        }
    }
}

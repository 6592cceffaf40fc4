/* Stand-in for the Memory Analyzer API: written from the calls the project makes. */
package org.eclipse.mat.query;

/** Gives the heap object(s) a row stands for, under a label. */
public abstract class ContextProvider {
    private final String label;

    public ContextProvider(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public abstract IContextObject getContext(Object row);
}

/* Stand-in for the Memory Analyzer API: written from the calls the project makes. */
package org.eclipse.mat.report;

import java.util.ArrayList;
import java.util.List;

/** A report part holding other parts. */
public class SectionSpec extends Spec {
    private final List<Spec> children = new ArrayList<Spec>();

    public SectionSpec() {
    }

    public SectionSpec(String name) {
        super(name);
    }

    public void add(Spec child) {
        children.add(child);
    }

    public List<Spec> getChildren() {
        return children;
    }
}

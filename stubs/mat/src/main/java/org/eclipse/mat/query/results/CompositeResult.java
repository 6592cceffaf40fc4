/* Stand-in for the Memory Analyzer API: written from the calls the project makes. */
package org.eclipse.mat.query.results;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.mat.query.IResult;
import org.eclipse.mat.query.ResultMetaData;

/** Several results shown one after the other. */
public class CompositeResult implements IResult {
    /** One named part. */
    public static class Entry {
        private final String name;
        private final IResult result;

        Entry(String name, IResult result) {
            this.name = name;
            this.result = result;
        }

        public String getName() {
            return name;
        }

        public IResult getResult() {
            return result;
        }
    }

    private final List<Entry> entries = new ArrayList<Entry>();
    private String name;
    private boolean asHtml;

    public CompositeResult(IResult... results) {
        for (IResult r : results) addResult(r);
    }

    public void addResult(IResult result) {
        addResult(null, result);
    }

    public void addResult(String name, IResult result) {
        entries.add(new Entry(name, result));
    }

    public List<Entry> getResultEntries() {
        return entries;
    }

    public boolean isEmpty() {
        return entries.isEmpty();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean asHtml() {
        return asHtml;
    }

    public void setAsHtml(boolean asHtml) {
        this.asHtml = asHtml;
    }

    public ResultMetaData getResultMetaData() {
        return null;
    }
}

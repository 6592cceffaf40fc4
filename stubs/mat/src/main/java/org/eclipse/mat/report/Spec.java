/* Stand-in for the Memory Analyzer API: written from the calls the project makes. */
package org.eclipse.mat.report;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.mat.query.IResult;
import org.eclipse.mat.query.ResultMetaData;

/** A named part of a report. */
public abstract class Spec implements IResult {
    private String name;
    private final Map<String, String> params = new LinkedHashMap<String, String>();

    public Spec() {
    }

    public Spec(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void set(String key, String value) {
        params.put(key, value);
    }

    public Map<String, String> getParams() {
        return params;
    }

    public ResultMetaData getResultMetaData() {
        return null;
    }
}

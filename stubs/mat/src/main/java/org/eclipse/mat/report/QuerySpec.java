/* Stand-in for the Memory Analyzer API: written from the calls the project makes. */
package org.eclipse.mat.report;

import org.eclipse.mat.query.IResult;

/** A report part holding one result, or the command that makes it. */
public class QuerySpec extends Spec {
    private IResult result;
    private String command;

    public QuerySpec() {
    }

    public QuerySpec(String name) {
        super(name);
    }

    public QuerySpec(String name, IResult result) {
        super(name);
        this.result = result;
    }

    public IResult getResult() {
        return result;
    }

    public void setResult(IResult result) {
        this.result = result;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }
}

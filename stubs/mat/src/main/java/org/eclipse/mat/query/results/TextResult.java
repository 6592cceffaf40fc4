/* Stand-in for the Memory Analyzer API: written from the calls the project makes. */
package org.eclipse.mat.query.results;

import org.eclipse.mat.query.IResult;
import org.eclipse.mat.query.ResultMetaData;

/** Plain or HTML text. */
public class TextResult implements IResult {
    private String text;
    private boolean isHtml;

    public TextResult() {
        this("", false);
    }

    public TextResult(String text) {
        this(text, false);
    }

    public TextResult(String text, boolean isHtml) {
        this.text = text;
        this.isHtml = isHtml;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isHtml() {
        return isHtml;
    }

    public ResultMetaData getResultMetaData() {
        return null;
    }

    @Override
    public String toString() {
        return text;
    }
}

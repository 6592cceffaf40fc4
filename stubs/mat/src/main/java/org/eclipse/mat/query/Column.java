/* Stand-in for the Memory Analyzer API: written from the calls the project makes. */
package org.eclipse.mat.query;

import java.text.Format;

/** A column of a structured result. */
public final class Column {
    public enum SortDirection { ASC, DESC }

    private final String label;
    private final Class<?> type;
    private IDecorator decorator;
    private Format formatter;
    private boolean calculateTotals;
    private SortDirection sortDirection;
    private int preferredWidth = -1;

    public Column(String label) {
        this(label, String.class);
    }

    public Column(String label, Class<?> type) {
        this.label = label;
        this.type = type;
        this.calculateTotals = isNumeric();
    }

    public Column decorator(IDecorator decorator) {
        this.decorator = decorator;
        return this;
    }

    public Column formatting(Format formatter) {
        this.formatter = formatter;
        return this;
    }

    public Column noTotals() {
        calculateTotals = false;
        return this;
    }

    public Column sorting(SortDirection direction) {
        sortDirection = direction;
        return this;
    }

    public String getLabel() {
        return label;
    }

    public Class<?> getType() {
        return type;
    }

    public IDecorator getDecorator() {
        return decorator;
    }

    public Format getFormatter() {
        return formatter;
    }

    public boolean getCalculateTotals() {
        return calculateTotals;
    }

    public SortDirection getSortDirection() {
        return sortDirection;
    }

    public int getPreferredWidth() {
        return preferredWidth;
    }

    public boolean isNumeric() {
        return Number.class.isAssignableFrom(type) || Bytes.class == type
               || (type.isPrimitive() && type != boolean.class && type != char.class && type != void.class);
    }

    /** The cell as text: formatted, decorated. */
    public String format(Object row, Object value) {
        String text = value == null ? "" : formatter != null && !(value instanceof String) ? formatter.format(value) : String.valueOf(value);
        if (decorator != null) {
            String prefix = decorator.prefix(row);
            String suffix = decorator.suffix(row);
            if (prefix != null) text = prefix + " " + text;
            if (suffix != null) text = text + " " + suffix;
        }
        return text;
    }

    @Override
    public String toString() {
        return label;
    }
}

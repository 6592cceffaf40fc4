/* Stand-in for the Memory Analyzer API: written from the calls the project makes. */
package org.eclipse.mat.query.results;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.mat.query.Column;
import org.eclipse.mat.query.IContextObject;
import org.eclipse.mat.query.IResultTable;
import org.eclipse.mat.query.ResultMetaData;

/** A table of beans: one row per subject, one column per named bean property. */
public class ListResult implements IResultTable {
    private final List<?> subjects;
    private final Method[] getters;
    private final Column[] columns;

    public <L> ListResult(Class<? extends L> type, List<L> subjects, String... properties) {
        this.subjects = subjects;
        getters = new Method[properties.length];
        columns = new Column[properties.length];
        try {
            PropertyDescriptor[] descriptors = Introspector.getBeanInfo(type).getPropertyDescriptors();
            for (int i = 0; i < properties.length; i++) {
                for (PropertyDescriptor d : descriptors) {
                    if (d.getName().equals(properties[i])) getters[i] = d.getReadMethod();
                }
                if (getters[i] == null) throw new IllegalArgumentException("no property " + properties[i] + " in " + type.getName());
                getters[i].setAccessible(true);
                Class<?> t = getters[i].getReturnType();
                columns[i] = new Column(properties[i], t.isPrimitive() || Number.class.isAssignableFrom(t) ? t : String.class);
            }
        } catch (IntrospectionException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public Column[] getColumns() {
        return columns;
    }

    public int getRowCount() {
        return subjects.size();
    }

    public Object getRow(int rowId) {
        return subjects.get(rowId);
    }

    public Object getColumnValue(Object row, int columnIndex) {
        try {
            return getters[columnIndex].invoke(row);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public IContextObject getContext(Object row) {
        return null;
    }

    public List<?> getElements() {
        return new ArrayList<Object>(subjects);
    }

    public ResultMetaData getResultMetaData() {
        return null;
    }
}

// Stand-in for the host platform: the rows of a query, read one by one.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class DataSet implements Iterable<Row>, Iterator<Row>, AutoCloseable {

    private final DynamicObjectCollection rows;

    private int next;

    public DataSet(DynamicObjectCollection rows) {
        this.rows = rows;
    }

    /** The rows not yet read, as the query returned them. */
    public DynamicObjectCollection rows() {
        DynamicObjectCollection rest = new DynamicObjectCollection(rows.getDynamicObjectType(), null);
        rest.addAll(rows.subList(next, rows.size()));
        return rest;
    }

    @Override
    public Iterator<Row> iterator() {
        return this;
    }

    @Override
    public boolean hasNext() {
        return next < rows.size();
    }

    @Override
    public Row next() {
        return new Row(rows.get(next++));
    }

    @Override
    public void close() {
        next = rows.size();
    }
}

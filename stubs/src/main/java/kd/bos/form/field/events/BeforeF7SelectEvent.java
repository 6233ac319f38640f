// Stand-in for the host platform: a reference field's selection list is about to open.
package kd.bos.form.field.events;

import java.util.EventObject;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.list.ListShowParameter;

public class BeforeF7SelectEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final IDataEntityProperty property;

    private final int row;

    private final ListShowParameter formShowParameter = new ListShowParameter();

    private boolean cancel;

    public BeforeF7SelectEvent(Object source, IDataEntityProperty property, int row) {
        super(source);
        this.property = property;
        this.row = row;
    }

    public IDataEntityProperty getProperty() {
        return property;
    }

    /** The selection list's parameters; filters added to it narrow the rows offered. */
    public ListShowParameter getFormShowParameter() {
        return formShowParameter;
    }
}

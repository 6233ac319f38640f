// Stand-in for the host platform: is told when a field of the model changes.
package kd.bos.entity.datamodel.events;

public interface IDataModelChangeListener {

    void propertyChanged(PropertyChangedArgs e);
}

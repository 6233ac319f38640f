// Stand-in for the host platform: an early-warning definition; its data source is the entity it watches.
package kd.bos.entity.earlywarn;

public class EarlyWarn {

    private String dataSourceId;

    public String getDataSourceId() {
        return dataSourceId;
    }

    public void setDataSourceId(String dataSourceId) {
        this.dataSourceId = dataSourceId;
    }
}

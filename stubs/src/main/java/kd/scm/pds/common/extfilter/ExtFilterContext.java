// Replacement for a sibling module: what extension filters read (bill, project, view, parameters) and build.
package kd.scm.pds.common.extfilter;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;

public class ExtFilterContext implements Serializable {

    private static final long serialVersionUID = 1L;

    private IFormView view;

    private DynamicObject projectObj;

    private DynamicObject billObj;

    private QFilter qfilter;

    private StringBuilder description = new StringBuilder();

    private String orderBy;

    private String baseDataType;

    private Map<String, Object> paramMap = new HashMap<>();

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
    }

    public DynamicObject getProjectObj() {
        return projectObj;
    }

    public void setProjectObj(DynamicObject projectObj) {
        this.projectObj = projectObj;
    }

    public DynamicObject getBillObj() {
        return billObj;
    }

    public void setBillObj(DynamicObject billObj) {
        this.billObj = billObj;
    }

    /** The filter built so far; null while nothing restricts. */
    public QFilter getQfilter() {
        return qfilter;
    }

    public void setQfilter(QFilter qfilter) {
        this.qfilter = qfilter;
    }

    public StringBuilder getDescription() {
        return description;
    }

    public void setDescription(StringBuilder description) {
        this.description = description;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    public void setBaseDataType(String baseDataType) {
        this.baseDataType = baseDataType;
    }

    public Map<String, Object> getParamMap() {
        return paramMap;
    }
}

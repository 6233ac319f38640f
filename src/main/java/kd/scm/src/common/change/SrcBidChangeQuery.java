/*
 * Lists the bid change bills of one project, application or demand for one supplier, and opens a
 * chosen bill from its number link. beforeBindData reads projectid, entityname and supplierid from
 * the custom show parameters, queries src_bidchange, fills the header name fields and rebuilds the
 * entryentity grid with each bill id kept in a billid column. registerListener hooks the grid's
 * link clicks, and hyperLinkClick uses that billid, the parent view's entity id and an org
 * permission check to open the bill read-only.
 */
package kd.scm.src.common.change;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import kd.bos.bill.BillOperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.enums.PdsBizNodeEnums;
import kd.scm.pds.common.util.CheckPermission4OrgUtils;
import kd.scm.pds.common.util.OpenFormUtils;
import kd.scm.pds.common.util.PdsCommonUtils;

public class SrcBidChangeQuery extends AbstractFormPlugin implements HyperLinkClickListener {

    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        Map<String, Object> paraMap = this.getView().getFormShowParameter().getCustomParams();
        // Without custom parameters or a projectid nothing is queried and the grid stays as bound.
        if (paraMap == null) {
            return;
        }
        Object projectIdObj = paraMap.get("projectid");
        if (null == projectIdObj) {
            return;
        }
        long projectId = PdsCommonUtils.object2Long(projectIdObj);
        // 非批量定标生成的变更单，按来源单据类型确定关联字段
        String entityName = (String) paraMap.get("entityname");
        // The id is matched against project by default, or against apply or demand when entityname
        // is src_apply or src_demand; e.g. entityname src_demand with projectid 5 filters demand =
        // 5.
        String keyField = "project";
        if ("src_apply".equals(entityName)) {
            keyField = "apply";
        } else if ("src_demand".equals(entityName)) {
            keyField = "demand";
        }
        QFilter filters = new QFilter(keyField, "=", Long.valueOf(projectId));
        // Excludes bills whose template belongs to the batch decision node, while the or-clause
        // keeps bills with no template (id 0).
        QFilter templateFilter = new QFilter("template.biznode.number", "!=", PdsBizNodeEnums.BATCHDECISION.getValue());
        templateFilter.or("template", "=", Long.valueOf(0L));
        filters.and(templateFilter);
        Object supplierId = this.getView().getFormShowParameter().getCustomParam("supplierid");
        filters.and("supplier.id", "=", Long.valueOf(PdsCommonUtils.object2Long(supplierId)));
        String selectFields = "project.billno bidnum,project.bidname bidname,billno,billdate,template.id template,remark,billstatus,id billid";
        // Rows are sorted by billdate, so the header fields below take the earliest bill's project
        // number and name.
        DynamicObjectCollection rows = QueryServiceHelper.query("src_bidchange", selectFields, filters.toArray(), "billdate");
        if (rows == null || rows.size() == 0) {
            return;
        }
        this.getModel().setValue("bidnum", rows.get(0).get("bidnum"));
        this.getModel().setValue("bidname", rows.get(0).get("bidname"));
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        model.deleteEntryData("entryentity");
        // No field list is preset; each set call below names its field and the zero-based row
        // index.
        TableValueSetter ts = new TableValueSetter(new String[0]);
        int i = 0;
        for (DynamicObject row : rows) {
            // seq is one-based while the row index is zero-based, so the third bill gets seq 3 at
            // index 2.
            ts.set("seq", i + 1, i);
            ts.set("billno", row.get("billno"), i);
            ts.set("billdate", row.get("billdate"), i);
            ts.set("template", row.get("template"), i);
            ts.set("remark", row.get("remark"), i);
            ts.set("billstatus", row.get("billstatus"), i);
            ts.set("billid", row.get("billid"), i);
            ++i;
        }
        model.deleteEntryData("entryentity");
        // All rows are added in one batch after the grid is cleared.
        model.batchCreateNewEntryRow("entryentity", ts);
    }

    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        EntryGrid entry = (EntryGrid) this.getControl("entryentity");
        entry.addHyperClickListener(this);
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent evt) {
        String fieldName = evt.getFieldName();
        int rowIndex = evt.getRowIndex();
        // Only clicks on billno open a bill; billid holds the id stored when the grid was filled.
        if ("billno".equals(fieldName)) {
            Object billId = this.getModel().getValue("billid", rowIndex);
            if (billId == null || billId.toString().length() == 0) {
                return;
            }
            IFormView parentView = this.getView().getParentView();
            // Without a parent view its entity id cannot be read, so the click does nothing.
            if (Objects.isNull(parentView)) {
                return;
            }
            String entityId = parentView.getEntityId();
            String entityName;
            boolean isPermission;
            /*
             * 带出变更单权限跟当前应用绑定
             * APPID:4715a0df000000ac
             * 寻源：0DUM2+6E41IA
             * 招投标：0DUMFA=HL9S1
             */
            if (entityId.startsWith("src")) {
                entityName = "src_bidchange";
                isPermission = CheckPermission4OrgUtils.checkPermission4Org(entityName, billId.toString(), "4715a0df000000ac", "0DUM2+6E41IA");
            } else if (entityId.startsWith("tnd")) {
                entityName = "tnd_bidchange";
                isPermission = CheckPermission4OrgUtils.checkPermission4Org(entityName, billId.toString(), "4715a0df000000ac", "0DUMFA=HL9S1");
            } else {
                entityName = "src_bidchange";
                isPermission = CheckPermission4OrgUtils.checkPermission4Org(entityName, billId.toString(), "4715a0df000000ac", "0DUM2+6E41IA");
            }
            // Denied users get a tip instead of the bill.
            if (!isPermission) {
                this.getView().showTipNotification(ResManager.loadKDString("无“项目变更”的新增权限，请联系管理员。", "SrcBidChangeQuery_0", "scm-src-common"));
                return;
            }

            Map<String, Object> paraMap = new HashMap<>(8);
            // The parent entity id is passed as entityname and the bill id under the project key.
            paraMap.put("entityname", entityId);
            paraMap.put("project", billId);
            // Opens the bill in view status in a new main tab.
            OpenFormUtils.openBillPage(getView(), entityName, Long.valueOf(billId.toString()), BillOperationStatus.VIEW, ShowType.MainNewTabPage, paraMap, null);
        }

    }

}

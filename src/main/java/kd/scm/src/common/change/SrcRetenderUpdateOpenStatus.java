/*
 * Resets the open-bid state of a sourcing project when a change returns bids for re-tendering. The
 * work runs only when the "src_retender" component has isreturnbid set. It first sets the project
 * to not opened, then clears the open and assessment fields on the project's bid package rows.
 * Next it clears the open and push flags on the rows of the suppliers picked in the component's
 * entries. Last, it deletes the project's business assessment rows and decision summary supplier
 * rows. Every path returns a HandleResult that handle itself never fills, with no success flag and
 * no message.
 */
package kd.scm.src.common.change;

import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.pds.common.change.HandleEvent;
import kd.scm.pds.common.change.HandleResult;
import kd.scm.pds.common.change.IDataHandleService;
import kd.scm.pds.common.enums.BidOpenStatusEnums;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * kd.scm.src.common.change
 * 退回重新投标--修改寻源项目开标状态
 */
public class SrcRetenderUpdateOpenStatus implements IDataHandleService {

    private static final long serialVersionUID = 1L;

    /**
     * 业务逻辑处理服务
     *
     * @param handleEvent 事件参数对象
     * @return 处理结果
     */
    @Override
    public HandleResult handle(HandleEvent handleEvent) {
        HandleResult result = new HandleResult();

        // The component is used without a null check, so the rest of handle assumes the change
        // carries "src_retender" data.
        DynamicObject compObj = getCompObj(handleEvent, "src_retender");
        // 是否返回投标
        boolean isreturnbid = compObj.getBoolean("isreturnbid");
        if(!isreturnbid){
            // When bids are not returned, no project, package, supplier, assessment or summary
            // data is touched.
            return result;
        }

        // The project id comes from the change object the event carries, not from the component.
        long projectId = handleEvent.getObj().getLong("project.id");

        // 项目的开标状态设置为未开标
        updateProjectOpenStatus(handleEvent);

        // 所有标包的开标状态变更
        updatePackageOpenStatus(projectId,"src_bidopenpackage");

        // 选中供应商的开标状态变更
        DynamicObjectCollection rows = compObj.getDynamicObjectCollection("entryentity");
        // Each supplier id is reached through the entry's tender bill. Collecting into a Set
        // merges duplicates, so two entries with tender bills from one supplier yield one id.
        Set<Long> supplierIds = rows.stream().map(e -> e.getLong("tenderid.supplier.id")).collect(Collectors.toSet());
        updateTenderSupplierStatus(projectId,supplierIds,"src_bidopensupplier");

        // 删除商务评审数据
        QFilter qFilter = new QFilter("billid", QCP.equals, projectId);
        // Business assessment rows are matched only by project, so rows for every supplier of the
        // project are deleted, not just the picked ones.
        DeleteServiceHelper.delete("src_bidassess_biz",new QFilter[]{qFilter});

        // 删除决策汇总供应商信息
        QFilter qfilter = new QFilter("parentid", QCP.equals,String.valueOf(projectId));
        // Here parentid is compared with the id in string form, so project 123 matches the value
        // "123".
        DeleteServiceHelper.delete("src_decisionsum_sup", qfilter.toArray());

        return result;
    }

    // 项目的开标状态设置为未开标
    public void updateProjectOpenStatus(HandleEvent handleEvent){

        DynamicObject projectObj = getProjectObj(handleEvent, "src_project");
        // With no project object, the method returns without saving anything.
        if(null == projectObj){
            return;
        }
        projectObj.set("openstatus",BidOpenStatusEnums.NOOPEN.getValue());

        PdsCommonUtils.saveDynamicObjects(projectObj);
    }

    // 更新所有标包的开标状态
    public void updatePackageOpenStatus(long projectId,String entityName){
        QFilter qfilters = new QFilter("billid", QCP.equals, projectId);
        // Only rows whose technical or business open flag is not "0" are loaded. A second run
        // after a reset therefore finds no rows and saves nothing.
        QFilter qfilter = new QFilter("istecopen",QCP.not_equals,"0").or("isbizopen",QCP.not_equals,"0");
        qfilters.and(qfilter);

        String selectFields = DynamicObjectUtil.getSelectfields(entityName, false);
        DynamicObject[] rows =  BusinessDataServiceHelper.load(entityName, selectFields, qfilters.toArray());
        // An empty result skips the save call.
        if(rows.length == 0){
            return;
        }
        for (DynamicObject row : rows) {
            // Open flags go back to "0" and their dates and users to null. The assessment flags
            // below are set to null rather than "0".
            row.set("isaptopen","0");// 是否资格开标
            row.set("aptopendate",null);// 资格开标时间
            row.set("aptopenuser",null);// 资格开标人
            row.set("isaptassess",null);// 是否资格评审
            row.set("aptassessdate",null);// 资格评审时间
            row.set("isaptassess2",null);// 是否资格二次评审
            row.set("aptassessdate2",null);// 资格二次评审时间

            row.set("istecopen","0");// 是否技术开标
            row.set("tecopendate",null);// 技术开标时间
            row.set("tecopenuser",null);// 技术开标人
            row.set("isbizopen","0");// 是否商务开标
            row.set("bizopendate",null);// 商务开标时间
            row.set("bizopenuser",null);// 商务开标人
            row.set("istecassess",null);// 是否技术评审
            row.set("tecassessdate",null);// 技术评审时间
            row.set("isbizassess",null);// 是否商务评审
            row.set("bizassessdate",null);// 商务评审时间
        }

        PdsCommonUtils.saveDynamicObjects(rows);

    }

    // 更新选中供应商的开标状态
    public void updateTenderSupplierStatus(long projectId,Set<Long> supplierIds,String entityName){
        QFilter qfilters = new QFilter("billid", QCP.equals, projectId);
        qfilters.and("supplier",QCP.in,supplierIds);
        // The third OR term also picks up suppliers whose bid was pushed but not yet opened, so
        // their push flags get reset too.
        QFilter qfilter = new QFilter("istecopen",QCP.not_equals,"0").or("isbizopen",QCP.not_equals,"0").or("isbidpush",QCP.not_equals,"0");
        qfilters.and(qfilter);

        String selectFields = DynamicObjectUtil.getSelectfields(entityName, false);
        DynamicObject[] rows =  BusinessDataServiceHelper.load(entityName, selectFields, qfilters.toArray());
        if(rows.length == 0){
            return;
        }
        // Unlike the package reset, no assessment fields are touched here. Instead the bid,
        // qualification and second-qualification push flags return to "0".
        for (DynamicObject row : rows) {
            row.set("isaptopen","0");// 是否资格开标
            row.set("aptopendate",null);// 资格开标时间
            row.set("aptopenuser",null);// 资格开标人

            row.set("istecopen","0");// 是否技术开标
            row.set("tecopendate",null);// 技术开标时间
            row.set("tecopenuser",null);// 技术开标人
            row.set("isbizopen","0");// 是否商务开标
            row.set("bizopendate",null);// 商务开标时间
            row.set("bizopenuser",null);// 商务开标人

            row.set("isbidpush","0");// 是否投标推送
            row.set("isaptpush","0");// 是否资格推送
            row.set("isaptpush2","0");// 是否资格二次推送
        }

        PdsCommonUtils.saveDynamicObjects(rows);

    }
}

/*
 * Releases the sourcing detail rows and sourcing demand rows behind purchase items that a change
 * bill ends, returning them to their pre-sourcing values. handle reads the change bill's
 * src_materialend component and collects source entry ids from rows that are neither re-sourced
 * nor tied to a supplier. It then resets the src_detail rows and the src_demandf7two rows linked
 * to those ids, saving each set. When no ids are found, it returns a result left at its defaults
 * and changes no data.
 */
package kd.scm.src.common.change;

import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.pds.common.change.HandleEvent;
import kd.scm.pds.common.change.HandleResult;
import kd.scm.pds.common.change.IDataHandleService;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.TemplateUtil;

/**
 * 采购标的终止时更新 寻源分录和寻源需求分录状态。
 */
public class SrcMaterialEndApplyAndDemand implements IDataHandleService {

    private static final long serialVersionUID = 1L;

    /**
     * 执行方法。
     *
     * @param handleEvent 变更事件
     * @return 处理结果
     */

    @Override
    public HandleResult handle(HandleEvent handleEvent) {
        HandleResult result = new HandleResult ();

        //1，获取寻源分录List
        DynamicObject bidChangeObj = handleEvent.getObj ();

        // Null when the component or its entry rows are missing. Empty when every row is
        // re-sourced or carries a supplier.
        Set<Long> sourceEntryIds = getSourceEntryIds(bidChangeObj);

        if ( null == sourceEntryIds || sourceEntryIds.size() == 0) {
            return result;
        }

        //2，根据寻源分录List,更新申请明细
        updateApplyStatus(sourceEntryIds);

        //3，根据寻源分录List,更新寻源需求单
        updateDemandStatus(sourceEntryIds);

        String message = ResManager.loadKDString ( "变更成功", "SrcMaterialEndApplyAndDemand_0", "scm-src-common" );

        result.setSuccess ( true );
        result.setMessage ( message );

        return result;
    }

    /**
     *  根据分录状态更新实体。
     *
     * @param  sourceEntryIds 寻源分录id
     */
    private void  updateApplyStatus(Set<Long> sourceEntryIds) {
        QFilter qfilter = new QFilter("id", "in", sourceEntryIds);

        // Detail rows are matched by their own id, so each collected source entry id selects at
        // most one row.
        DynamicObject[] rows = BusinessDataServiceHelper.load("src_detail",
                "demandstatus,demandqty,reqqty2,sourceno", qfilter.toArray ());

        for (DynamicObject row : rows) {
            row.set("sourceno", null);
            row.set("demandstatus", "A");
            row.set("demandqty", 0);
            row.set("reqqty2",0);
        }
        PdsCommonUtils.saveDynamicObjects (rows);       // 保存申请明细
    }

    /**
     * 根据分录状态更新实体。
     *
     * @param  sourceEntryIds 寻源分录id
     */
    private void  updateDemandStatus(Set<Long> sourceEntryIds) {
        // srcentryid is compared as text, so each long id becomes its decimal string before the in
        // filter is built; for example, 12345 becomes "12345".
        QFilter qfilter = new QFilter("srcentryid", "in", sourceEntryIds.stream().map(e -> String.valueOf(e)).collect(Collectors.toSet()));

        DynamicObject[] rows = BusinessDataServiceHelper.load("src_demandf7two",
                "srcbillid,srcentryid,entrystatus11", qfilter.toArray ());

        // Clearing srcbillid and srcentryid unlinks the demand row from the sourcing entry. A
        // later run with the same ids therefore finds no rows here.
        for (DynamicObject row : rows) {
            row.set("srcbillid", null);
            row.set("srcentryid", null);
            row.set("entrystatus11", "D");
        }
        PdsCommonUtils.saveDynamicObjects (rows);

    }

    /**
     * 获取寻源分录IDs。
     *
     * @param bidChangeObj-招标变更单
     * return 寻源分录IDs
     */
    private Set<Long> getSourceEntryIds(DynamicObject bidChangeObj) {
        //1，获取转源组件对象
        DynamicObject materialChgObj = TemplateUtil.getComponentData (bidChangeObj.getString("id"), "src_materialend");

        if(null == materialChgObj){
            return null;
        }

        // 2，获取转源分录列表
        DynamicObjectCollection rows = materialChgObj.getDynamicObjectCollection ("entryentity");

        if(rows == null || rows.size() == 0){
            return null;
        }

        // 3，获取寻源分录ids
        Set<Long> sourceEntryIds = rows.stream().filter(e -> !e.getBoolean("issource")
                && e.getLong("supplier.id") == 0)
                .map(e -> e.getLong("purlist.sourceentryid")).collect(Collectors.toSet ());


        return sourceEntryIds;
    }
}

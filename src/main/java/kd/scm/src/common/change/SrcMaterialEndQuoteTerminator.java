/*
 * Marks item entries and contract entries as ended when a change bill ends purchase items. handle
 * makes two passes over the rows of the src_materialend component. Rows without a supplier end
 * every supplier's entry for the item, and rows with a supplier end only that supplier's entry on
 * that item. Each pass builds one filter and applies it first to src_purlistf7 and then to
 * src_contractentry, setting entrystatus to invalid and, on src_purlistf7 only, entrystatus2 to
 * terminated. Each helper loads the component again instead of sharing one copy.
 */
package kd.scm.src.common.change;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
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
import kd.scm.pds.common.enums.ProjectStatusEnums;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.TemplateUtil;

/**
 * 标的终止时更新标的分录状态。
 */
public class SrcMaterialEndQuoteTerminator implements IDataHandleService {

    private static final long serialVersionUID = 1L;

    /**
     * 执行方法。
     *
     * @param handleEvent 变更事件
     * @return 处理结果
     */

    @Override
    public HandleResult handle(HandleEvent handleEvent) {
        HandleResult result = new HandleResult();

        // 获取变更单
        DynamicObject bidChangeObj = handleEvent.getObj();

        // 获取转源的分录ID，且供应商为空
        Set<Long> purlistIds = getPurlistIds(bidChangeObj, false);
        // Whole-item pass: the ids come from purlist.purlist and are matched against the purlist
        // field of the entries, so entries of every supplier on the item are reached.
        if (null != purlistIds && purlistIds.size() > 0) {
            QFilter qfilter = getQFilter(bidChangeObj, purlistIds, false);

            // 更新标的文件状态
            updatePurlistStatus("src_purlistf7", qfilter, null);

            // 更新合同分录状态
            updatePurlistStatus("src_contractentry", qfilter, null);
        }

        // 获取转源的分录ID，且供应商不为空
        purlistIds = getPurlistIds(bidChangeObj, true);
        if (null != purlistIds && purlistIds.size() > 0) {
            // 供应商+标的
            Set<String> supplierIds = getSupplierIds(bidChangeObj);

            QFilter qfilter = getQFilter(bidChangeObj, purlistIds, true);

            // 更新标的文件状态
            updatePurlistStatus("src_purlistf7", qfilter, supplierIds);

            // 更新合同分录状态
            updatePurlistStatus("src_contractentry", qfilter, supplierIds);
        }

        String message = ResManager.loadKDString("变更成功", "SrcMaterialEndQuoteTerminator_0", "scm-src-common");

        result.setSuccess(true);
        result.setMessage(message);

        return result;
    }

    /**
     * 根据分录状态更新实体。
     *
     * @param entityName   实体名称
     * @param qfilter      过滤条件
     * @param supplierIds  供应商+标的
     */
    private void updatePurlistStatus(String entityName, QFilter qfilter, Set<String> supplierIds) {
        // 获取实体
        DynamicObject[] rows = BusinessDataServiceHelper.load(entityName, "purlist,supplier,entrystatus,entrystatus2",
                qfilter.toArray());
        if (rows.length == 0) {
            return;
        }

        // Only src_purlistf7 rows get entrystatus2; contract entries change entrystatus alone.
        boolean isEntrystatus2 = "src_purlistf7".equals(entityName);    //entrystatus2才用

        List<DynamicObject> rowList = new ArrayList<>(rows.length);

        // 供应商+标的
        if (null != supplierIds && supplierIds.size() != 0) {
            // 供应商+标的判断
            for (DynamicObject row : rows) {
                if (isNeedChange(row, supplierIds)) {
                    updateStatus(row, rowList, isEntrystatus2);
                }
            }
        } else {
            // 供应商为空的标的
            for (DynamicObject row : rows) {

                updateStatus(row, rowList, isEntrystatus2);
            }

        }

        // Only the rows that were changed are saved.
        PdsCommonUtils.saveDynamicObjects(rowList);       // 保存标的文件
    }

    /**
     * 更新分录状态。
     *
     * @param   row     源单对象
     */
    public void updateStatus(DynamicObject row, List<DynamicObject> rowList, boolean isEntrystatus2){
        row.set("entrystatus", ProjectStatusEnums.INVALID.getValue());
        if (isEntrystatus2) {
            row.set("entrystatus2", ProjectStatusEnums.TERMINATED.getValue()); // 终止
        }

        rowList.add(row);
    }

    /**
     * 获取转源的分录ID。
     *
     * @param bidChangeObj 招标变更单
     * @param isBySupplier 是否供应商过滤
     * @return 转源分录ID
     */
    private Set<Long> getPurlistIds(DynamicObject bidChangeObj, boolean isBySupplier) {
        // 1，获取转源组件对象
        DynamicObject materialChgObj = TemplateUtil.getComponentData(bidChangeObj.getString("id"), "src_materialend");

        if (null == materialChgObj) {
            return null;
        }

        // 2，获取转源分录列表
        DynamicObjectCollection rows = materialChgObj.getDynamicObjectCollection("entryentity");

        if (rows == null || rows.size() == 0) {
            return null;
        }

        // 3，获取转源分录ID
        if (isBySupplier) {
            // Supplier rows yield purlist.id, the entry later matched by id. Rows without a
            // supplier yield purlist.purlist.id, which is matched by the purlist field.
            return rows.stream().filter(e -> e.getLong("supplier.id") > 0)
                    .map(e -> e.getLong("purlist.id")).collect(Collectors.toSet());
        } else {
            return rows.stream().filter(e -> e.getLong("supplier.id") == 0)
                    .map(e -> e.getLong("purlist.purlist.id")).collect(Collectors.toSet());
        }

    }

    /**
     * 获取转源的供应商IDs。
     *
     * @param bidChangeObj 招标变更单
     * @return 标的+供应商ID
     */
    private Set<String> getSupplierIds(DynamicObject bidChangeObj) {
        // 1，获取转源组件对象
        DynamicObject materialChgObj = TemplateUtil.getComponentData(bidChangeObj.getString("id"), "src_materialend");

        // 2，获取转源分录列表
        DynamicObjectCollection rows = materialChgObj.getDynamicObjectCollection("entryentity");

        // 3，获取转源供应商ID
        Set<String> supplierIds = rows.stream().filter(e -> e.getLong("supplier.id") > 0).
                map(e -> e.getString("purlist.id") + '_' + e.getString("supplier.id"))
                .collect(Collectors.toSet());

        return supplierIds;
    }


    private QFilter getQFilter(DynamicObject bidChangeObj, Set<Long> purlistIds, boolean isBySupplier) {

        //关闭的标的分录也应该终止
        Set<String> statusSet = new HashSet<>(4);
        // Entries in these six statuses are ended, closed ones included; entries in any other
        // status stay unchanged.
        statusSet.add(ProjectStatusEnums.TOQUOTE.getValue());
        statusSet.add(ProjectStatusEnums.QUOTED.getValue());
        statusSet.add(ProjectStatusEnums.OPENED.getValue());
        statusSet.add(ProjectStatusEnums.CLOSED.getValue());
        statusSet.add(ProjectStatusEnums.DECIDED.getValue());
        statusSet.add(ProjectStatusEnums.SIGNED.getValue());

        QFilter qfilter = null;
        // 转源供应商
        if (isBySupplier) {
            qfilter = new QFilter("id", "in", purlistIds);
        } else {
            // 标的分录状态为流标的不再处理
            qfilter = new QFilter("purlist", "in", purlistIds);
        }

        qfilter.and("entrystatus", "in", statusSet);
        // supplier > 0 limits both passes to entries that carry a supplier.
        qfilter.and("supplier", ">", 0);

        return qfilter;
    }

    private boolean isNeedChange(DynamicObject row, Set<String> supplierIds) {
        // The id filter alone would accept an entry whose supplier differs from the one on the
        // change row. This key check requires the entry id and the supplier to match together.
        String key = row.getString("id") + '_' + row.getString("supplier.id");
        if (supplierIds.contains(key)) {
            return true;
        } else {
            return false;
        }
    }
}

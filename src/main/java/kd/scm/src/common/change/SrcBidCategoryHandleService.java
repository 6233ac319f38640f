/*
 * Copies the new category chosen for each purchase list row of a category change bill onto
 * matching rows of the sourcing detail and contract list entities of the same project. handle
 * reads the change rows from the src_categorychg component, calls updatePurListByEntity once per
 * target entity, then logs and reports success. updatePurListByEntity first indexes change rows by
 * purchase list id, then loads target rows by those ids and the project, sets their category and
 * saves them in one batch.
 */
package kd.scm.src.common.change;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.pds.common.change.HandleEvent;
import kd.scm.pds.common.change.HandleResult;
import kd.scm.pds.common.change.IDataHandleService;
import kd.scm.pds.common.util.TemplateUtil;
import kd.scm.src.common.util.SrcBidChangeUtil;

/**
 * 采购变更单的 修改采购目录后处理
 *   1. 把采购清单明细中的目录修改为变更单中新采购目录。
 */
public class SrcBidCategoryHandleService implements IDataHandleService {
    private static final long serialVersionUID = 1L;

    @Override
    public HandleResult handle(HandleEvent handleEvent) {
        HandleResult result = new HandleResult();
        DynamicObject bidChangeObj = handleEvent.getObj();
        DynamicObject purlistObjects = TemplateUtil.getCompData(bidChangeObj, "src_categorychg");

        //修改询价明细中采购目录信息
        updatePurListByEntity(bidChangeObj, purlistObjects, "src_purlistf7");
        //修改合同清单中采购目录信息
        updatePurListByEntity(bidChangeObj, purlistObjects, "src_contractentry");

        // Success is reported whatever the two updates return, including when no target row
        // matched.
        String message = ResManager.loadKDString("变更成功", "SrcBidCategoryHandleService_0", "scm-src-common");
        result.setSuccess(true);
        result.setMessage(message);

        // 日志
        handleLog(handleEvent, message);

        return result;
    }

    /**
     * 更新采购清单（所有采购清单）采购目录信息
     */
    private boolean updatePurListByEntity(DynamicObject bidChangeObj, DynamicObject purlistObjects, String entityKey) {
        //分录明细数据
        DynamicObjectCollection purCollections = purlistObjects.getDynamicObjectCollection("entryentity");

        // Throws if the bill has no project; SrcBidCategoryValidateService fails bills without
        // one.
        Long projectId = (Long) bidChangeObj.getDynamicObject("project").getPkValue();

        Map<Long, DynamicObject> purlistIdMap = new HashMap<>(purCollections.size());

        Set<Long> purListIdSet = new HashSet<>(purCollections.size());

        for (DynamicObject purlistCol : purCollections) {
            //类目
            Long newCategoryId = purlistCol.getLong("category1.id");

            //类目没有变化，直接跳过
            if (newCategoryId == 0) {
                continue;
            }

            //采购清单
            Long purlistID = purlistCol.getLong("purlist.id");
            purListIdSet.add(purlistID);
            // If two change rows name the same purchase list, the later row replaces the earlier
            // one in the map.
            purlistIdMap.put(purlistID, purlistCol);
        }
        //寻源采购明细表： 下面是具体采购清单
        QFilter colFilter = new QFilter("purlist", "in", purListIdSet).and("project", "=", projectId);
        DynamicObject[] purListF7Cols = BusinessDataServiceHelper.load(entityKey,
                "id,purlist,billtype,entrystatus,packagename,material,materialnane,category", colFilter.toArray());

        if (purListF7Cols.length > 0) {
            for (DynamicObject purlistCol : purListF7Cols) {
                //采购明细
                Long purlistId = purlistCol.getLong("purlist.id");
                //需要变更的采购信息
                DynamicObject purListEntryobj = purlistIdMap.get(purlistId);
                // Skips target rows whose purchase list has no change row.
                if (Objects.isNull(purListEntryobj)) {
                    continue;
                }
                //类目
                Long newCategoryId = purListEntryobj.getLong("category1.id");
                //目录为空，不做变更
                if (newCategoryId == 0) {
                    continue;
                }
                //类目
                purlistCol.set("category", newCategoryId);
            }

            // All loaded rows are saved together, including any skipped above.
            SaveServiceHelper.save(purListF7Cols);

            return true;
        }

        // false means no row matched and nothing was saved.
        return false;
    }


    @Override
    public void handleLog(HandleEvent handleEvent, String message) {
        DynamicObject bidChange = handleEvent.getObj();
        SrcBidChangeUtil.log(bidChange, message);
    }

}

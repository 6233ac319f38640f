/*
 * On save of a purchase list, copies the editable entry columns back to the src_purlistf7 records
 * the entries came from. The editable column list comes from the component config referenced by
 * compconfigid and is widened with pricing fields. Entries are keyed by srcentryid, and the
 * matching records are loaded with only those columns plus id. Each record gets the entry's values
 * and all are saved together. It returns early when there are no entries or no editable column.
 */
package kd.scm.src.common.extplugin.purlist;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.PdsCompConfigUtil;
import kd.scm.src.common.util.SrcPurListUtil;

/**
 * 保存回写源头单据分录
 */
public class SrcPurlistWriteBackSrcEntryPlugin implements IExtPluginHandler {

    private static final long serialVersionUID = 1L;

    @Override
    public void process(ExtPluginContext context) {
        DynamicObject purListObj = context.getBillObj();
        DynamicObjectCollection cols = purListObj.getDynamicObjectCollection("entryentity");
        if (cols.size() == 0) {
            return;
        }

        List<String> isEditableProList = getEditableProList(context);
        if (isEditableProList.size() == 0) {
            return;
        }

        // Runs SrcPurListUtil's check on the bill's entries before any source record is loaded.
        setOrderRatio(cols);
        //有上游寻源单据的数据集合
        Map<Long, DynamicObject> entryIdColMap = getColMap(cols);

        //回写版本对应数据的表体单据体
        DynamicObject[] objs = getSrcPurlistData(entryIdColMap.keySet(), isEditableProList);
        for (DynamicObject obj : objs) {
            // The record's primary key is matched against the srcentryid keys; a record without a
            // matching entry is left unchanged but is still passed to the save.
            DynamicObject col = entryIdColMap.get(PdsCommonUtils.object2Long(obj.getPkValue()));
            if (null == col) {
                continue;
            }
            for (String pro : isEditableProList) {
                Object proVal = col.get(pro);
                setVal(obj, pro, proVal);
            }
        }
        SaveServiceHelper.save(objs);
    }

    public void setVal(DynamicObject obj, String pro, Object proVal) {
        // Columns the target type lacks are skipped, so the config may list fields the source
        // record does not have.
        DynamicProperty property = obj.getDynamicObjectType().getProperty(pro);
        if (null == property) {
            return;
        }
        // Collections go through PdsCommonUtils.cloneCols, references are set by their primary
        // key, and plain values are set as they are.
        if (proVal instanceof DynamicObjectCollection) {
            obj.set(pro, PdsCommonUtils.cloneCols((DynamicObjectCollection)proVal));
        } else if (proVal instanceof DynamicObject) {
            obj.set(pro, ((DynamicObject)proVal).getPkValue());
        } else {
            obj.set(pro, proVal);
        }
    }

    public DynamicObject[] getSrcPurlistData(Set<Long> srcEntryIdSet, List<String> isEditableProList) {
        QFilter entryIdFilter = new QFilter("entryid", "in", srcEntryIdSet);
        String selectFields = getSelectFields(isEditableProList);
        DynamicObject[] objs = BusinessDataServiceHelper.load("src_purlistf7",
            selectFields, new QFilter[] {entryIdFilter});
        return objs;
    }

    public Map<Long, DynamicObject> getColMap(DynamicObjectCollection cols) {
        // When two entries share a srcentryid the merge function keeps the first, so later
        // duplicates are never written back.
        Map<Long, DynamicObject> entryIdColMap = cols.stream().collect(Collectors.toMap(col -> col.getLong("srcentryid"), col -> col, (v1, v2) -> v1));
        return entryIdColMap;
    }

    public void setOrderRatio(DynamicObjectCollection cols) {
        SrcPurListUtil.validatorMaterialNaneSupplier(cols);
    }

    public List<String> getEditableProList(ExtPluginContext context) {
        List<String> isEditableProList = new ArrayList<>();
        IFormView compView = context.getView();
        Object compConfigId = compView.getModel().getValue("compconfigid");
        // A missing or blank compconfigid yields an empty list, which makes process stop before
        // any load.
        if (null == compConfigId || String.valueOf(compConfigId).trim().length() == 0) {
            return isEditableProList;
        }
        DynamicObject compConfigObj = BusinessDataServiceHelper.loadSingle(Long.parseLong(compConfigId.toString()), "pds_compconfig");
        isEditableProList =
            PdsCompConfigUtil.getProsByCompConfig(compConfigObj, compView.getEntityId(), "entryentity", "iseditable", true);
        //计算字段
        List<String> calPros = new ArrayList<>(8);
        calPros.add("qty");
        calPros.add("price");
        calPros.add("taxprice");
        calPros.add("amount");
        calPros.add("taxamount");
        calPros.add("tax");
        calPros.add("dctamount");
        // If any of qty, price, taxprice, amount or taxamount is editable, all seven calculated
        // fields are added so derived amounts travel with their inputs; for example, editable
        // [price] becomes [price, qty, taxprice, amount, taxamount, tax, dctamount].
        if (isEditableProList.contains("taxprice") || isEditableProList.contains("price")
            || isEditableProList.contains("amount") || isEditableProList.contains("taxamount") || isEditableProList.contains("qty")) {
            for (String calPro : calPros) {
                if (!isEditableProList.contains(calPro)) {
                    isEditableProList.add(calPro);
                }
            }
        }
        return isEditableProList;
    }

    public String getSelectFields(List<String> isEditableProList) {
        // The builder starts with id, so every property gets a leading comma: [qty, price] yields
        // "id,qty,price".
        StringBuilder selectFieldsSb = new StringBuilder("id");
        for (String pro : isEditableProList) {
            if (selectFieldsSb.length() > 0) {
                selectFieldsSb.append(",").append(pro);
            } else {
                selectFieldsSb.append(pro);
            }
        }
        return selectFieldsSb.toString();
    }

}

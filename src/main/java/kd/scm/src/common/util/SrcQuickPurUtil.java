/*
 * Decides whether a form is used inside a quick-purchase sourcing flow, and gathers supplier
 * choices for a quick tender bill's F7 lookup. The view checks read the parent view's data entity,
 * match its entity id against the allowed forms, and compare the number of the sourceclass
 * reference with the quick-purchase code. A missing parent, a non-matching entity or an absent
 * sourceclass yields false. The two lookup methods load the non-abandoned bid-open supplier rows
 * of one project and return de-duplicated strings.
 */
package kd.scm.src.common.util;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.pds.common.enums.PdsFlowConfigEnum;

/**
 * description: 快速采购相关工具类
 */
public class SrcQuickPurUtil {

    /**
     * 判断是否快速采购生成供应商或者开标一览
     * @param iFormView
     * @param nodeNames
     * @return
     */
    public static boolean isQuickPurchase(IFormView iFormView, List<String> nodeNames) {
        // A view opened without a parent cannot be judged, so false is returned.
        IFormView parentView = iFormView.getParentView();
        if(null == parentView){
            return false;
        }
        String entityId = parentView.getEntityId();
        // Only parent forms whose entity id is in nodeNames are checked further.
        if(nodeNames.contains(entityId)){
            DynamicObject sourceObj = parentView.getModel().getDataEntity().getDynamicObject("sourceclass");
            if(null == sourceObj){
                return false;
            }
            return Objects.equals(PdsFlowConfigEnum.QUICK_PUR.getCode(), sourceObj.getString("number"));
        } else {
            return false;
        }
    }

    /**
     * 判断定标或预定标是否为公开方式的快速采购
     * @param iFormView
     * @return
     */
    public static boolean isPublicQuickPurchase(IFormView iFormView) {
        IFormView parentView = iFormView.getParentView();
        if(null == parentView){
            return false;
        }
        String entityId = parentView.getEntityId();
        // Only decision and predecision parent forms qualify.
        if("src_decision".equals(entityId) || "src_predecision".equals(entityId)){
            DynamicObject sourceObj = parentView.getModel().getDataEntity().getDynamicObject("sourceclass");
            if(null == sourceObj){
                return false;
            }
            if(Objects.equals(PdsFlowConfigEnum.QUICK_PUR.getCode(), sourceObj.getString("number"))) {
                // Tender type is read through the srctype reference; only "2" returns true, and
                // any other value, including null, falls through to the final false.
                String tenderType = parentView.getModel().getDataEntity().getString("srctype.tendertype");
                if(Objects.equals(tenderType, "2")){
                    return true;
                }
            } else {
                return false;
            }
        }else {
            return false;
        }
        // Reached only when the flow is quick purchase but the tender type is not "2".
        return false;
    }

    /**
     * 判断流程节点下是否快速采购
     * @param sourceObj
     * @return
     */
    public static boolean isQuickPurchase(DynamicObject sourceObj) {
        if(null == sourceObj){
            return false;
        }
        // Same number comparison as the view-based checks, but with no entity or parent checks.
        return Objects.equals(PdsFlowConfigEnum.QUICK_PUR.getCode(), sourceObj.getString("number"));
    }

    /**
     * 获取快速招标单F7内容，包含供应商和包组
     * @param projectId
     * @return
     */
    public static List<String> getTenderBillF7SupplierAndPackage(Object projectId){
        // projectId is converted to text and parsed, so a Long or a numeric String both work; a
        // non-numeric value throws NumberFormatException.
        QFilter qFilter = new QFilter("billid", "=", Long.parseLong(projectId.toString()));
        qFilter.and(new QFilter("isabandon", "=", Boolean.FALSE));
        DynamicObject[] supObjs = BusinessDataServiceHelper.load("src_bidopensupplier", "package,suppliertype,supplier,isabandon", new QFilter[]{qFilter});
        // Each entry reads "packageId|supplierId|supplierName", e.g. "11|22|Supplier A"; distinct
        // removes only exact repeats, so a supplier in two packages yields two entries.
        return Arrays.stream(supObjs).map(row -> row.getString("package.id") + "|" + row.getString("supplier.id") + "|" + row.getString("supplier.name")).distinct().collect(Collectors.toList());
    }

    /**
     * 获取快速招标单F7供应商参数
     * @param projectId
     * @return
     */
    public static List<String> getTenderBillF7Supplier(Object projectId){
        QFilter qFilter = new QFilter("billid", "=", Long.parseLong(projectId.toString()));
        qFilter.and(new QFilter("isabandon", "=", Boolean.FALSE));
        DynamicObject[] supObjs = BusinessDataServiceHelper.load("src_bidopensupplier", "package,suppliertype,supplier,isabandon", new QFilter[]{qFilter});
        // Only supplier ids are kept, so a supplier in several packages appears once.
        List<String> supObjList = Arrays.stream(supObjs).map(row -> row.getString("supplier.id")).distinct().collect(Collectors.toList());
        return supObjList;
    }
}

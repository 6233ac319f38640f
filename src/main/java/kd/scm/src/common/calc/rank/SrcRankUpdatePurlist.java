/*
 * Writes ranking results from assessment rows back onto the purchase-list rows that the
 * calculation context already holds. process does nothing unless the context asks for the purchase
 * list to be reset and holds purchase-list objects. It then asks ExtFilterUtils whether this class
 * matches the current source type and flow, which decides whether the user-facing result field may
 * be overwritten. updatePurlistResult walks every assessment row, finds the matching purchase-list
 * rows, copies rank, system result and business amount onto them, and hands every touched row back
 * through setPurlistList.
 */
package kd.scm.src.common.calc.rank;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.util.CollectionUtils;
import kd.scm.pds.common.enums.QuoteTurnsEnums;
import kd.scm.pds.common.enums.ResultStatusEnums;
import kd.scm.pds.common.enums.SourceTypeEnums;
import kd.scm.pds.common.extfilter.ExtFilterUtils;
import kd.scm.src.common.calc.SrcCalcContext;
import kd.scm.src.common.calc.SrcCalcHelper;
import kd.scm.src.common.util.SrcPurListUtil;

/**
 * 回写竞标单
 *
 */
public class SrcRankUpdatePurlist implements ISrcRankResult {

    private static final long serialVersionUID = 1L;

    @Override
    public void process(SrcCalcContext context) {
        if (!context.isResetPurlist() || null == context.getPurlistObjs()) {// 不重新生成寻源清单，也不更新结果，所以不需要执行任何操作
            return;
        }

        // 更新结果标识
        boolean isUpdateResult = ExtFilterUtils.isMatchSourceTypeAndSourceFlow(SrcCalcHelper.convertContext(context),
            this.getClass().getName(), ISrcRankResult.class.getSimpleName());

        // When isUpdateResult is false, rank, sysresult and bizamount are still written in the
        // ordinary branch; only the result field and the same-name material check are skipped.
        updatePurlistResult(context, isUpdateResult);
    }

    /**
     * 更新结果到竞标单
     * 
     * @param context
     * @param isUpdateResult
     */
    protected void updatePurlistResult(SrcCalcContext context, boolean isUpdateResult) {
        List<DynamicObject> objs = context.getAllAssessList();
        // An empty assessment list returns before setPurlistList, so the context keeps whatever
        // purchase list it held before.
        if (CollectionUtils.isEmpty(objs)) {
            return;
        }

        List<DynamicObject> purlistList = new ArrayList<DynamicObject>(16);

        DynamicObject obj = null;
        long projectId = 0;
        long supplierId = 0;
        long packageId = 0;
        long purlistId = 0;
        int rank = 0;
        String result = null;
        BigDecimal bizAmount = null;
        // One assessment row can match several purchase-list rows. A row matched by two assessment
        // rows is updated twice and added twice, and the later values stay on it.
        for (int i = 0; i < objs.size(); i++) {
            obj = objs.get(i);
            projectId = obj.getLong("billid");
            supplierId = obj.getLong("supplier_id");
            packageId = obj.getLong("package_id");
            purlistId = obj.getLong("purlist_id");
            rank = obj.getInt("rank");
            result = obj.getString("result");
            bizAmount = obj.getBigDecimal("bizamount");
            updatePurlistEntry(context, projectId, supplierId, packageId, purlistId, rank, result, bizAmount,
                purlistList, isUpdateResult);
        }
        // 验证是否含有同名物料
        if (isUpdateResult) {
            DynamicObjectCollection rows = new DynamicObjectCollection();
            rows.addAll(purlistList);
            // The check runs on exactly the rows touched above, wrapped in a
            // DynamicObjectCollection because that is the type the helper takes.
            SrcPurListUtil.validatorMaterialNaneSupplier(rows);
        }

        context.setPurlistList(purlistList);
    }

    protected void updatePurlistEntry(SrcCalcContext context, long projectId, long supplierId, long packageId,
        long purlistId, int rank, String result, BigDecimal bizAmount, List<DynamicObject> purlistList,
        boolean isUpdateResult) {
        // 获取需要处理的行
        List<DynamicObject> rows = Arrays.asList(context.getPurlistObjs()).stream()
            .filter(e -> predicate(e, projectId, supplierId, packageId, purlistId)).collect(Collectors.toList());
        if (rows == null || rows.size() == 0) {
            return;
        }

        // 更新每一行的结果值
        for (DynamicObject row : rows) {
            updatePurlistEntryValue(context, rank, result, bizAmount, row, isUpdateResult);
        }
        purlistList.addAll(rows);

    }

    /**
     * 过滤价格清单
     * 
     * @param e
     * @param projectId
     * @param supplierId
     * @param packageId
     * @param purlistId
     * @return
     */
    protected boolean predicate(DynamicObject e, long projectId, long supplierId, long packageId, long purlistId) {
        // 按寻源项目id和供应商id过滤
        boolean isMatched = e.getLong("project.id") == projectId && e.getLong("supplier.id") == supplierId;
        // 按包号过滤
        if (packageId > 0) {
            // A package id of zero or less turns this filter off; with packageId 0 and purlistId
            // 0, every row of that supplier in that project matches.
            isMatched = isMatched && e.getLong("package.id") == packageId;
        }
        // 按寻源物料清单id过滤
        if (purlistId > 0) {
            isMatched = isMatched && e.getLong("id") == purlistId;
        }
        return isMatched;
    }

    protected void updatePurlistEntryValue(SrcCalcContext context, int rank, String result, BigDecimal bizAmount,
        DynamicObject row, boolean isUpdateResult) {
        // 首轮报价排名
        if (QuoteTurnsEnums.NEGOTIATE00.getValue().equals(row.getString("turns"))) {
            // Only first-round rows get firstrank, so rows of later rounds keep whatever first
            // rank they already carry.
            row.set("firstrank", rank);
        }
        // For confirm-price sourcing, rows not awarded lose their rank and get the not-recommended
        // system result. The user result is filled only when blank, so a result that is already
        // set is kept.
        if (SourceTypeEnums.CONFIRM_PRICE.getValue().equals(context.getSourcetype()) && !row.getBoolean("award")) {
            row.set("rank", null);
            row.set("sysresult", ResultStatusEnums.NOTRECOMMEND.getValue());
            row.set("bizamount", bizAmount);
            if (StringUtils.isBlank(row.getString("result"))) {
                row.set("result", ResultStatusEnums.NOTRECOMMEND.getValue());
            }
        }

        else if (null != result || !row.getBoolean("ispresent")) {
            row.set("rank", rank);
            row.set("sysresult", result);
            row.set("bizamount", bizAmount);
            if (isUpdateResult) {
                row.set("result", result);
            }
        }

        // The check uses the result just written or kept. Any row whose final result is outside
        // the ratio result set has its order ratio, confirmed quantities and price4 to price7
        // cleared to zero.
        if (!context.getRatioResultSet().contains(row.getString("result"))) {
            row.set("orderratio", 0);
            row.set("cfmqty", 0);
            row.set("cfmbaseqty", 0);
            row.set("price4", 0);
            row.set("price5", 0);
            row.set("price6", 0);
            row.set("price7", 0);
        }

        String packageKey = row.getString("package.id");
        if (packageKey != null && context.getRatioMap().get(packageKey) != null
            && ((BigDecimal) context.getRatioMap().get(packageKey)).compareTo(BigDecimal.ZERO) > 0) {
            // Package-level ratio and weight are copied only when the package ratio is above zero.
            row.set("ratio", context.getRatioMap().get(packageKey));
            row.set("weight", context.getWeightMap().get(packageKey));
        }

        String purlistKey = row.getString("purlist.id");
        if (purlistKey != null && context.getWeightMap().get(purlistKey) != null
            && ((BigDecimal) context.getWeightMap().get(purlistKey)).compareTo(BigDecimal.ZERO) > 0) {
            // This block runs after the package block, so when the weight for the purchase-list id
            // is above zero, its ratio and weight replace the package values.
            row.set("ratio", context.getRatioMap().get(purlistKey));
            row.set("weight", context.getWeightMap().get(purlistKey));
        }
    }

}

/*
 * Decides whether supplier names are hidden and stores the answer in the context. It reads the
 * project's hide flag, score status, current node and open status from "src_scorertask". Names
 * stay visible when there is no record, the flag is off, or any check that the "showsuppliername"
 * parameter enables is met. Only when all these fail are they hidden.
 */
package kd.scm.src.common.bidopen.bidopencomm;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.util.ParamUtil;
import kd.scm.pds.common.enums.PdsBizNodeEnums;
import kd.scm.src.common.bidopen.ISrcBidOpenHandler;
import kd.scm.src.common.bidopen.SrcBidOpenContext;

import org.apache.commons.lang3.StringUtils;

// 3. 是否隐藏供应商名。
public class SrcBidOpenHideSupplierName implements ISrcBidOpenHandler {

    /**
     * serialVersionUID.
     */
    private static final long serialVersionUID = 1L;

    public SrcBidOpenHideSupplierName() {
    }

    @Override
    public void process(SrcBidOpenContext context) {
        isHideSupplierName(context);
    }

    /**
     * 是否隐藏供应商名称
     *
     * @param context
     */
    protected void isHideSupplierName(SrcBidOpenContext context) {
        // 1.获取评标参数
        QFilter qfilter = new QFilter("id", "=", context.getProjectId());
        String selectFields = "ishidesupplier,scorestatus,openstatus,currentnode.number";
        // queryOne returns null when no record has this project ID. Names are then shown.
        DynamicObject billObj = QueryServiceHelper.queryOne("src_scorertask", selectFields, qfilter.toArray());
        if (null == billObj) {
            context.setHideSupplierName(false);
            return;
        }
        //2.开标隐藏
        boolean isHideSupplierName = billObj.getBoolean("ishidesupplier");
        if (!isHideSupplierName) {
            context.setHideSupplierName(false);
            return;
        }
        //3.是否显示供应商参数设置
        Set<String> conditionSet = getConditionSet();
        //4. 评标状态是不是在（评标结束、重新评审）
        String scoreStatus = billObj.getString("scorestatus");
        // Each check runs only if its code ("1", "2" or "3") is enabled, and the first one met
        // shows names.
        if (conditionSet.contains("1") && getScoreStatusSet().contains(scoreStatus)) {
            context.setHideSupplierName(false);
            return;
        }
        //5.当前环节在（前评审、正式评审）
        String nodeNumber = billObj.getString("currentnode.number");
        if (conditionSet.contains("2") && getCurrentNodeNumberSet().contains(nodeNumber)) {
            context.setHideSupplierName(false);
            return;
        }
        //6. 公告的开标状态（部分开标、已开标、完成开标）
        String openStatus = billObj.getString("openstatus");
        if (conditionSet.contains("3") && getOpenStatusSet().contains(openStatus)) {
            context.setHideSupplierName(false);
            return;
        }
        context.setHideSupplierName(true);
    }

    /**
     * 获取显示供应商系统配置
     *
     * @return
     */
    private Set<String> getConditionSet() {
        Set<String> conditionSet = new HashSet<>(4);
        // The parameter is a comma-separated list, and empty pieces are dropped. Example: "1,,3"
        // gives {"1","3"}, which disables the node check.
        String values = (String) ParamUtil.getParamObj("0DUM2+6E41IA", "showsuppliername");
        if (null != values) {
            conditionSet = Arrays.stream(values.split(",")).filter(StringUtils::isNotEmpty).collect(Collectors.toList()).
                    stream().collect(Collectors.toSet());
        }
        // A missing parameter or one with no codes enables all three checks.
        if (conditionSet.size() == 0) {
            conditionSet.add("1");
            conditionSet.add("2");
            conditionSet.add("3");
        }
        return conditionSet;
    }

    /**
     * Score statuses "C" and "D" count as met for check "1".
     */
    private Set<String> getScoreStatusSet() {
        Set<String> set = new HashSet<>(4);
        set.add("C");
        set.add("D");
        return set;
    }

    /**
     * Node numbers taken from the two PdsBizNodeEnums entries.
     */
    private Set<String> getCurrentNodeNumberSet() {
        Set<String> set = new HashSet<>(4);
        set.add(PdsBizNodeEnums.PREDECISION.getValue());
        set.add(PdsBizNodeEnums.DECISION.getValue());
        return set;
    }

    /**
     * Open statuses "9", "A" and "B" count as met for check "3".
     */
    private Set<String> getOpenStatusSet() {
        Set<String> set = new HashSet<>(4);
        set.add("9");
        set.add("A");
        set.add("B");
        return set;
    }

}

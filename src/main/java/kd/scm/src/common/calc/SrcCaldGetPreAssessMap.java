/*
 * Collects the preliminary assessment rows of a project and stores them on the context, keyed by
 * supplier, package and purchase line.
 */
package kd.scm.src.common.calc;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.pds.common.util.TemplateUtil;

/**
 * 获取初步评审的初步评估分信息
 */
public class SrcCaldGetPreAssessMap implements ISrcCalculate {

    private static final long serialVersionUID = 1L;


    @Override
    public void process(SrcCalcContext context) {

        String sourceclass = context.getProjectObj().getString("sourceclass.number");
        // Only source class C011402 uses this step; for other projects the map is left unset.
        if (!"C011402".equals(sourceclass)) {//类别
            return;
        }

        DynamicObject billObj = BusinessDataServiceHelper.loadSingle(context.getBillId(), context.getEntityName());
        List<String> compKeys = TemplateUtil.getCompKeyList(billObj);
        // Skipped unless the bill's template includes the quick bid-assess component.
        if (!compKeys.contains("src_bidassess_quick")) {

            return;
        }

        String selectFields = DynamicObjectUtil.getSelectfields("src_bidassess_biz", false);
        QFilter qfilter = new QFilter("billid", "=", context.getProjectObj().getPkValue());//所有供应商

        DynamicObject[] rows = BusinessDataServiceHelper.load("src_bidassess_biz", selectFields, qfilter.toArray());
        if (rows.length == 0) {
            return;
        }
        // The key joins the supplier, package and purlist ids, for example "101_7_55"; when
        // several rows share a key, only the first one loaded is kept.
        Map<String, DynamicObject> preAssessMap = Arrays.asList(rows)
                .stream()
                .collect(Collectors.groupingBy(e -> String.valueOf(e.getLong("supplier.id") + "_" + e.getLong("package.id") + "_" + e.getLong("purlist.id")),
                        Collectors.collectingAndThen(Collectors.toList(), value -> value.get(0))));

        context.setPreBidAssessMap(preAssessMap);//获取初步评审的初步评估分MAP
    }

}

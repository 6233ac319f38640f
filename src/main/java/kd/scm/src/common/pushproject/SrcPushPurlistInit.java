/*
 * Prepares the context for the purchase-list conversion and then lets the BOTP helper build the
 * push arguments. It switches source and target bills to the purchase-list pair, clears any rules,
 * and loads the source entries linked to the current target.
 */
package kd.scm.src.common.pushproject;

import java.util.Arrays;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.pds.common.util.PdsBOTPUtils;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * 下推清单初始化处理类
 *
 */
public class SrcPushPurlistInit implements IExtPluginHandler {
    private static final long serialVersionUID = 1L;

    @Override
    public void process(ExtPluginContext context) {
        initContext(context);
        PdsBOTPUtils.initPushArgs(context);
    }

    public void initContext(ExtPluginContext context) {
        context.setSourceBill(context.getPurlistSourceBill());
        context.setTargetBill(context.getPurlistTargetBill());
        // Rules left from the project push are cleared so that they are not reused for the
        // purchase-list conversion.
        context.setRules(null);
        Set<Long> entryIds = PdsBOTPUtils.getSrcEntryIdsByBotpLink(context.getTargetObj());
        QFilter qfilter = new QFilter("id", "in", entryIds);
        // The entries loaded by linked id become both the conversion sources and the rows that the
        // write-back step updates.
        DynamicObject[] entryRows = PdsCommonUtils.loadBillObjsByQFilter(context.getSourceBill(), qfilter);
        context.setSourceObjs(Arrays.asList(entryRows));
        context.setRows(entryRows);
    }

}

/*
 * Builds a bid change bill from the extension context. The head, the entry rows and the template
 * entry rows are filled in, the bill is saved, and only then are its components created.
 */
package kd.scm.src.common.change;

import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.src.common.util.SrcBidChangeUtil;

/**
 * 生成招标变更单
 *
 */
public class SrcCreateBidChangeBill implements IExtPluginHandler {

    private static final long serialVersionUID = 1L;

    @Override
    public void process(ExtPluginContext context) {
        // 创建变更单主表数据
        SrcBidChangeUtil.createBidChangeHead(context);
        // 创建变更单单据体明细的数据
        SrcBidChangeUtil.createBidChangeEntry(context);
        // 创建变更单模板明细数据
        SrcBidChangeUtil.createBidChangeTplEntry(context);
        // The bill is saved before createBidChangeComps receives the same context.
        PdsCommonUtils.saveDynamicObjects(context.getBillObj());
        SrcBidChangeUtil.createBidChangeComps(context);
    }

}

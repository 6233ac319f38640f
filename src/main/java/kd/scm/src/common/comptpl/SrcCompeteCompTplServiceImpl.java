/*
 * Handles component logic for competitive negotiation. The viehall operation answers false to both
 * the component-operation check and the do-nothing check. Every other operation uses the base
 * answers. The five tender-related components are shown only when isShowTenderBeforeBidOpen allows
 * it for the current bill.
 */
package kd.scm.src.common.comptpl;

import kd.scm.pds.common.comptpl.PdsCompTplServiceImpl;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * @description :品目 竞争性谈判的组件化控制逻辑
 */
public class SrcCompeteCompTplServiceImpl extends PdsCompTplServiceImpl {

    @Override
    public boolean isDoCompOperation(String operateKey, String entityKey, boolean isAttach) {
        // Only viehall is overridden here.
        switch (operateKey) {
            case "viehall":
                return false;
            default:
                return super.isDoCompOperation(operateKey, entityKey, isAttach);
        }
    }

    @Override
    public boolean isDonothingOperation(String operateKey, String entityKey, boolean isAttach) {

        switch (operateKey) {
            case "viehall":
                return false;
            default:
                return super.isDonothingOperation(operateKey, entityKey, isAttach);
        }
    }

    @Override
    public boolean isShowComponent(String compKey) {
        switch (compKey) {
            case "src_bidopen_tender":
            case "src_tenderinfo_summary":
            case "src_tender_quick":
            case "src_tenderinfo":
            case "src_biddiscard":
                return PdsCommonUtils.isShowTenderBeforeBidOpen(this.getModel().getDataEntity());
            default:
                return super.isShowComponent(compKey);
        }
    }

}

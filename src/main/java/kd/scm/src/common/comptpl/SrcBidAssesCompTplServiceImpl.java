/*
 * Adjusts the component template for the project review form. It blocks component operations on
 * the review document package, hides the scorer-summary package when the project's scoring type is
 * offline, and picks tender and opening packages from the data entity's settings. Any other key
 * falls back to the parent.
 */
package kd.scm.src.common.comptpl;

import java.util.Objects;

import kd.scm.pds.common.comptpl.PdsCompTplServiceImpl;
import kd.scm.pds.common.enums.ProjectScoreTypeEnums;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * @description  项目评审单模板服务
 */
public class SrcBidAssesCompTplServiceImpl extends PdsCompTplServiceImpl {
    /**
     * 服务端：业务组件包判断是否执行某一操作
     *
     * @param operateKey    当前操作key
     * @param entityKey     组件实体
     * @param isAttach      是否附件操作
     * @return  是否执行
     */
    @Override
    public boolean isDoCompOperation(String operateKey, String entityKey, boolean isAttach) {
        // The review document package takes part in no component operation, whatever the operation
        // key or the attachment flag.
        if ("src_bidassess_doc".equals(entityKey)) {
            return false;
        }
        return super.isDoCompOperation(operateKey, entityKey, isAttach);
    }

    /**
     * 判断该模板是否需要加载某个组件包
     *
     * @param compKey 单据模板key
     * @return 是否需要加载该对应的组件包
     */
    @Override
    public boolean isShowComponent(String compKey) {
        // Returning true shows the component package; false leaves it out.
        switch (compKey) {
            case "src_bidopen_tender":
            case "src_tenderinfo_summary":
            case "src_tender_quick":
            case "src_tenderinfo":
            case "src_biddiscard":
                // 开标前，显示单据模板设置中“供应商投标单”标签的包；开标后，如果允许投标前开标，则显示
                return PdsCommonUtils.isShowTenderBeforeBidOpen(getModel().getDataEntity());
            case "src_scorerdetail":
                //评标法为线下评审时不显示评委评分汇总包
                String scoreType = getModel().getDataEntity().getString("projectf7.scoretype");
                // Objects.equals accepts a null score type without throwing; any value other than
                // the offline one keeps the package shown.
                if (Objects.equals(ProjectScoreTypeEnums.OFFLINE.getValue(), scoreType)) {
                    return false;
                }
                return true;
            case "src_bidopen_open":
                // “供应商开标”=否，则显示开标包
                return !PdsCommonUtils.isOpenBySupplier(getModel().getDataEntity());
            // This key and src_bidopen_open use opposite answers from isOpenBySupplier, so at most
            // one of the two opening packages is shown.
            case "src_supplier_open":
                // “供应商开标”=是，则显示开标包
                return PdsCommonUtils.isOpenBySupplier(getModel().getDataEntity());
            case "src_purlist_item":
                return PdsCommonUtils.isShowPurlistItemBeforeOpen(getModel().getDataEntity());
            default:
                return super.isShowComponent(compKey);
        }
    }
}

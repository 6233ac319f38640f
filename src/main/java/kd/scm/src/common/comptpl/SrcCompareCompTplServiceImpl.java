/*
 * Handles component behaviour for the bid comparison form. The calculation and opening operations
 * first save every component and are cancelled if that save fails. The bid assessment document is
 * excluded from component operations. When an attached component is saved or submitted, its data
 * is written back to this form first. Component visibility is decided from the bill's open status,
 * tiered type, manual-score flag and open-by-supplier setting.
 */
package kd.scm.src.common.comptpl;

import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.mvc.SessionManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.comptpl.PdsCompTplContext;
import kd.scm.pds.common.comptpl.PdsCompTplServiceImpl;
import kd.scm.pds.common.enums.BidOpenStatusEnums;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.src.common.util.SrcPurListUtil;

/**
 * @description 寻源唱标
 */
public class SrcCompareCompTplServiceImpl extends PdsCompTplServiceImpl {
    /**
     * For the listed operations the base beforeDoOperation is not called; only the component save
     * runs.
     */
    @Override
    public void beforeDoOperation(PdsCompTplContext context) {
        this.initParam(context);
        BeforeDoOperationEventArgs beforeDoOperation = context.getBeforeDoOperationEventArgs();
        String opKey = ((AbstractOperate) beforeDoOperation.getSource()).getOperateKey();
        switch (opKey) {
            case "calculate":
            case "recalculate":
            case "ratiocalculate":
            case "batchdecision":
            case "allopen":
            case "tecopen":
            case "bizopen":
                boolean isSuccess = doOperation("save");
                if (!isSuccess) {
                    beforeDoOperation.setCancel(true);
                }
                break;
            default:
                super.beforeDoOperation(context);
                break;
        }
    }

    @Override
    public boolean isDoCompOperation(String operateKey, String entityKey, boolean isAttach) {
        // 判断完组件配置是否需要处理
        boolean isDoCompOperation = super.isDoCompOperation(operateKey, entityKey, isAttach);
        // The base check still runs first, but its result is ignored for src_bidassess_doc.
        if ("src_bidassess_doc".equals(entityKey)) {
            return false;
        } else if (isAttach) {
            String pageId = this.getPageCache().get(entityKey);
            IFormView compView = SessionManager.getCurrent().getView(pageId);
            if (null != compView) {
                switch (operateKey) {
                    case "save":
                    case "submit":
                        // This runs only when the component is attached and its view is found in
                        // the session. It happens before the base result is returned.
                        SrcPurListUtil.writeBackSrcEntryData(compView, this.getView());
                        break;
                }
            }
        }
        return isDoCompOperation;
    }

    @Override
    public boolean isShowComponent(String compKey) {
        String openStatus = this.getModel().getDataEntity().getString("openstatus");
        switch (compKey) {
            case "src_bidopen_tender":
            case "src_tenderinfo_summary":
            case "src_tender_quick":
            case "src_tenderinfo":
            case "src_biddiscard":
                return PdsCommonUtils.isShowTenderBeforeBidOpen(this.getModel().getDataEntity());
            case "src_manualscore": {
                if (this.getModel().getDataEntity().getBoolean("ismanualscore")) {
                    return true;
                }
                return false;
            }
            case "src_purlist_tieredprice":
                String tieredType = this.getModel().getDataEntity().getString("tieredtype");
                // Only tiered type "3" can show tiered prices.
                if ("3".equals(tieredType)) {
                    // The not-opened and technical-open statuses hide tiered prices here.
                    if (BidOpenStatusEnums.NOOPEN.getValue().equals(openStatus)
                            || BidOpenStatusEnums.TECOPEN.getValue().equals(openStatus)) {
                        return false;
                    }
                    return true;
                } else {
                    return false;
                }
            case "src_bidopen_open":
                // The bid-open component and the supplier-open component follow the same flag in
                // opposite ways, so exactly one of them is visible.
                return !PdsCommonUtils.isOpenBySupplier(this.getModel().getDataEntity());
            case "src_supplier_open":
                return PdsCommonUtils.isOpenBySupplier(this.getModel().getDataEntity());
            case "src_quotebillquery":
            case "src_quotebill_attach":
                // Quote components are hidden while the bid is not opened, only technically
                // opened, or under negotiation.
                if (BidOpenStatusEnums.NOOPEN.getValue().equals(openStatus) 
                        || BidOpenStatusEnums.TECOPEN.getValue().equals(openStatus)
                        || BidOpenStatusEnums.NEGOTIATE.getValue().equals(openStatus)) {
                    return false;
                }
                return true;
            case "src_purlist_item":
                return PdsCommonUtils.isShowPurlistItemBeforeOpen(this.getModel().getDataEntity());
            default:
                return super.isShowComponent(compKey);
        }
    }
    
    /**
     * Packages are matched on billid equal to this bill's key. With ischeckTecassess true, the
     * filter is billid AND (istecopen '1' OR isbizopen '1'). Otherwise it is billid AND isbizopen
     * '0'. The result is true when any package matches.
     */
    public boolean checkIsAllOpenComm(long projectId, boolean ischeckTecassess) {
        long billId = PdsCommonUtils.object2Long(this.getModel().getDataEntity().getPkValue());
        QFilter filters = new QFilter("billid", "=", billId);
        if(ischeckTecassess) {
            filters = filters.and(new QFilter("istecopen", "=", '1').or("isbizopen", "=", '1'));
        }else {
            filters = filters.and("isbizopen", "=", '0');
        }
        return QueryServiceHelper.exists("src_bidopenpackage", filters.toArray());

    }

}

/*
 * Adjusts the component template for the scorer task form. It decides which embedded components
 * are visible, which operations pass on to them, and what runs before the calculation operations.
 * beforeDoOperation saves the host form before a calculate, recalculate, ratio calculate or batch
 * decision, and it cancels that operation if the save fails. isDoCompOperation and
 * isDonothingOperation answer false for the scoring helper and analysis keys. On save or submit,
 * isDoCompOperation also writes entry data back between an attached component view and the host
 * view. isShowComponent sets visibility from the open status, whether suppliers open the bid, the
 * manual score flag and whether technical scoring is done offline.
 */
package kd.scm.src.common.comptpl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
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

public class SrcScorerTaskCompTplServiceImpl extends PdsCompTplServiceImpl {

    @Override
    public void beforeDoOperation(PdsCompTplContext context) {
        initParam(context);
        final BeforeDoOperationEventArgs beforeDoOperation = context.getBeforeDoOperationEventArgs();
        // The event source must be an AbstractOperate; any other source fails this cast with a
        // ClassCastException.
        final String opKey = ((AbstractOperate) beforeDoOperation.getSource()).getOperateKey();
        switch (opKey) {
            case "calculate":
            case "recalculate":
            case "ratiocalculate":
            case "batchdecision":
                // Each calculation key first saves the host form; if that save reports failure,
                // the original operation is cancelled, so a recalculate does not go ahead after a
                // failed save.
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

        // The parent's answer is computed up front and returned at the end; the early returns
        // below replace it with false for the two scoring keys and the two listed entities.
        final boolean isDoCompOperation = super.isDoCompOperation(operateKey, entityKey, isAttach);
        switch (operateKey) {
            case "scorehelper":
            case "scoreanalyse":
                return false;
            default:
                break;
        }
        if ("src_bidassess_doc".equals(entityKey) || "src_scorerdetail".equals(entityKey)) {
            return false;
        }

        if (isAttach) {
            // The page cache maps the entity key to the attached component's page id; if the
            // session no longer holds that view, the write-back is skipped but the parent's answer
            // is still returned.
            final String pageId = getPageCache().get(entityKey);
            final IFormView compView = SessionManager.getCurrent().getView(pageId);
            if (null != compView) {
                switch (operateKey) {
                    //回写数据调用src_purlist服务
                    case "save":
                    case "submit":
                        SrcPurListUtil.writeBackSrcEntryData(compView, getView());
                        break;
                    default:
                }
            }
        }
        return isDoCompOperation;
    }

    @Override
    public boolean isDonothingOperation(String operateKey, String entityKey, boolean isAttach) {
        // Only the scoring helper and analysis keys get false here; every other key keeps the
        // inherited answer.
        switch (operateKey) {
            case "scorehelper":
            case "scoreanalyse":
                return false;
            default:
                return super.isDonothingOperation(operateKey, entityKey, isAttach);
        }
    }

    @Override
    public boolean isShowComponent(String compKey) {
        // Both values are read on every call, before the switch, so each visibility check runs the
        // technical summary query even for component keys that never use it.
        final String openStatus = this.getModel().getDataEntity().getString("openstatus");
        boolean isOffline = isOffline();
        switch (compKey) {
            case "src_bidopen_tender":
            case "src_tenderinfo_summary":
            case "src_tender_quick":
            case "src_tenderinfo":
            case "src_biddiscard":
                return PdsCommonUtils.isShowTenderBeforeBidOpen(getModel().getDataEntity());
            case "src_scorerdetail":
                // Offline technical scoring hides the scorer detail; with no summary record, or
                // any other score type, it is shown.
                if(isOffline)
                    return false;
                return true;
            case "src_manualscore":
                if (this.getModel().getDataEntity().getBoolean("ismanualscore")) {
                    return true;
                }
                return false;
            case "src_bidopen_open":
                return !PdsCommonUtils.isOpenBySupplier(getModel().getDataEntity());
            case "src_supplier_open":
                return PdsCommonUtils.isOpenBySupplier(getModel().getDataEntity());
            case "src_quotebillquery":
            case "src_quotebill_attach":
                // The quote components appear only when the open status is none of not opened,
                // technical open or negotiate; any of those three hides them.
                if (!BidOpenStatusEnums.NOOPEN.getValue().equals(openStatus) && !BidOpenStatusEnums.TECOPEN.getValue().equals(openStatus) &&
                        !BidOpenStatusEnums.NEGOTIATE.getValue().equals(openStatus)) {
                    return true;
                } else {
                    return false;
                }
            case "src_purlist_item":
                return PdsCommonUtils.isShowPurlistItemBeforeOpen(getModel().getDataEntity());
            default:
                return super.isShowComponent(compKey);
        }
    }

    // 技术评分汇总的评分方式为 "2" 时视为线下评分
    private boolean isOffline() {
        // The technical score summary is matched on the same id as the host form's primary key.
        long projectId = PdsCommonUtils.object2Long(getModel().getDataEntity().getPkValue());
        QFilter filter = new QFilter("id", "=", projectId);
        DynamicObject obj = QueryServiceHelper.queryOne("src_bidassess_tecsum","id,scoretype" , filter.toArray());
        // A missing summary record counts as online scoring, just like any score type other than
        // "2".
        if(obj != null && StringUtils.equals("2", obj.getString("scoretype"))){
            return true;
        }
        return false;
    }
}

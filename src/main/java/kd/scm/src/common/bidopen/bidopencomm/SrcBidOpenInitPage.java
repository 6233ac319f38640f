/*
 * Sets toolbar visibility when the bid-opening page loads. The batch-decision button stays visible
 * only when the bill's open status equals BidOpenStatusEnums.OPEN and the flow config allows batch
 * decisions. Open and push buttons are hidden when the template lacks the open component. For
 * "src_aptitudeaudit" only the submit button is shown. Otherwise the facade decides the all-open
 * button, then the technical or business open button by entity, then the push button.
 */
package kd.scm.src.common.bidopen.bidopencomm;

import java.util.List;

import kd.bos.form.IFormView;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.enums.BidOpenStatusEnums;
import kd.scm.pds.common.util.ExtParameterUtils;
import kd.scm.pds.common.util.TemplateUtil;
import kd.scm.src.common.bidopen.ISrcBidOpenHandler;
import kd.scm.src.common.bidopen.SrcBidOpenContext;
import kd.scm.src.common.bidopen.SrcBidOpenFacade;

// 1. 界面初始化处理。
public class SrcBidOpenInitPage implements ISrcBidOpenHandler {

    /**
     * serialVersionUID.
     */
    private static final long serialVersionUID = 1L;

    public SrcBidOpenInitPage() {
    }

    @Override
    public void process(SrcBidOpenContext context) {
        initPage(context);
    }

    /**
     * 初始化
     *
     * @param context
     */
    protected void initPage(SrcBidOpenContext context) {
        IFormView view = context.getView();
        String entityKey = view.getEntityId();
        String bidopen_open = SrcBidOpenFacade.getBidOpenNameMap(context.getView().getModel().getDataEntity()).get("src_bidopen_open");
        //资质单据均显示
        SrcBidOpenFacade.setAptOpenButtonVisible(view);
        // Shown first so the two checks below only ever hide it.
        view.setVisible(true, "batchdecision");// 批量授予按钮显示
        String openStatus = context.getView().getModel().getDataEntity().getString("openstatus");
        if (BidOpenStatusEnums.OPEN.getValue().equals(openStatus)) {// 完成开标时才查看评标设置
            long sourceFlowId = SrmCommonUtil.getPkValue(context.getView().getModel().getDataEntity().getDynamicObject("srctype"));
            // Read from the flow config's extension parameters for the source flow and project,
            // defaulting to false.
            boolean isBatchDecision = ExtParameterUtils.convertToBoolen(ExtParameterUtils.getExtParameterValueById("pds_flowconfig", sourceFlowId,
                    "isbatchdecision", false, SrmCommonUtil.getPkValue(context.getView().getModel().getDataEntity())));
            if (!isBatchDecision) {
                view.setVisible(false, "batchdecision");// 不允许批量授予时，则按钮不显示
            }
        } else {
            view.setVisible(false, "batchdecision");// 未完成开标的情况下，批量授予按钮不显示
        }
        // Component keys come from the template entries of the bill.
        List<String> compKeyList = TemplateUtil.getCompKeyListByTplEntry(context.getView().getModel().getDataEntity(true), false);
        if (!compKeyList.contains(bidopen_open)) {
            // 1.不存在开标组件时。
            view.setVisible(Boolean.FALSE, "bar_allopen", "bar_tecopen", "bar_bizopen", "bar_push");
            return;
        }
        view.setVisible(true, "bar_submit");
        if ("src_aptitudeaudit".equals(entityKey)) {
            // 2.是否在资质单中调用
            return;
        }
        // 全部开标处理,根据全部开标组件是否存在进行按钮处理(不同情况处理)
        SrcBidOpenFacade.setOpenButtonVisible(view, "bar_allopen");
        // These three entities get the technical-open button, and every other entity gets the
        // business-open button.
        if ("src_bidassess".equals(entityKey)
                || "src_scorertask".equals(entityKey)
                || "src_aptitudeaudit2".equals(entityKey)) {
            SrcBidOpenFacade.setOpenButtonVisible(view, "bar_tecopen");
        } else {
            SrcBidOpenFacade.setOpenButtonVisible(view, "bar_bizopen");
        }
        SrcBidOpenFacade.setPushButtonVisible(view);
    }

}

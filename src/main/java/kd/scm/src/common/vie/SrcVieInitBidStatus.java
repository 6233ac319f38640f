/*
 * Shows the current bid status on the form and sets the visibility of the action buttons from it.
 * The status text is built from the context's status code, and the raw code is also written to the
 * bidstatusval field. tblstart shows only when paused, tblterminate only while bidding, bizopen
 * only when evaluating, and close when evaluating or paused.
 */
package kd.scm.src.common.vie;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.control.Label;
import kd.scm.pds.common.enums.SrcVieStatusEnums;
import kd.scm.pds.common.vie.PdsVieContext;

import org.apache.commons.lang3.StringUtils;

/**
 * 处理状态信息
 */
public class SrcVieInitBidStatus implements ISrcVieInitDynamic {

    @Override
    public void process(PdsVieContext ctx) {
        IFormView view = ctx.getView();

        String bidStatus = ctx.getBidStatus();
        SrcVieStatusEnums vieStatusEnums = SrcVieStatusEnums.getEnums(bidStatus);

        // 用标签控件显示当前状态
        Label bidStatusLable = (Label)view.getControl("bidstatus");
        // A blank status shows the not-started text instead of an enum name.
        if (StringUtils.isBlank(bidStatus)) {
            bidStatusLable.setText(
                ResManager.loadKDString("当前状态：未开始", "SrcVieInitBidStatus_0", "scm-src-common"));
        } else {
            bidStatusLable.setText(String.format(
                ResManager.loadKDString("当前状态：%1$s", "SrcVieInitBidStatus_1", "scm-src-common"),
                vieStatusEnums.getName()));
        }

        // Stores the raw status code in the model, including a blank one.
        view.getModel().setValue("bidstatusval", bidStatus);

        // 业务按钮状态
        if (vieStatusEnums.equals(SrcVieStatusEnums.BIDDING)) {
            view.setVisible(Boolean.FALSE, new String[] {"tblstart"});
            view.setVisible(Boolean.TRUE, new String[] {"tblterminate"});
        } else if (vieStatusEnums.equals(SrcVieStatusEnums.PAUSED)) {
            // 竞价被暂停，显示启动按钮，隐藏终止按钮和bizopen按钮
            view.setVisible(Boolean.TRUE, new String[] {"tblstart"});
            view.setVisible(Boolean.FALSE, new String[] {"tblterminate"});
            view.setVisible(Boolean.FALSE, new String[] {"bizopen"});
        } else {
            view.setVisible(Boolean.FALSE, new String[] {"tblstart"});
            view.setVisible(Boolean.FALSE, new String[] {"tblterminate"});
        }

        // This check runs after the block above and decides bizopen's final visibility, so bizopen
        // ends visible only in the evaluating status.
        if (vieStatusEnums.equals(SrcVieStatusEnums.EVALUATING)) {
            view.setVisible(Boolean.TRUE, new String[] {"bizopen"});
        } else {
            view.setVisible(Boolean.FALSE, new String[] {"bizopen"});
        }

        // 评审中或暂停时才显示关闭按钮
        if (vieStatusEnums.equals(SrcVieStatusEnums.EVALUATING) || vieStatusEnums.equals(SrcVieStatusEnums.PAUSED)) {
            ctx.getView().setVisible(Boolean.TRUE, new String[] {"close"});
        } else {
            ctx.getView().setVisible(Boolean.FALSE, new String[] {"close"});
        }
    }

}

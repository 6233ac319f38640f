/*
 * Fills the bidding hall's rule panel from the rule bill held in the context. process calls one
 * setter per rule in a fixed order, from open date through tax type to remaining bid count, and
 * ends with an empty hook. Each setter writes label text, and several also copy values into the
 * form model or rename grid column headers. setBidtime also stores the duration in seconds back
 * into the context, where later code can read it. Subclasses can override any protected setter or
 * fill setOtherRule.
 */
package kd.scm.src.common.vie;

import java.text.MessageFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.scm.common.util.DateUtil;
import kd.scm.pds.common.enums.QuoteTurnsEnums;
import kd.scm.pds.common.enums.VieTurnsEnums;
import kd.scm.pds.common.vie.PdsVieContext;
import kd.scm.pds.common.vie.PdsVieHelper;

public class SrcVieInitVieRule implements ISrcVieInitStatic {

    private static final long serialVersionUID = 1L;

    @Override
    public void process(PdsVieContext context) {
        // Every setter reads only the rule bill and the view, so changing the order changes only
        // when each label is written. The exception is setBidtime, which also updates the
        // context's bidtimes.
        this.setOpendate(context);
        this.setBidtime(context);
        this.setDelaytime(context);
        this.setOpenRank(context);
        this.setTendency(context);
        this.setViePattern(context);
        this.setVieType(context);
        this.setVieTurns(context);
        this.setVieTaxType(context);
        this.setRestofBidCount(context);
        this.setOtherRule(context);
    }

    protected void setOpendate(PdsVieContext context) {
        // 竞价开启时间
        Date openDate = context.getVieBillObj().getDate("opendate");
        String openDateStr = DateUtil.date2str(openDate, null);
        Label opendateLable = context.getView().getControl("opendate");
        opendateLable.setText(openDateStr);
    }

    protected void setBidtime(PdsVieContext context) {
        // 持续时间
        int bidTime = context.getVieBillObj().getInt("bidtime");
        // The rule stores minutes, but the context gets seconds; for example, 5 minutes becomes
        // 300.
        context.setBidtimes(bidTime * 60);
        Label bidtimeLable = context.getView().getControl("bidtime");
        bidtimeLable.setText(
                MessageFormat.format(ResManager.loadKDString("{0}分钟", "SrcVieInitVieRule_0", "scm-src-common"), bidTime));
    }

    protected void setDelaytime(PdsVieContext context) {
        // 自動延時時間
        int delaytime = context.getVieBillObj().getInt("delaytime");
        Label delaytimeLable = context.getView().getControl("delaytime");
        delaytimeLable
                .setText(MessageFormat.format(ResManager.loadKDString("{0}秒", "SrcVieInitVieRule_1", "scm-src-common"), delaytime));
    }

    protected void setOpenRank(PdsVieContext context) {
        // 竞价时是否公开排名
        Label open2Lable = context.getView().getControl("open2");
        boolean isOpenRank = context.getVieBillObj().getBoolean("open2");
        if (isOpenRank) {
            open2Lable.setText(ResManager.loadKDString("公开排名", "SrcVieInitVieRule_2", "scm-src-common"));
        } else {
            open2Lable.setText(ResManager.loadKDString("不公开排名", "SrcVieInitVieRule_3", "scm-src-common"));
        }
        // The flag is written into the model field isopenrank as well as shown on the label, so
        // the form data carries it.
        context.getView().getModel().setValue("isopenrank", isOpenRank);

    }

    protected void setTendency(PdsVieContext context) {
        // 加价或降价
        Label tendencyLable = context.getView().getControl("tendency");
        String tendency = context.getVieBillObj().getString("tendency");
        // Only "1", "2" and "3" set a text. Any other value leaves the tendency label as it was.
        if (tendency.equals("1")) {
            tendencyLable.setText(ResManager.loadKDString("只允许降价", "SrcVieInitVieRule_4", "scm-src-common"));

        } else if (tendency.equals("2")) {
            tendencyLable.setText(ResManager.loadKDString("只允许加价", "SrcVieInitVieRule_5", "scm-src-common"));
        } else if (tendency.equals("3")) {
            tendencyLable.setText(ResManager.loadKDString("允许加价或降价", "SrcVieInitVieRule_6", "scm-src-common"));
        }
    }

    protected void setViePattern(PdsVieContext context) {
        String viePattern = context.getViePattern();
        // The helper returns titles keyed viepattern, viefrom and vieto for this pattern and tax
        // type. One title goes to the label and two become column headers.
        Map<String, String> viePatternTitleMap = PdsVieHelper.getViePatternTitle(viePattern,
                context.getVieBillObj().getString("taxtype"));

        // 竞价模式
        Label viePatternLable = context.getView().getControl("labviepattern");
        viePatternLable.setText(viePatternTitleMap.get("viepattern"));
        context.getView().getModel().setValue("viepattern", viePattern);

        // 按竞价模式设置分录列标题
        EntryGrid entryGrid = context.getView().getControl("entryentity");
        // Each column gets its own map, and headers are set for the zh_CN locale only.
        Map<String, Object> map = new HashMap<>();
        map.put("zh_CN", viePatternTitleMap.get("viefrom"));
        entryGrid.setColumnProperty("viefrom", "header", map);
        map = new HashMap<>();
        map.put("zh_CN", viePatternTitleMap.get("vieto"));
        entryGrid.setColumnProperty("vieto", "header", map);

        // 是否启用区域控制
        String isRegionControl = context.getVieBillObj().getString("isregioncontrol");
        // The rule stores a string flag, and only "1" becomes true in the model's boolean field.
        if ("1".equals(isRegionControl)) {
            context.getView().getModel().setValue("isregioncontrol", true);
        } else {
            context.getView().getModel().setValue("isregioncontrol", false);
        }
    }

    protected void setVieType(PdsVieContext context) {
        // 竞价方式（A-降价 B-加价）
        Label vieTypeLable = context.getView().getControl("vietype");
        String vieType = context.getVieBillObj().getString("vietype");
        // The empty defaults mean that any vietype other than "A" or "B" gives the vieratio and
        // viediffer columns blank headers.
        String vieratio = "";
        String viediffer = "";
        if (vieType.equals("A")) {
            vieTypeLable.setText(
                    ResManager.loadKDString("降价(反向拍卖)", "SrcVieInitVieRule_7", "scm-src-common"));
            vieratio = ResManager.loadKDString("↓ 下调比率(%)", "SrcVieInitVieRule_17", "scm-src-common");
            viediffer = ResManager.loadKDString("↓ 下调价差", "SrcVieInitVieRule_18", "scm-src-common");
        } else if (vieType.equals("B")) {
            vieTypeLable.setText(
                    ResManager.loadKDString("加价(正向拍卖)", "SrcVieInitVieRule_8", "scm-src-common"));
            vieratio = ResManager.loadKDString("↑ 上浮比率(%)", "SrcVieInitVieRule_19", "scm-src-common");
            viediffer = ResManager.loadKDString("↑ 上浮价差", "SrcVieInitVieRule_20", "scm-src-common");
        }
        EntryGrid entryGrid = context.getView().getControl("entryentity");
        Map<String, Object> map = new HashMap<>();
        map.put("zh_CN", vieratio);
        entryGrid.setColumnProperty("vieratio", "header", map);
        map = new HashMap<>();
        map.put("zh_CN", viediffer);
        entryGrid.setColumnProperty("viediffer", "header", map);
    }

    protected void setVieTurns(PdsVieContext context) {
        String turns = context.getTurns();

        // 报名轮次
        String turnsName = QuoteTurnsEnums.getTurnsName(turns);
        Label turnsLable = context.getView().getControl("labturns");
        turnsLable.setText(turnsName);
        context.getView().getModel().setValue("turns", turns);

        // 竞价轮次
        String vieturns = context.getVieturns();
        // The round and the bidding turn are each shown by their enum name and also written back
        // into the model as raw codes.
        String vieTurnsName = VieTurnsEnums.getTurnsName(vieturns);
        Label vieTurnsLable = context.getView().getControl("labvieturns");
        vieTurnsLable.setText(vieTurnsName);
        context.getView().getModel().setValue("vieturns", vieturns);
    }

    protected void setVieTaxType(PdsVieContext context) {
        // 竞价含税类型
        String taxType = PdsVieHelper.getTaxType(context.getVieBillObj());
        context.getView().getModel().setValue("taxtype", taxType);
        Label taxTypeLable = context.getView().getControl("labtaxtype");
        // "1" means tax-inclusive entry and "2" means tax-exclusive entry. Any other value,
        // including null, shows the in-price tax text.
        if ("1".equals(taxType)) {
            taxTypeLable.setText(
                    ResManager.loadKDString("录入含税价", "SrcVieInitVieRule_9", "scm-src-common"));
        } else if ("2".equals(taxType)) {
            taxTypeLable.setText(
                    ResManager.loadKDString("录入未税价", "SrcVieInitVieRule_10", "scm-src-common"));
        } else {
            taxTypeLable.setText(
                    ResManager.loadKDString("价内税(含税)", "SrcVieInitVieRule_11", "scm-src-common"));
        }
        // The decision type and sum type are derived from the rule bill and stored in the model,
        // with no label.
        context.getView().getModel().setValue("decisiontype",
                PdsVieHelper.getDecisionType(context.getVieBillObj()));
        context.getView().getModel().setValue("sumtype", PdsVieHelper.getSumType(context.getVieBillObj()));
    }

    protected void setRestofBidCount(PdsVieContext context) {
        Label restofbidcount = context.getView().getControl("restofbidcount");
        int bidCount = context.getVieBillObj().getInt("bidcount");
        // A rule bid count of 0 means unlimited, so the method returns before computing a
        // remaining count.
        if (bidCount == 0) {
            restofbidcount.setText(
                    ResManager.loadKDString("不限制", "SrcVieInitVieRule_12", "scm-src-common"));
            return;
        }
        // The number of bids already made comes from the form's own bidcount field, not from the
        // rule bill.
        int hasBidCount = context.getView().getModel().getDataEntity().getInt("bidcount");
        // The result is clamped at zero: a limit of 5 with 3 used gives 2, and a limit of 5 with 7
        // used gives 0.
        int restBidcount = bidCount - hasBidCount <= 0 ? 0 : bidCount - hasBidCount;
        restofbidcount.setText(
                MessageFormat.format(ResManager.loadKDString("{0}次", "SrcVieInitVieRule_13", "scm-src-common"), restBidcount));
    }

    /**
     * 设置其他规则
     */
    protected void setOtherRule(PdsVieContext context) {
    }
}

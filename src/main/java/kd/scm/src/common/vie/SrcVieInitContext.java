/*
 * Builds a PdsVieContext for a bid, either from a form view whose custom parameter billid gives
 * the project id, or directly from a project id. Both paths then fill the context the same way
 * from the bid main bill. Reduction, pattern, name, org, currency and bid-count settings are
 * copied from the bill. Turns, vie turns and status come from the latest turns row, or else from
 * the negotiation turns and the bill's own status. Refresh intervals, autosave time and the price
 * list mode are read from app parameters. Source-flow extension parameters decide whether bid
 * counts go by turns and how they are grouped.
 */
package kd.scm.src.common.vie;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.IFormView;
import kd.scm.common.util.ParamUtil;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.enums.QuoteTurnsEnums;
import kd.scm.pds.common.enums.SrcVieStatusEnums;
import kd.scm.pds.common.enums.VieTurnsEnums;
import kd.scm.pds.common.util.ExtParameterUtils;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.vie.PdsVieContext;
import kd.scm.pds.common.vie.PdsVieHelper;

/**
 * 初始化竞标上下文信息
 */
public class SrcVieInitContext implements ISrcVieInitContext {

    private static final long serialVersionUID = 1L;

    @Override
    public PdsVieContext createVieContext(IFormView view) {
        // The view is set only on this path; the project-id overload never calls setView.
        PdsVieContext context = PdsVieHelper.getContextInstance();
        context.setView(view);

        Map<String, Object> paraMap = context.getView().getFormShowParameter().getCustomParams();
        context.setProjectId(PdsCommonUtils.object2Long(paraMap.get("billid")));

        setContextValue(context);
        return context;
    }

    @Override
    public PdsVieContext createVieContext(long projectId) {
        PdsVieContext context = PdsVieHelper.getContextInstance();
        context.setProjectId(projectId);
        setContextValue(context);
        return context;
    }

    private void setContextValue(PdsVieContext context) {

        // 竞标主单
        DynamicObject vieBillObj = PdsVieHelper.getVieBillObj(context.getProjectId());
        context.setVieBillObj(vieBillObj);

        // 降价方式
        context.setReduceType(vieBillObj.getString("reducetype"));

        // 降幅
        context.setReducePct(vieBillObj.getBigDecimal("reducepct"));

        // 竞价方法
        String viePattern = vieBillObj.getString("viepattern");
        // A blank pattern defaults to 1.
        context.setViePattern(StringUtils.isBlank(viePattern) ? "1" : viePattern);

        // 竞标单名称
        context.setBidName(context.getVieBillObj().getString("bidname"));

        // 组织
        context.setOrgId(context.getVieBillObj().getLong("org.id"));

        // 本位币
        context.setLocCurrencyId(context.getVieBillObj().getLong("currency.id"));

        // 竞价次数
        context.setBidtimes(context.getVieBillObj().getInt("bidtime"));

        // 取最新竞标轮次及其竞标状态
        DynamicObject vieTurnsObj = PdsVieHelper.getLastVieTurnsObj(context.getVieBillObj(), null);
        if (vieTurnsObj != null) {
            context.setTurns(vieTurnsObj.getString("turns"));
            context.setVieturns(vieTurnsObj.getString("vieturns"));
            context.setBidStatus(vieTurnsObj.getString("turnsbidstatus"));
        } else {
            // 竞标单无竞标轮次记录时，取最新议价轮次
            String negTurns =
                PdsVieHelper.getLastNegTurns(PdsVieHelper.getLastNegTurnsObj(SrmCommonUtil.getPkValue(context.getVieBillObj())));
            // Fallback example: a last negotiation turns value of 2 gives turns 2, while null or 0
            // gives the NEGOTIATE00 value. On this path, vie turns is always VIE01.
            if (null != negTurns && !"0".equals(negTurns)) {
                context.setTurns(negTurns);
            } else {
                context.setTurns(QuoteTurnsEnums.NEGOTIATE00.getValue());
            }
            context.setVieturns(VieTurnsEnums.VIE01.getValue());

            String bidStatus = context.getVieBillObj().getString("bidstatus");
            if (StringUtils.isBlank(bidStatus)) {
                // A bill without a status is treated as BEENEXAMINED.
                context.setBidStatus(SrcVieStatusEnums.BEENEXAMINED.getValue());
            } else {
                context.setBidStatus(bidStatus);
            }
        }

        // 竞价技术方案
        context.setVieTechScheme("1");

        // src刷新间隔
        Object srcRefreshTimes = ParamUtil.getParamObj("0DUM2+6E41IA", "srcrefreshtimes");
        if (!Objects.isNull(srcRefreshTimes)) {
            // Each interval is set only when the parameter exists. Its text must parse as an
            // integer, or Integer.parseInt throws NumberFormatException.
            context.setSrcRefreshTimes(Integer.parseInt(srcRefreshTimes.toString()));
        }

        // tnd刷新间隔
        Object tndRefreshTimes = ParamUtil.getParamObj("0DUM2+6E41IA", "tndrefreshtimes");
        if (!Objects.isNull(tndRefreshTimes)) {
            context.setTndRefreshTimes(Integer.parseInt(tndRefreshTimes.toString()));
        }

        // 竞标节点自动保存时长
        Object autoSaveTimes = ParamUtil.getParamObj("0DUM2+6E41IA", "autosavetimes");
        if (!Objects.isNull(autoSaveTimes)) {
            context.setAutoSaveTimes(Integer.parseInt(autoSaveTimes.toString()));
        }
        // 报价清单模式，竞标单未设置时取应用参数，默认3
        Object vie_purlist = vieBillObj.get("vie_purlist");
        // The bill's own value comes first. A blank one falls back to the app parameter, and if
        // that is null too, the mode becomes 3.
        if (StringUtils.isBlank(vie_purlist)) {
            vie_purlist = ParamUtil.getParamObj("0DUM2+6E41IA", "vie_purlist");
        }
        if (!Objects.isNull(vie_purlist)) {
            context.setVie_purlist(vie_purlist.toString());
        } else {
            context.setVie_purlist("3");
        }
        // 是否按轮次统计竞价情况
        setBidCountByTurns(context);
        // 查看供应商竞标情况展现类型 1-按项目，2-按包，3-按清单
        setBidCountType(context);

        // The extension properties come from the field mapping between src_vie_detailf7 and
        // src_purlistf7.
        List<String> extProperties = PdsCommonUtils.getPropertiesFromFieldMapper("src_vie_detailf7", "src_purlistf7");
        context.setExtProperties(extProperties);
    }

    private void setBidCountByTurns(PdsVieContext context) {
        // 取寻源流程配置的扩展参数
        long sourceFlowId = SrmCommonUtil.getPkValue(context.getVieBillObj().getDynamicObject("srctype"));
        // Reads isbidcountbyturns for the bill's source flow (srctype) and converts the value to a
        // boolean.
        boolean isBidCountByTurns = ExtParameterUtils.convertToBoolen(ExtParameterUtils.getExtParameterValueById("pds_flowconfig", sourceFlowId,
                "isbidcountbyturns", true, SrmCommonUtil.getPkValue(context.getVieBillObj())));
        context.setBidCountByTurns(isBidCountByTurns);
    }

    private void setBidCountType(PdsVieContext context) {
        long sourceFlowId = SrmCommonUtil.getPkValue(context.getVieBillObj().getDynamicObject("srctype"));
        String bidCountType =
            PdsCommonUtils.object2String(ExtParameterUtils.getExtParameterValueById("pds_flowconfig", sourceFlowId,
                "isbidcounttype",
                "1", SrmCommonUtil.getPkValue(context.getVieBillObj())), "1");
        // Codes 1, 2 and 3 map to project, package and purlist, and object2String turns a missing
        // value into 1. Any other code leaves the context's bid count type unchanged.
        if ("1".equals(bidCountType)) {
            context.setBidCountType("project");
        } else if ("2".equals(bidCountType)) {
            context.setBidCountType("package");
        } else if ("3".equals(bidCountType)) {
            context.setBidCountType("purlist");
        }
    }
}

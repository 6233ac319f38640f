/*
 * Works out the bid-opening status of a project after opening and writes it to the
 * src_bidopen_open record and to the project cache. setBidOpenStatus runs a fixed chain of checks
 * in order: archived, terminated or ended, decided, negotiating, per-item open flags by opening
 * type, opened item entries, then source type. The first check that returns non-null wins, so an
 * earlier check overrides every later one. Most checks are existence queries keyed on the project
 * id, and only the opening-type check reads the loaded record's entries. The last check ends with
 * a no-open fallback.
 */
package kd.scm.src.common.bidopen.afterhandle;

import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.enums.BidOpenStatusEnums;
import kd.scm.pds.common.enums.ProcessStatusEnums;
import kd.scm.pds.common.enums.ProjectStatusEnums;
import kd.scm.pds.common.enums.SourceTypeEnums;
import kd.scm.pds.common.util.PdsObjectCacheUtils;
import kd.scm.src.common.bidopen.ISrcBidOpenAfterHandler;
import kd.scm.src.common.bidopen.SrcBidOpenContext;

/**
 * 更新开标状态
 *
 */
public class SrcProjectStatusHandler implements ISrcBidOpenAfterHandler {
    private static final long serialVersionUID = 1L;

    @Override
    public void process(SrcBidOpenContext context) {
        setBidOpenStatus(context);

    }

    /**
     * 设置开标状态
     *
     * @param context：上下文
     */
    protected void setBidOpenStatus(SrcBidOpenContext context) {
        // The opening record shares the project id; without one the method returns before saving
        // or caching anything.
        DynamicObject openObj = BusinessDataServiceHelper.loadSingle(context.getProjectId(), "src_bidopen_open");
        if (null == openObj) {
            return;
        }
        // Starts as null so each check below runs only while no earlier check has produced a
        // status.
        String openStatus = null;

        // 1、查询该行业项目下是否存在归档单据，存在则开标状态为归档中
        if (null == openStatus) {
            openStatus = this.getArchiveStatus(context);
        }
        // 2、获取项目状态（流标、提前终止），判断开标状态
        if (null == openStatus) {
            openStatus = this.getTeminalStatus(context);
        }
        // 3、获取定标单，判断开标状态
        if (null == openStatus) {
            openStatus = this.getDecisionStatus(context);
        }
        // 4、获取协商议价，若存在（没有确立开标时间），则开标状态为协商中
        if (null == openStatus) {
            openStatus = this.getNegotiateStatus(context);
        }
        // 5、根据开标方式及标的开标情况调用对应的方法
        if (null == openStatus) {
            openStatus = this.getPackageOpenStatus(context, openObj);
        }
        // 6、存在已开标的标的，开标状态为开标中
        if (null == openStatus) {
            openStatus = this.getOfflineOpenStatus(context);
        }
        // 7、根据项目来源判断开标状态
        if (null == openStatus) {
            openStatus = this.getOpenStatusBySourceType(context);

        }
        // The save runs before the cache write, and saveOpenStatus itself skips when the status is
        // still null.
        this.saveOpenStatus(context, openObj, openStatus);

        // 将开标状态存入缓存
        PdsObjectCacheUtils.setProjectParam(context.getProjectId(), "openstatus", openStatus);

    }

    /**
     * 获取归档状态
     *
     * @return 归档中
     */
    private String getArchiveStatus(SrcBidOpenContext context) {
        // Looks for an audited src_placeonfile bill whose id equals the project id.
        QFilter archivefilters = new QFilter("id", "=", context.getProjectId());
        archivefilters.and("billstatus", "=", BillStatusEnum.AUDIT.getVal());
        if (QueryServiceHelper.exists("src_placeonfile", archivefilters.toArray())) {
            return BidOpenStatusEnums.ARCHIVED.getValue();
        }
        return null;
    }

    /**
     * 是否提前终止/流标
     *
     * @return 流标/提前终止
     */
    private String getTeminalStatus(SrcBidOpenContext context) {
        QFilter teminalfilters = new QFilter("id", "=", context.getProjectId());
        // Either the CLOSED or the TERMINATED business status maps to the same TERMINATED opening
        // status.
        teminalfilters.and(new QFilter("bizstatus", "=", ProcessStatusEnums.CLOSED.getValue()).or("bizstatus", "=", ProcessStatusEnums.TERMINATED.getValue()));
        // 返回项目状态为流标/提前终止
        if (QueryServiceHelper.exists("src_project", teminalfilters.toArray())) {
            return BidOpenStatusEnums.TERMINATED.getValue();
        }
        return null;
    }

    /**
     * 定标状态
     *
     * @return 定标
     */
    private String getDecisionStatus(SrcBidOpenContext context) {
        QFilter decfilters = new QFilter("id", "=", context.getProjectId());
        decfilters.and("billstatus", "=", BillStatusEnum.AUDIT.getVal());
        // Only an audited src_decision bill with the project id counts; an unaudited one lets the
        // chain go on.
        if (QueryServiceHelper.exists("src_decision", decfilters.toArray())) {
            return BidOpenStatusEnums.DECISION.getValue();
        }
        return null;
    }

    /**
     * 是否协商
     *
     * @return 协商
     */
    private String getNegotiateStatus(SrcBidOpenContext context) {
        QFilter negfilters = new QFilter("project", "=", context.getProjectId());
        // Only negotiation bills of the project with isquotebidopen "0" count here.
        negfilters.and("isquotebidopen", "=", "0");
        if (QueryServiceHelper.exists("src_negotiatebill", negfilters.toArray())) {
            return BidOpenStatusEnums.NEGOTIATE.getValue();
        }
        return null;
    }

    /**
     * 根据开标方式及标的开标情况判断开标状态 开标安排开标方式
     *
     * @return 开标，技术开标，商务开标
     */
    private String getPackageOpenStatus(SrcBidOpenContext context, DynamicObject openObj) {
        DynamicObjectCollection rows = openObj.getDynamicObjectCollection("entryentity");
        // A missing or empty entry list returns null so the later checks decide.
        if (null == rows || rows.size() == 0) {
            return null;
        }
        String openType = openObj.getString("opentype");
        // 一阶段
        if ("1".equals(openType) || "9".equals(openType)) {
            // For opening types "1" and "9", one row with either flag set is enough for OPEN.
            if (rows.stream().anyMatch((e) -> {
                return e.getBoolean("istecopen") || e.getBoolean("isbizopen");
            })) {
                return BidOpenStatusEnums.OPEN.getValue();
            }
        } else if ("4".equals(openType)) {
            // For type "4" the two flags are gathered across all rows separately, so they need not
            // be on the same row. Example: rows [tec only, biz only] give OPEN, rows [tec only]
            // give TECOPEN, rows [biz only] give BIZOPEN, and rows with no flags fall through to
            // null.
            boolean isTecOpen = false;
            boolean isBizOpen = false;
            if (rows.stream().anyMatch((e) -> {
                return e.getBoolean("istecopen");
            })) {
                isTecOpen = true;
            }
            if (rows.stream().anyMatch((e) -> {
                return e.getBoolean("isbizopen");
            })) {
                isBizOpen = true;
            }
            if (isTecOpen && isBizOpen) {
                return BidOpenStatusEnums.OPEN.getValue();
            }

            if (isTecOpen) {
                return BidOpenStatusEnums.TECOPEN.getValue();
            }
            if (isBizOpen) {
                return BidOpenStatusEnums.BIZOPEN.getValue();
            }
        } else {
            // For any other type, a business-opened row gives OPEN even without a technical flag,
            // and technical-only rows give TECOPEN.
            if (rows.stream().anyMatch((e) -> {
                return e.getBoolean("isbizopen");
            })) {
                return BidOpenStatusEnums.OPEN.getValue();
            }

            if (rows.stream().anyMatch((e) -> {
                return e.getBoolean("istecopen");
            })) {
                return BidOpenStatusEnums.TECOPEN.getValue();
            }
        }
        return null;
    }

    /**
     * 根据标的是否已开标判断开标状态
     *
     * @param context：上下文
     */
    private String getOfflineOpenStatus(SrcBidOpenContext context) {
        // 是否存在标的已开标
        QFilter purlistfilters = new QFilter("project", "=", context.getProjectId());
        // Any src_purlistf7 entry of the project in the OPENED status is enough for OPEN.
        purlistfilters.and("entrystatus", "=", ProjectStatusEnums.OPENED.getValue());
        if (QueryServiceHelper.exists("src_purlistf7", purlistfilters.toArray())) {
            return BidOpenStatusEnums.OPEN.getValue();
        }
        return null;
    }

    /**
     * 根据项目来源判断开标状态
     *
     * @param context：上下文
     */
    private String getOpenStatusBySourceType(SrcBidOpenContext context) {
        // Read from the context's bill object. A null number becomes an empty string, so the
        // equals calls below cannot throw and the method reaches the NOOPEN default.
        String sourceType = context.getBillObj().getString("sourcetype.number");
        if (Objects.isNull(sourceType)) {
            sourceType = "";
        }

        // 询比价直接定标
        if (sourceType.equals(SourceTypeEnums.INPUT_PRICE.getValue())) {
            return BidOpenStatusEnums.DECISION.getValue();
        }
        // 直接开标
        if (sourceType.equals(SourceTypeEnums.DIRECT_PUR.getValue()) || sourceType.equals(SourceTypeEnums.NET_PUR.getValue())
                || sourceType.equals(SourceTypeEnums.INTERNAL_SALE.getValue())) {
            return BidOpenStatusEnums.OPEN.getValue();
        }
        // 默认是不开标
        return BidOpenStatusEnums.NOOPEN.getValue();
    }

    /**
     * 保存到数据库
     *
     * @param context：上下文
     * @param openObj：开标单据
     * @param openStatus：状态
     */
    private void saveOpenStatus(SrcBidOpenContext context, DynamicObject openObj, String openStatus) {
        // Nothing is written when either argument is null.
        if (null == openObj || null == openStatus) {
            return;
        }
        openObj.set("openstatus", openStatus);
        // The save's result map replaces the one on the context, so later readers see this save's
        // outcome.
        Map<String, Object> resultMap = SrmCommonUtil.saveDynamicObject("src_bidopen_open", new DynamicObject[]{openObj});
        context.setResultMap(resultMap);
    }
}

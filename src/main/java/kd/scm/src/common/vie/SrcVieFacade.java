/*
 * Static entry points for the bidding hall. Most operations get a handler list from SrcVieFactory
 * and run it in order over one PdsVieContext. The handlers set flags (authority, succeeded,
 * verify, add-time) and messages that the facade reads afterwards. vieHandle verifies authority,
 * then dispatches a user action by handle type. Finishing runs on a fresh context, stops at the
 * first failing handler, saves the collected data in one transaction, then updates the open status
 * and runs the synthetic calculation. Adding time and restarting start the background countdown
 * daemon on success. The other helpers query and mark quote bills, cost detail bills and supplier
 * ids for a project and turn.
 */
package kd.scm.src.common.vie;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.threads.ThreadPools;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.common.util.ExceptionUtil;
import kd.scm.pds.common.enums.ProcessStatusEnums;
import kd.scm.pds.common.enums.SrcVieStatusEnums;
import kd.scm.pds.common.vie.PdsVieContext;
import kd.scm.pds.common.vie.PdsVieHelper;
import kd.scm.src.common.bidopen.SrcBidOpenFacade;
import kd.scm.src.common.calc.SrcCalcHelper;

/**
 *
 * 竞价接口
 *
 */
public class SrcVieFacade {

    /**
     * 缓存更新数据到Redis（初始化）
     * 包含初始化缓存和更新缓存
     *
     * @param context
     */
    public static void initRedisCache(PdsVieContext context) {
        // Only tech schemes "2" and "3" use the Redis cache, and only while the helper's
        // initialize flag allows it. Setting the flag to "0" afterwards stops later calls from
        // reloading until something sets it again.
        if ((context.getVieTechScheme().equals("2") || context.getVieTechScheme().equals("3"))
                && PdsVieHelper.isInitializeRedisCache(context)) {
            // Removes the per-purlist keys first, then runs the chain in order: read from the
            // database, process, write to Redis.
            initSupRankPriceMap(context);
            SrcVieFactory.getSrcRedisUpdateFromDB().getData(context).handleData(context).updateRedis(context);
            PdsVieHelper.allowInitializeRedisCache(context, "0");
        }
    }

    /**
     * 删除竞价大厅中，项目、采购清单维度下的缓存数据
     *
     * @param context
     */
    public static void initSupRankPriceMap(PdsVieContext context) {
        QFilter qfilter = new QFilter("project", "=", context.getProjectId());
        DynamicObjectCollection rows = QueryServiceHelper.query("src_vie_detailf7", "purlist.id", qfilter.toArray());
        Set<Long> purlistIdSet = rows.stream().map(e -> e.getLong("purlist.id")).collect(Collectors.toSet());
        for (Long purlistId:purlistIdSet) {
            // The key is the project id, a '|' and the purlist id; project 100 and purlist 7 give
            // "100|7". Rows that repeat a purlist collapse in the set, so each key is removed
            // once.
            String key = String.valueOf(context.getProjectId()) + '|' + String.valueOf(purlistId);
            PdsVieHelper.getInstance().remove(key);
        }
    }

    /**
     * 设置动态信息
     *
     * @param context
     */
    public static void initVieDynamic(PdsVieContext context) {
        List<ISrcVieInitDynamic> srcVieInitDynamics = SrcVieFactory.getSrcVieInitDynamics();
        for (ISrcVieInitDynamic srcVieInitDynamic : srcVieInitDynamics) {
            srcVieInitDynamic.process(context);
        }
    }

    /**
     * 设置静态
     *
     * @param context
     */
    public static void initVieStatic(PdsVieContext context) {
        List<ISrcVieInitStatic> srcVieInitStatics = SrcVieFactory.getSrcVieInitStatics();
        for (ISrcVieInitStatic srcVieInitStatic : srcVieInitStatics) {
            srcVieInitStatic.process(context);
        }
    }

    /**
     * 倒计时刷新数据
     *
     * @param view
     */
    public static void refreshByCountDown(IFormView view) {
        // One context serves every handler, so each one sees what the earlier ones set.
        PdsVieContext context = SrcVieFactory.createVieContext(view);
        List<ISrcVieCDByRefresh> handlers = SrcVieFactory.getSrcVieCDByRefresh();
        for (ISrcVieCDByRefresh handler : handlers) {
            handler.process(context);
        }
    }

    /**
     * 到时刷新
     *
     * @param view
     */
    public static void refreshByTimeOut(IFormView view) {
        // Unlike the countdown path, this runs a single time-out handler on a new context.
        SrcVieFactory.getSrcVieCDByTimeOut().process(SrcVieFactory.createVieContext(view));
    }

    /**
     * 刷新排名
     *
     * @param context
     */
    public static void refreshRank(PdsVieContext context) {
        // 报价的数据从数据库中获取
        if (context.getVieTechScheme().equals("1")) {
            // For schemes other than "1" this method does nothing.
            SrcVieFactory.getSrcQuoteRefreshFromDB().getData(context).handleData(context).refreshData(context);
        }
    }

    /**
     * 保存竞价完成数据
     *
     * @param context
     */
    public static void saveFinishData(PdsVieContext context) {
        // 获取数据
        Map<String, DynamicObject[]> finishData = context.getFinishData();
        // A null or empty map counts as failure: the message is set and nothing is saved.
        if (finishData == null || finishData.size() == 0) {
            context.setSucced(Boolean.FALSE);
            context.setMessage(ResManager.loadKDString("没有需要保存的数据。", "SrcVieFacade_0",
                    "scm-src-common", new Object[0]));
            return;
        }

        // Every entry saves inside one required transaction. On any exception the transaction is
        // marked for rollback, succeeded is cleared, and the stack trace is rethrown as a business
        // exception. When the map comes from setFinishData it is a HashMap, so the order of the
        // entries is not fixed.
        try (TXHandle h = TX.required()) {
            try {
                for (Map.Entry<String, DynamicObject[]> entry : finishData.entrySet()) {
                    // 执行保存数据
                    SaveServiceHelper.save(entry.getValue());
                }
            } catch (Exception e) {
                context.setSucced(Boolean.FALSE);
                h.markRollback();
                throw new KDBizException(ExceptionUtil.getStackTrace(e));
            }
        }
    }

    /**
     * 设置竞价提交完成数据
     *
     * @param context
     * @param key
     * @param dataObjs
     */
    public static void setFinishData(PdsVieContext context, String key, DynamicObject[] dataObjs) {
        Map<String, DynamicObject[]> finishData = context.getFinishData();
        if (finishData == null) {
            // The map is created on first use. A repeated key replaces the earlier array.
            finishData = new HashMap<>(8);
        }
        finishData.put(key, dataObjs);

        // Writing the map back stores a newly created map; for an existing map it is the same
        // instance.
        context.setFinishData(finishData);
    }

    /**
     * 对竞价动作进行操作
     *
     * @param context
     */
    public static void vieHandle(PdsVieContext context) {
        // Verifiers run only while the authority flag is true. A context that starts with it false
        // runs no verifier and returns just below.
        vieAuthorityVerify(context);
        if (!context.isAuthority()) {
            return;
        }

        // "C" reaches vieTerminate, which has an empty body, and "D" ignores the add-time result.
        // Unknown types do nothing, and a null type throws NullPointerException.
        switch (context.getHandleType()) {
            case "B":
                vieFinish(context);
                break;
            case "C":
                vieTerminate(context);
                break;
            case "D":
                vieAddTime(context);
                break;
            case "F":
                vieDelayTime(context);
                break;
            case "A":
                viePause(context);
                break;
            case "E":
                vieRestart(context);
                break;
            default:
                break;
        }
    }

    /**
     * 竞价权限验证
     *
     * @param context
     */
    public static void vieAuthorityVerify(PdsVieContext context) {
        List<ISrcVieAuthorityVerify> authorityVerifys = SrcVieFactory.getSrcVieAuthorityVerify();
        for (ISrcVieAuthorityVerify authorityVerify : authorityVerifys) {
            // After a verifier clears the flag the rest are skipped, so the first refusal's
            // message is the one kept.
            if (context.isAuthority()) {
                authorityVerify.process(context);
            }
        }
    }

    /**
     * 竞价加时
     *
     * @param context
     * @return
     */
    public synchronized static boolean vieAddTime(PdsVieContext context) {
        // The result turns true once any handler leaves the context flag true, and it stays true
        // even if a later handler clears the flag. Being synchronized static, this method shares
        // the class lock with the other synchronized actions, so they do not overlap within one
        // JVM.
        Boolean isAddTime = Boolean.FALSE;
        List<ISrcVieAddtime> srcVieAddtimes = SrcVieFactory.getSrcVieAddtimes();
        for (ISrcVieAddtime srcVieAddtime : srcVieAddtimes) {
            srcVieAddtime.process(context);
            if (context.isAddTime()) {
                isAddTime = Boolean.TRUE;
            }
        }

        // 加时后在后台重新启动倒计时刷新
        if (isAddTime) {
            // The daemon runs on a pooled thread with a context rebuilt from the view. It keeps
            // refreshing until the status leaves bidding.
            ThreadPools.executeOnce("Http-request-pool-SrcVieOnlinePlugin-countdown",
                    () -> SrcVieFactory.getSrcVieCDByTimeOutDaemon().process(SrcVieFactory.createVieContext(context.getView())));
        }
        return isAddTime;
    }

    /**
     * 竞价延时
     *
     * @param context
     */
    public synchronized static void vieDelayTime(PdsVieContext context) {
        List<ISrcVieDelaytime> srcVieDelaytimes = SrcVieFactory.getSrcVieDelaytimes();
        for (ISrcVieDelaytime srcVieDelaytime : srcVieDelaytimes) {
            srcVieDelaytime.process(context);
        }
    }

    /**
     * 在竞价完成，完成前验证数据合法性
     *
     * @param context
     */
    public static void verifyFinish(PdsVieContext context) {
        List<ISrcFinishVerify> finishVerifys = SrcVieFactory.getSrcFinishVerify();
        for (ISrcFinishVerify finishVerify : finishVerifys) {
            finishVerify.verifyData(context);
        }
    }

    /**
     * 竞价完成
     *
     * @param context
     */
    public synchronized static void vieFinish(PdsVieContext context) {
        // The work runs on a fresh context that gets the caller's opinion and a verify flag set to
        // true, which verifiers clear to block finishing. Results stay on the new context; the
        // caller's own context does not receive them.
        PdsVieContext newContext = SrcVieFactory.createVieContext(context);
        newContext.setOpinion(context.getOpinion());
        newContext.setVerify(Boolean.TRUE);
        verifyFinish(newContext);
        if (newContext.isVerify()) {
            newContext.setSucced(Boolean.TRUE);

            List<ISrcVieFinish> srcVieFinishs = SrcVieFactory.getSrcVieFinishs();
            for (ISrcVieFinish srcVieFinish : srcVieFinishs) {
                srcVieFinish.process(newContext);

                // Handlers after the first one that clears succeeded are not run.
                if (!newContext.isSucced()) {
                    break;
                }
            }

            if (newContext.isSucced()) {
                // 保存竞价完成的数据
                saveFinishData(newContext);
            }

            // The open status is updated after any run that passed verification, whether or not
            // the finish succeeded.
            SrcBidOpenFacade.setProjectOpenStatus(context.getProjectId());

            // A failed save throws before this point. Empty finish data clears succeeded in
            // saveFinishData, so that case ends with the failure message.
            if (newContext.isSucced()) {
                // 综合计算
                SrcCalcHelper.syntheticalCalculate("src_compare", context.getProjectId());
                newContext.setMessage(ResManager.loadKDString("竞价处理已成功。", "SrcVieFacade_3",
                        "scm-src-common", new Object[0]));
            } else {
                newContext.setMessage(ResManager.loadKDString("竞价处理失败，请重新处理。", "SrcVieFacade_4",
                        "scm-src-common", new Object[0]));
            }
        }

        // When verification fails, only a message set by a verifier, if any, is shown on the view.
        if (!StringUtils.isBlank(newContext.getMessage())) {
            newContext.getView().showMessage(newContext.getMessage());
        }
    }

    /**
     * 竞价暂停
     *
     * @param context
     */
    public synchronized static void viePause(PdsVieContext context) {
        List<ISrcViePause> srcViePauses = SrcVieFactory.getSrcViePauses();
        for (ISrcViePause srcViePause : srcViePauses) {
            srcViePause.process(context);
        }
    }

    /**
     * 竞价重启
     *
     * @param context
     */
    public synchronized static void vieRestart(PdsVieContext context) {
        // Restart starts as succeeded; any handler that clears the flag keeps the countdown daemon
        // from starting.
        context.setSucced(true);
        List<ISrcVieRestart> srcVieRestarts = SrcVieFactory.getSrcVieRestarts();
        for (ISrcVieRestart srcVieRestart : srcVieRestarts) {
            srcVieRestart.process(context);
        }
        if (context.isSucced()) {
            ThreadPools.executeOnce("Http-request-pool-SrcVieOnlinePlugin-countdown",
                    () -> SrcVieFactory.getSrcVieCDByTimeOutDaemon().process(SrcVieFactory.createVieContext(context.getView())));
        }
    }

    /**
     * 竞价终止
     *
     * @param context
     */
    public synchronized static void vieTerminate(PdsVieContext context) {
    }

    /**
     * 设置竞价单及轮次的竞价状态
     *
     * @param billObj
     * @param competebillObj
     * @param turnsObj
     * @param competeBillObjs
     */
    public static void setCompeteBillStatus(DynamicObject billObj, DynamicObject competebillObj, DynamicObject turnsObj,
                                            List<DynamicObject> competeBillObjs) {
        String bidStatus = competebillObj.getString("bidstatus");
        // 状态为空时取默认状态
        if (bidStatus == null || "".equals(bidStatus.trim())) {
            // A null or blank status falls back to BEENEXAMINED before the paused check.
            bidStatus = SrcVieStatusEnums.BEENEXAMINED.getValue();
        }
        Date openDate = billObj.getDate("opendate");

        // 若是暂停状态，增加暂停状态开始时间
        if (bidStatus.equals(SrcVieStatusEnums.PAUSED.getValue())) {
            // A paused bill keeps its own open date and records the project's open date as the
            // pause start. Other statuses take the project's open date directly. Either way the
            // status becomes bidding.
            competebillObj.set("pausestarttime", openDate);
        } else {
            competebillObj.set("opendate", openDate);
        }
        competebillObj.set("bidstatus", SrcVieStatusEnums.BIDDING.getValue());

        // The turn object is optional; with null only the compete bill changes.
        if (null != turnsObj) {
            turnsObj.set("turnsopendate", openDate);
            turnsObj.set("turnsbidstatus", SrcVieStatusEnums.BIDDING.getValue());
        }

        // Nothing is saved here; the caller saves the list.
        competeBillObjs.add(competebillObj);
    }

    /**
     * 设置供应商报价单的状态
     *
     * @param projectId
     * @param turns
     * @param vieturns
     * @param quoteBillObjs
     */
    public static void setQuoteBillStatus(long projectId, String turns, String vieturns,
                                          List<DynamicObject> quoteBillObjs) {
        // 组装过滤条件
        QFilter qfilter = new QFilter("project", "=", projectId).and("turns", "=", turns);
        // Quote bills whose business status is terminated are left out.
        qfilter.and("bizstatus", "!=", ProcessStatusEnums.TERMINATED.getValue());
        // 获取供应商报价单
        DynamicObject[] quoteObjs = BusinessDataServiceHelper.load("tnd_quotebill",
                "billstatus,bizstatus,isfinish,opentype,turns,vieturns",
                qfilter.toArray());

        if (quoteObjs == null || quoteObjs.length == 0) {
            return;
        }

        // 设置状态
        for (DynamicObject quoteObj : quoteObjs) {
            // Each matching quote gets the given vieturns, unfinished "0", submitted bill status
            // and processed business status, and is added to the caller's list unsaved.
            quoteObj.set("vieturns", vieturns);
            quoteObj.set("isfinish", "0");
            quoteObj.set("billstatus", BillStatusEnum.SUBMIT.getVal());
            // 业务状态更新为已处理
            quoteObj.set("bizstatus", ProcessStatusEnums.PROCESSED.getValue());
            quoteBillObjs.add(quoteObj);
        }
    }

    /**
     * 将成本维护单的`单据状态`赋值为`暂存`
     *
     * @param quoteBillObjs
     * @param costDetailObjs
     */
    public static void setCostDetailStatus(List<DynamicObject> quoteBillObjs, List<DynamicObject> costDetailObjs) {
        // Runs a chain of lookups: quote ids, then component templates by parentid, then purlist
        // entries by billid, then cost detail bills by purlist. An empty result at any stage
        // returns without adding anything.
        if (null == quoteBillObjs || quoteBillObjs.size() == 0) {
            return;
        }

        // 供应商报价单id
        Set<String> parentIds = quoteBillObjs.stream().map(e -> e.getString("id")).collect(Collectors.toSet());
        // 组装过滤条件
        QFilter compFilter = new QFilter("parentid", "in", parentIds);
        // 组件物料采购模板
        DynamicObjectCollection compRows = QueryServiceHelper.query(
                "src_purlistcomptpl",
                "id",
                compFilter.toArray());

        if (null == compRows || compRows.size() == 0) {
            return;
        }

        // 组件物料采购模板id
        Set<Long> billIds = compRows.stream().map(e -> e.getLong("id")).collect(Collectors.toSet());
        // 组装过滤条件
        QFilter purlistFilter = new QFilter("billid", "in", billIds);
        DynamicObjectCollection rows = QueryServiceHelper.query("src_purlistf7", "id", purlistFilter.toArray());
        if (null == rows || rows.size() == 0) {
            return;
        }

        // 采购清单分录id
        Set<Long> entryIds = rows.stream().map(e -> e.getLong("id")).collect(Collectors.toSet());
        // 组装过滤条件
        QFilter costDetailFilter = new QFilter("purlist", "in", entryIds);
        // 成本维护单
        DynamicObject[] costDetailBills =
                BusinessDataServiceHelper.load(
                        "tnd_costdetail",
                        "billstatus",
                        costDetailFilter.toArray());

        if (costDetailBills == null || costDetailBills.length == 0) {
            return;
        }

        // 将成本维护单的状态修改为暂存
        for (DynamicObject costDetailObj : costDetailBills) {
            // Bills are marked as saved (draft) and appended to the caller's list, not written to
            // the database.
            costDetailObj.set("billstatus", BillStatusEnum.SAVE.getVal());
            costDetailObjs.add(costDetailObj);
        }
    }

    /**
     * 获取竞价供应商的IDS
     *
     * @param context
     * @return
     */
    public static Set<Long> getVieSupplierIds(PdsVieContext context) {
        // 组装过滤条件
        QFilter vieFilter =
                new QFilter("project", "=", context.getProjectId())
                        .and("turns", "=", context.getTurns())
                        .and("vieturns", "=", context.getVieturns());
        // 竞价供应商明细
        DynamicObjectCollection vieRows =
                QueryServiceHelper.query("src_vie_detailf7", "supplier.id", vieFilter.toArray());
        // With no rows, the result is the immutable empty set.
        if (vieRows.size() == 0) {
            return Collections.emptySet();
        }

        // 获取竞价供应商的IDS
        return vieRows.stream().map(e -> e.getLong("supplier.id")).collect(Collectors.toSet());
    }

    //调用竞价时，获取报价供应商Ids
    public static Set<Long> getQuoteSupplierIds(PdsVieContext context) {
        // Unlike getVieSupplierIds, this has no vieturns filter, so it returns quote suppliers
        // from every bidding round of the turn.
        QFilter quoteFilter = new QFilter("project", "=", context.getProjectId())
                .and("turns", "=", context.getTurns());
        DynamicObjectCollection quoteRows = QueryServiceHelper.query("tnd_quotebill", "supplier.id", quoteFilter.toArray());
        if (quoteRows.size() == 0) {
            return Collections.emptySet();
        }
        return quoteRows.stream().map(e -> e.getLong("supplier.id")).collect(Collectors.toSet());
    }
}

/*
 * Runs the steps of releasing sourcing score tasks. Each step is a set of extension handlers,
 * looked up through ExtPluginFactory by a step class's simple and full name and applied in turn to
 * one shared SrcScoreTaskContext, which carries every input and result between steps. The other
 * methods work on that context directly: they collect keys of tasks already released for the
 * project, build the key for a candidate task, check a bill for suppliers still waiting to be
 * released, and map enabled index classes by id. The facade keeps no state, so callers choose
 * which steps to run and in what order.
 */
package kd.scm.src.common.score.push;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.extplugin.ExtPluginFactory;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.src.common.score.SrcScoreTaskContext;

/**
 * 采购寻源 评审任务类 facade
 *
 */
public class SrcScoreTaskFacade {

    /**
     * 初始化上下文
     *
     * @param context
     */
    public static void initContext(SrcScoreTaskContext context) {

        // Initialization asks the factory through getExtPluginInstances, while every other step
        // here uses getExtPluginInstancesSingle. Each returned handler changes the same context,
        // so later handlers see what earlier ones wrote.
        List<ISrcScoreTaskPush> handlers = ExtPluginFactory.getInstance().
                getExtPluginInstances(SrcScoreTaskInitContext.class.getSimpleName(), SrcScoreTaskInitContext.class.getName());

        for (ISrcScoreTaskPush handler : handlers) {
            handler.process(context);
        }
    }

    /**
     * 根据上下文下达标段
     *
     * @param context
     */
    public static void pushScoreTask(SrcScoreTaskContext context) {

        // Handlers run in list order and return nothing, so any outcome must be read back from the
        // context.
        List<ISrcScoreTaskPush> handlers = ExtPluginFactory.getInstance().
                getExtPluginInstancesSingle(SrcScoreTaskPushHandle.class.getSimpleName(), SrcScoreTaskPushHandle.class.getName());

        for (ISrcScoreTaskPush handler : handlers) {
            handler.process(context);
        }
    }

    /**
     * 保存评审任务集合 到数据库
     */
    public static void saveScoreTask(SrcScoreTaskContext context) {
        // Saving, auto scoring, status update and the create steps below follow the same pattern,
        // each keyed to its own step class.
        List<ISrcScoreTaskPush> handlers = ExtPluginFactory.getInstance().
                getExtPluginInstancesSingle(SrcScoreTaskSaveResult.class.getSimpleName(), SrcScoreTaskSaveResult.class.getName());

        for (ISrcScoreTaskPush handler : handlers) {
            handler.process(context);
        }
    }

    /**
     * 自动评分任务处理
     */
    public static void autoScoreHandle(SrcScoreTaskContext context) {
        List<ISrcScoreTaskPush> handlers = ExtPluginFactory.getInstance().
                getExtPluginInstancesSingle(SrcScoreTaskAutoScore.class.getSimpleName(), SrcScoreTaskAutoScore.class.getName());

        for (ISrcScoreTaskPush handler : handlers) {
            handler.process(context);
        }
    }

    /**
     * 更新评分任务评委状态
     *
     * @param context
     */
    public static void updateScorerTaskStatus(SrcScoreTaskContext context) {
        List<ISrcScoreTaskPush> handlers = ExtPluginFactory.getInstance().
                getExtPluginInstancesSingle(SrcScoreTaskUpdateStatus.class.getSimpleName(), SrcScoreTaskUpdateStatus.class.getName());

        for (ISrcScoreTaskPush handler : handlers) {
            handler.process(context);
        }
    }

    /**
     * 获取评分参数
     * @param context
     */
    public static void getConfigParam(SrcScoreTaskContext context) {
        List<ISrcScoreTaskPush> handlers = ExtPluginFactory.getInstance().
                getExtPluginInstancesSingle(SrcScoreTaskGetConfigParam.class.getSimpleName(), SrcScoreTaskGetConfigParam.class.getName());

        for (ISrcScoreTaskPush handler : handlers) {
            handler.process(context);
        }
    }

    /**
     * 创建评分任务主文件
     * @param context
     */
    public static void createScoreTaskBill(SrcScoreTaskContext context) {
        List<ISrcScoreTaskPush> handlers = ExtPluginFactory.getInstance().
                getExtPluginInstancesSingle(SrcScoreTaskCreateTaskBill.class.getSimpleName(), SrcScoreTaskCreateTaskBill.class.getName());

        for (ISrcScoreTaskPush handler : handlers) {
            handler.process(context);
        }
    }

    /**
     * 创建商务标的评分指标
     * @param context
     */
    public static void createBizSchemeIndexs(SrcScoreTaskContext context) {
        // Called from SrcScoreTaskGetConfigParam when a project package has no business scoring
        // indexes yet, before it queries them again.
        List<ISrcScoreTaskPush> handlers = ExtPluginFactory.getInstance().
                getExtPluginInstancesSingle(SrcScoreTaskCreateSchemeIndex.class.getSimpleName(), SrcScoreTaskCreateSchemeIndex.class.getName());

        for (ISrcScoreTaskPush handler : handlers) {
            handler.process(context);
        }
    }

    /**
     * 创建评分任务对象列表，待下达评分任务使用
     * @param context
     */
    public static void createScoreTaskBillObj(SrcScoreTaskContext context) {
        List<ISrcScoreTaskPush> handlers = ExtPluginFactory.getInstance().
                getExtPluginInstancesSingle(SrcScoreTaskCreateTaskBillObj.class.getSimpleName(), SrcScoreTaskCreateTaskBillObj.class.getName());

        for (ISrcScoreTaskPush handler : handlers) {
            handler.process(context);
        }
    }

    /**
     * 创建技术标评分任务对象列表，待下达评分任务使用
     * @param context
     */
    public static void createTecSumObj(SrcScoreTaskContext context) {
        List<ISrcScoreTaskPush> handlers = ExtPluginFactory.getInstance().
                getExtPluginInstancesSingle(SrcScoreTaskCreateTecSumObj.class.getSimpleName(), SrcScoreTaskCreateTecSumObj.class.getName());

        for (ISrcScoreTaskPush handler : handlers) {
            handler.process(context);
        }
    }

    /**
     * 创建评分任务 分录
     * @param context
     */
    public static void createIndexEntry(SrcScoreTaskContext context) {
        List<ISrcScoreTaskPush> handlers = ExtPluginFactory.getInstance().
                getExtPluginInstancesSingle(SrcScoreTaskCreateIndexEntry.class.getSimpleName(), SrcScoreTaskCreateIndexEntry.class.getName());

        for (ISrcScoreTaskPush handler : handlers) {
            handler.process(context);
        }
    }

    /**
     * 创建评分任务分录对象
     * @param context
     */
    public static void createIndexEntryObj(SrcScoreTaskContext context) {
        List<ISrcScoreTaskPush> handlers = ExtPluginFactory.getInstance().
                getExtPluginInstancesSingle(SrcScoreTaskCreateIndexEntryObj.class.getSimpleName(), SrcScoreTaskCreateIndexEntryObj.class.getName());

        for (ISrcScoreTaskPush handler : handlers) {
            handler.process(context);
        }
    }

    /**
     * 创建评委子单
     * @param context
     */
    public static void createScorerSubEntry(SrcScoreTaskContext context) {
        List<ISrcScoreTaskPush> handlers = ExtPluginFactory.getInstance().
                getExtPluginInstancesSingle(SrcScoreTaskCreateScorerSubEntry.class.getSimpleName(), SrcScoreTaskCreateScorerSubEntry.class.getName());

        for (ISrcScoreTaskPush handler : handlers) {
            handler.process(context);
        }
    }

    /**
     * 获取已下达评分任务的唯一值集合
     * @param context
     */
    public static void getHasPushScoreTaskSet(SrcScoreTaskContext context) {

        // Only tasks of the context's project are read, and tasks whose bizstatus is "E" are left
        // out, so they do not count as released.
        QFilter qfilters = new QFilter("project", "=", context.getProjectId());
        qfilters.and("bizstatus", "!=", "E");

        String selectFields = "project,package,purlist,suppliertype,supplier,indextype,srcentryid";
        // Expert evaluation keeps its tasks in src_evaluatetask, and every other mode reads
        // src_scoretask with the same fields.
        String entityName = context.isExpertEvaluate() ? "src_evaluatetask" :
                "src_scoretask";
        DynamicObject[] taskObjs = BusinessDataServiceHelper.
                load(entityName, selectFields, qfilters.toArray());
        // When no task matches, the context's set is left as it was rather than replaced with an
        // empty one.
        if (null != taskObjs && taskObjs.length > 0) {
            Set<String> scoreTaskSet = new HashSet<>(taskObjs.length);

            // Tasks that share a key collapse into one entry of the set.
            for (DynamicObject taskObj : taskObjs) {
                scoreTaskSet.add(getScoreTaskKey(taskObj));
            }

            context.setScoreTaskSet(scoreTaskSet);
        }
    }

    /**
     * 获取评分任务唯一值
     * @param taskObj
     * @return
     */
    public static String getScoreTaskKey(DynamicObject taskObj) {
        // Joins five ids with underscores in the order project, package, purchase list, supplier,
        // index type. For ids 10, 20, 30, 40 and 50 the key is "10_20_30_40_50".
        StringBuilder sb = new StringBuilder();

        sb.append(taskObj.getLong("project.id")).append('_');
        sb.append(taskObj.getLong("package.id")).append('_');
        sb.append(taskObj.getLong("purlist.id")).append('_');
        sb.append(taskObj.getLong("supplier.id")).append('_');
        sb.append(taskObj.getLong("indextype.id"));

        return sb.toString();
    }

    /**
     * 获取评分任务唯一值
     * @param context
     * @return
     */
    public static String getScoreTaskKey(SrcScoreTaskContext context) {
        StringBuilder sb = new StringBuilder();

        sb.append(context.getProjectId()).append('_');
        // When manage type is "2" the package comes from the context itself. Otherwise it comes
        // from the tender supplier row, so that row must hold a package reference in that case.
        if (!"2".equals(context.getManageType())) {
            sb.append(context.getTenderSupplier().getLong("package.id")).append('_');
        } else {
            sb.append(context.getPackageId()).append('_');
        }
        sb.append(context.getPurlistId()).append('_');
        sb.append(context.getTenderSupplier().getLong("supplier.id")).append('_');
        sb.append(context.getIndextypeId()).append('_');
        // This key has a sixth part, the config object's primary key. With the ids above and a
        // config key of 60 it is "10_20_30_40_50_60".
        sb.append(context.getConfigObj().getPkValue());

        return sb.toString();
    }

    /**
     * 是否存在未下达的供应商
     * @param billObj
     * @return
     */
    public static boolean isExistsUnPushSupplier(DynamicObject billObj) {
        // Bills not in save status are reported as having no unreleased supplier, without any
        // query.
        if (!PdsCommonUtils.isSaveStatus(billObj)) {
            return false;
        }

        long billId = SrmCommonUtil.getPkValue(billObj);
        // A bid-open supplier counts as unreleased when it is not yet released, has tendered, is
        // not discarded and has an isaptitude other than "2". One such row is enough for true.
        QFilter qfilters = new QFilter("billid", "=", billId);
        qfilters.and("isbidpush", "=", "0");
        qfilters.and("istender", "=", "1");
        qfilters.and("isdiscard", "=", "0");
        qfilters.and("isaptitude","!=","2");
        return QueryServiceHelper.exists("src_bidopensupplier", qfilters.toArray());
    }

    /**
     * 获取基本类型信息
     * @param context
     */
    public static void getBaseTypeMap(SrcScoreTaskContext context) {
        DynamicObjectCollection rows = QueryServiceHelper.query("src_indexclass", "id,basetype",
                new QFilter[]{new QFilter("enable", "=", "1")});

        // Grouping by id and keeping the first row of each group leaves one row per id, even if
        // the query returns duplicates.
        Map<Long, DynamicObject> baseTypeMap = rows.stream().collect(Collectors.
                groupingBy(e -> e.getLong("id"), Collectors.collectingAndThen(Collectors.toList(), value -> value.get(0))));

        context.setBaseTypeMap(baseTypeMap);
    }
}

/*
 * Helpers for the bid-opening form. They find the embedded opening component view, whose form name
 * comes from SrcBidOpenFacade's name map under "src_bidopen_open", work out which entry rows an
 * open operation acts on, and map those rows to package or supplier ids. For a supplier-open
 * component with supopentype "2" or "3", one row is picked automatically and cached in
 * PdsObjectPools per bill, entity and user. Otherwise the grid selection or every row is used. The
 * remaining helpers read or default the open type, the scoring mode, and flow-config parameters.
 */
package kd.scm.src.common.bidopen;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.entity.PdsObjectPools;
import kd.scm.pds.common.util.ExtParameterUtils;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.src.common.util.SrcBidCompTplUtil;
import kd.scm.src.common.util.SrcComponentUtil;

/**
 * @description: 开标相关工具类
 */
public class SrcBidOpenUtils {

    /**
     * 获取已开标（技术、商务或资质）分录对应的标段ID
     *
     * @param view 页面
     * @return 标段ID集合
     */
    public static Set<Long> getSelectPackageIds(IFormView view) {
        String bidopen_open = (String) SrcBidOpenFacade.getBidOpenNameMap(view.getModel().getDataEntity()).get("src_bidopen_open");
        IFormView compView = SrcComponentUtil.getComponentView(view, bidopen_open);
        // A missing component view yields an empty set. Otherwise the set holds the package of
        // every row with any of the three open flags set, and duplicate packages collapse into one
        // id.
        if (null == compView) {
            return Collections.emptySet();
        }
        DynamicObjectCollection rows = compView.getModel().getEntryEntity("entryentity");
        return rows.stream().filter(row -> row.getBoolean("istecopen") || row.getBoolean("isbizopen") || row.getBoolean("isaptopen")).map(row -> SrmCommonUtil.getPkValue(row.getDynamicObject("package"))).collect(Collectors.toSet());
    }

    /**
     * 获取选中行的标段ID
     *
     * @param view 开标页面
     * @param args 操作参数
     * @param opKey 操作key
     * @return 选中的packageid
     */
    public static Set<Long> getSelectPackageIds (IFormView view, BeforeDoOperationEventArgs args, String opKey) {
        String bidopen_open = (String) SrcBidOpenFacade.getBidOpenNameMap(view.getModel().getDataEntity()).get("src_bidopen_open");
        IFormView compView = SrcComponentUtil.getComponentView(view, bidopen_open);
        Set<Long> selectPackageIds = new HashSet<>(16);
        // 获取选中的行号
        List<Integer> selectIndexs = getSelectIndexs(view, args, opKey);
        for (int i = 0; i < selectIndexs.size(); i++) {
            DynamicObject row = compView.getModel().getEntryRowEntity("entryentity", selectIndexs.get(i));
            selectPackageIds.add(SrmCommonUtil.getPkValue(row.getDynamicObject("package")));
        }
        return selectPackageIds;
    }

    /**
     * 获取选中行的供应商ID
     *
     * @param view 开标页面
     * @param args 操作事件参数
     * @param opKey 操作
     * @return 供应商ID集合
     */
    public static Set<Long> getSelectSupplierIds (IFormView view, BeforeDoOperationEventArgs args, String opKey) {
        String bidopen_open = (String) SrcBidOpenFacade.getBidOpenNameMap(view.getModel().getDataEntity()).get("src_bidopen_open");
        IFormView compView = SrcComponentUtil.getComponentView(view, bidopen_open);
        Set<Long> selectSupplierIds = new HashSet<>(16);
        // 获取选中的行号
        List<Integer> selectIndexs = getSelectIndexs(view, args, opKey);
        for (int i = 0; i < selectIndexs.size(); i++) {
            DynamicObject row = compView.getModel().getEntryRowEntity("entryentity", selectIndexs.get(i));
            selectSupplierIds.add(SrmCommonUtil.getPkValue(row.getDynamicObject("supplier")));
        }
        return selectSupplierIds;
    }

    /**
     * 获取选中的行号
     *
     * @param view 开标页面
     * @param args 操作参数
     * @param opKey 操作key
     * @return 选中的行号集合
     */
    public static List<Integer> getSelectIndexs(IFormView view, BeforeDoOperationEventArgs args, String opKey) {
        String bidopen_open = (String) SrcBidOpenFacade.getBidOpenNameMap(view.getModel().getDataEntity()).get("src_bidopen_open");
        IFormView compView = SrcComponentUtil.getComponentView(view, bidopen_open);
        if (Objects.isNull(compView)) {
            return Collections.EMPTY_LIST;
        }
        DynamicObject compObj = compView.getModel().getDataEntity(true);
        DynamicObjectCollection rows = compObj.getDynamicObjectCollection("entryentity");
        // 是否支持分标段开标
        boolean ismultipackage = compObj.getBoolean("ismultipackage");
        // 是否可以单独分标段开标
        boolean isbypackage = false;
        // 是否按供应商开标
        boolean isOpenBySupplier = false;
        // Supplier-open components take one of two paths. With supopentype "2" or "3" the row is
        // chosen here without the grid. Any other value falls through to the grid selection below.
        if (bidopen_open.equals("src_supplier_open")) {
            isOpenBySupplier = true;
            String supOpenType = compObj.getString("supopentype");
            if ("2".equals(supOpenType) ||
                    "3".equals(supOpenType)) {
                List<Integer> indexList = null;
                // The key ties the cached choice to bill, entity and user, for example bill 1001,
                // entity "src_aptitudeaudit", user 7 gives "1001_src_aptitudeaudit_index_7".
                String key = String.valueOf(PdsCommonUtils.object2Long(view.getModel().getDataEntity().getPkValue()))
                        + '_' + view.getEntityId() + '_' + "index" + '_' + RequestContext.get().getCurrUserId();
                // A cached list is taken and removed. The first call therefore computes and stores
                // the choice, and the next call consumes it, so two lookups for the same operation
                // agree even when the order is shuffled.
                Object indexListObj = PdsObjectPools.getInstance(key);
                if (null != indexListObj) {
                    indexList = (List<Integer>) indexListObj;
                    PdsObjectPools.removeInstance(key);
                }

                if (null == indexList || indexList.size() == 0) {
                    indexList = getRandomOrSortedIndex(opKey, compObj, supOpenType);
                    if (indexList.size() > 0) {
                        // Only a non-empty result is cached, so an empty outcome is recomputed on
                        // every call.
                        PdsObjectPools.putInstance(key, indexList);
                    }
                }

                // No row is left to open. The tip is shown and the operation is cancelled only
                // when args is given, and the empty list is returned either way.
                if (indexList.size() == 0) {
                    view.showTipNotification(ResManager.loadKDString("\u6ca1\u6709\u7b26\u5408\u6761\u4ef6\u7684\u5f85\u5f00\u6807\u7684\u5206\u5f55\uff0c\u4e0d\u80fd\u8fdb\u884c\u5f00\u6807\u5904\u7406\u3002", "SrcBidOpenUtils_3", "scm-src-common", new Object[0]));
                    if (Objects.nonNull(args)) {
                        args.setCancel(true);
                    }
                }
                return indexList;
            }

        } else {
            isbypackage = compObj.getBoolean("isbypackage");
            // This entity reads its own per-package switch, isbypackage_apt, in place of
            // isbypackage.
            if (view.getEntityId().equals("src_aptitudeaudit")) {
                isbypackage = compObj.getBoolean("isbypackage_apt");
            }
        }
        EntryGrid grid = (EntryGrid) compView.getControl("entryentity");

        List<Integer> selectIndexs = new ArrayList<>();
        // The grid selection applies when the project is multi-package and opened per package, or
        // when opening is by supplier. In every other case all row indexes from 0 to size-1 are
        // used.
        if ((ismultipackage && isbypackage) || (isOpenBySupplier)) {
            // 多标段采购
            int[] indexs = grid.getSelectRows();
            if (indexs == null || indexs.length == 0) {
                if (isOpenBySupplier) {
                    view.showTipNotification(ResManager.loadKDString("\u8be5\u9879\u76ee\u9700\u8981\u5206\u4f9b\u5e94\u5546\u5f00\u6807\uff0c\u8bf7\u9009\u62e9\u9700\u8981\u5904\u7406\u7684\u4f9b\u5e94\u5546\u3002", "SrcBidOpenUtils_4", "scm-src-common", new Object[0]));
                } else {
                    view.showTipNotification(ResManager.loadKDString("\u8be5\u9879\u76ee\u9700\u8981\u5206\u6807\u6bb5\u5f00\u6807\uff0c\u8bf7\u9009\u62e9\u9700\u8981\u5904\u7406\u7684\u6807\u6bb5\u3002", "SrcBidOpenUtils_5", "scm-src-common", new Object[0]));
                }
                if (Objects.nonNull(args)) {
                    args.setCancel(true);
                }
                return Collections.emptyList();
            }
            // In supplier mode only one supplier may be opened at a time, so selecting several
            // shows a tip and cancels the operation when args is given.
            if (isOpenBySupplier && indexs.length > 1) {
                view.showTipNotification(ResManager.loadKDString("\u8be5\u9879\u76ee\u6309\u4f9b\u5e94\u5546\u5f00\u6807\uff0c\u6bcf\u6b21\u53ea\u80fd\u9009\u62e9\u4e00\u5bb6\u4f9b\u5e94\u5546\u8fdb\u884c\u5f00\u6807\u3002", "SrcBidOpenUtils_6", "scm-src-common", new Object[0]));
                if (Objects.nonNull(args)) {
                    args.setCancel(true);
                }
            }
            for (int index : indexs) {
                selectIndexs.add(index);
            }
        } else {
            for (int i = 0; i < rows.size(); i++) {
                selectIndexs.add(i);
            }
        }
        return selectIndexs;
    }

    /**
     * Picks the first not-yet-opened row by ascending rank and returns its position in the entry
     * as a one-element list, or an empty list if none qualifies. Rows qualify by opKey: "aptopen"
     * takes rows not aptitude-opened, "bizopen" takes rows that are tech-opened but not
     * biz-opened, and any other key takes rows not tech-opened. For example, unopened rows with
     * ranks 3, 1, 2 under "tecopen" return [1].
     */
    public static List<Integer> getRandomOrSortedIndex(String opKey, DynamicObject compObj, String supOpenType) {
        DynamicObjectCollection rows = compObj.getDynamicObjectCollection("entryentity");
        if (rows.size() == 0) {
            return Collections.emptyList();
        }
        List<DynamicObject> sortedList = null;
        if ("aptopen".equals(opKey)) {
            sortedList = rows.stream().filter(e -> !e.getBoolean("isaptopen")).sorted(Comparator.comparing(row -> row.getInt("rank"))).collect(Collectors.toList());
        } else if ("bizopen".equals(opKey)) {
            sortedList = rows.stream().filter(e -> e.getBoolean("istecopen") && !e.getBoolean("isbizopen")).sorted(Comparator.comparing(row -> row.getInt("rank"))).collect(Collectors.toList());
        } else {
            sortedList = rows.stream().filter(e -> !e.getBoolean("istecopen")).sorted(Comparator.comparing(row -> row.getInt("rank"))).collect(Collectors.toList());
        }

        if (null == sortedList || sortedList.size() == 0) {
            return Collections.emptyList();
        }

        // 随机排序
        if ("2".equals(supOpenType) && sortedList.get(0).getInt("rank") == 0) {
            Collections.shuffle(sortedList);
            Set<Long> idSet = sortedList.stream().map(e -> e.getLong("srcentryid")).collect(Collectors.toSet());
            DynamicObject[] supRows = BusinessDataServiceHelper.load("src_bidopensupplier", "rank", new QFilter[]{new QFilter("id", "in", idSet)});
            int rank = 1;
            for (DynamicObject obj: sortedList) {
                for (DynamicObject supRow: supRows) {
                    if (supRow.getLong("id") == obj.getLong("srcentryid")) {
                        supRow.set("rank", rank);
                        break;
                    }
                }
                // The rank advances for every shuffled row, even one without a matching record, so
                // each rank always equals the row's position in the shuffled order.
                rank++;
            }
            PdsCommonUtils.saveDynamicObjects(supRows);
        }
        int index = 0;
        // Matching uses srcentryid rather than object identity, so the result is the first row
        // carrying the chosen row's srcentryid.
        for (DynamicObject row : rows) {
            if (row.getLong("srcentryid") == sortedList.get(0).getLong("srcentryid")) {
                break;
            }
            index++;
        }
        List<Integer> indexList = new ArrayList(1);
        indexList.add(index);
        return indexList;
    }

    public static String getOpenType(IFormView view) {
        DynamicObject billObj = view.getModel().getDataEntity();
        String openType = billObj.getString("opentype");
        // A blank open type is defaulted and persisted: "2" when the bill's template has a
        // src_bidassess node, else "1". This getter therefore saves the bill the first time it
        // runs.
        if (StringUtils.isBlank(openType)) {
            if (SrcBidCompTplUtil.hasNode(billObj, "src_bidassess")) {
                openType = "2";
            } else {
                openType = "1";
            }
            billObj.set("opentype", openType);
            SaveServiceHelper.save(new DynamicObject[]{billObj});
        }
        return openType;
    }

    public static boolean isOfflineScore(long projectId) {
        // The config record is looked up by the project id as its own id. The result is true only
        // when that record exists and its scoretype is "2"; a missing record gives false.
        DynamicObject bidOpenCfgObj = QueryServiceHelper.queryOne("src_bidopen_config", "scoretype", new QFilter[]{new QFilter("id", "=", projectId)});
        if (null == bidOpenCfgObj) {
            return false;
        }
        if ("2".equals(bidOpenCfgObj.getString("scoretype"))) {
            return true;
        }
        return false;
    }

    public static boolean isAptitudeAudit2Open(IFormView view, String opkey) {
        // True only on entity src_aptitudeaudit2 and only for the four open operations listed;
        // every other entity or key gives false.
        if (Objects.equals(view.getEntityId(), "src_aptitudeaudit2")) {
            return Objects.equals(opkey, "allopen") || Objects.equals(opkey, "tecopen") || Objects.equals(opkey, "bizopen") || Objects.equals(opkey, "aptopen");
        }
        return false;
    }

    /**
     * 是否是手工填报基准值
     *
     * @param projectObj 项目
     * @param schemeObj  评标方案
     * @return 是/否
     */
    public static boolean isManualBidBaseValue(DynamicObject projectObj, DynamicObject schemeObj) {
        // Returns false for a missing scheme or project, or when the project object is a list row
        // of type bos_list. Only ranktype "6" consults the flow config of the project's srctype,
        // and that parameter defaults to false.
        if (null == schemeObj || null == projectObj || projectObj.getDataEntityType().getName().equals("bos_list")) {
            return false;
        }
        if ("6".equals(schemeObj.getString("ranktype"))) {
            // 获取来源单据流程配置是否手工填报基准值
            long sourceFlowId = projectObj.getLong("srctype.id");
            return ExtParameterUtils.convertToBoolen(ExtParameterUtils.getExtParameterValueById("pds_flowconfig", sourceFlowId, "isManualBidBaseValue", false, projectObj.getLong("id")));
        }
        return false;
    }

    /**
     * 设置项目评标方案
     *
     * @param view 页面
     * @param evt  事件
     */
    public static void setProjectSchemeValue(IFormView view, PropertyChangedArgs evt) {
        // Only the first change in the set is used to find the edited row.
        int index = evt.getChangeSet()[0].getRowIndex();
        DynamicObject row = (DynamicObject) view.getModel().getEntryRowEntity("entryentity", index);
        long schemeId = row.getLong("scheme.id");
        // A cleared scheme on the row clears proscheme too.
        if (schemeId == 0L) {
            view.getModel().setValue("proscheme", null);
            return;
        }

        // The project id comes from the parent view's bill, so this must run in a view that has a
        // parent. The filter matches a src_scheme record for that project and scheme; if none is
        // found, proscheme is cleared.
        QFilter qfilter = new QFilter("projectid", "=", view.getParentView().getModel().getDataEntity().getLong("id"));
        qfilter.and("schemeid", "=", Long.valueOf(schemeId));
        DynamicObject proSchemeObj = QueryServiceHelper.queryOne("src_scheme", "id", qfilter.toArray());
        if (null == proSchemeObj) {
            view.getModel().setValue("proscheme", null);
            return;
        }
        view.getModel().setValue("proscheme", Long.valueOf(proSchemeObj.getLong("id")));
    }

    /**
     * 判断项目流程配置是否在发布前开启技术的公开
     *
     * @param projectObj 项目
     * @return 是/否
     */
    public static boolean isOpenTecBeforePublish(DynamicObject projectObj) {
        // A null project gives false. Otherwise the flow config is found from the project's
        // srctype, and the isOpenTecBeforePublish parameter, read with a default of false, is
        // converted to a boolean.
        if (null == projectObj) {
            return false;
        }
        //获取项目源单据类型
        long sourceFlowId = SrmCommonUtil.getPkValue(projectObj.getDynamicObject("srctype"));
        return PdsCommonUtils.object2Boolean(ExtParameterUtils.getExtParameterValueById("pds_flowconfig", sourceFlowId, "isOpenTecBeforePublish", false, SrmCommonUtil.getPkValue(projectObj)));
    }
}

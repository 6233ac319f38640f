/*
 * Marks packages as business-bid opened for the one row held in the open context, and collects
 * what was opened into lists and a message that the context shares with other handlers.
 * handleBizBid checks, according to the opening type, whether the row is eligible. setBizBid then
 * finds the matching package objects in the context array, sets their open flag, date and user in
 * memory, and appends package ids (and supplier ids when opening by supplier) to the context
 * lists. Nothing is saved in this class.
 */
package kd.scm.src.common.bidopen.bidopencomm;

import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.enums.PdsBizNodeEnums;
import kd.scm.src.common.bidopen.ISrcBidOpenHandler;
import kd.scm.src.common.bidopen.SrcBidOpenContext;

/**
 * <p>商务开标处理
 */
public class SrcBidOpenBizHandle implements ISrcBidOpenHandler {

    private static final long serialVersionUID = 1L;

    @Override
    public void process(SrcBidOpenContext context) {
        this.handleBizBid(context);
    }

    /**
     * 处理商务开标行
     *
     * @param context 上下文
     */
    protected void handleBizBid(SrcBidOpenContext context) {
        IFormView view = context.getView();
        String openType = context.getOpenType();
        DynamicObject row = context.getRow();
        List<Long> bizList = context.getBizList();
        List<Long> supList = context.getSupList();
        StringBuilder sb = context.getSb();
        DynamicObject[] packageObjs = context.getPackageObjs();

        // Only opening type "2" needs an earlier technical step: when opening by supplier the row
        // must already be technically opened, otherwise it must be technically assessed. Types
        // "1", "3", "4" and any other value only require that the row is not yet business-opened.
        switch (openType) {
            case "1":
                if (!row.getBoolean("isbizopen")) {
                    this.setBizBid(context, view, row, bizList, sb, packageObjs, supList);
                }
                break;
            case "2":
                if (context.isOpenBySupplier()) {
                    if (row.getBoolean("istecopen") && !row.getBoolean("isbizopen")) {
                        this.setBizBid(context, view, row, bizList, sb, packageObjs, supList);
                    }
                } else {
                    if (row.getBoolean("istecassess") && !row.getBoolean("isbizopen")) {
                        this.setBizBid(context, view, row, bizList, sb, packageObjs, supList);
                    }
                }
                break;
            case "3":
            case "4":
                if (!row.getBoolean("isbizopen")) {
                    this.setBizBid(context, view, row, bizList, sb, packageObjs, supList);
                }
                break;
            default:
                if (!row.getBoolean("isbizopen")) {
                    this.setBizBid(context, view, row, bizList, sb, packageObjs, supList);
                }
                break;
        }
    }


    /**
     * 设置商务开标
     *
     * @param context     开标处理上下文
     * @param view        单据视图
     * @param row         供应商行
     * @param bizList     商务开标标段ID集合
     * @param sb          提示信息
     * @param packageObjs 标段对象集合
     * @param supList     供应商名单
     */
    protected void setBizBid(SrcBidOpenContext context, IFormView view, DynamicObject row, List<Long> bizList,
                             StringBuilder sb, DynamicObject[] packageObjs, List<Long> supList) {
        boolean isNeedOpenBiz = false;
        // The message is added only if the main flow contains a comparison or scoring-task node.
        // The flags and lists below are set either way.
        DynamicObjectCollection flowRows = view.getModel().getDataEntity(true).getDynamicObjectCollection("entrymainflow");
        for (DynamicObject flowRow : flowRows) {
            String node = flowRow.getString("biznode.number");
            if (PdsBizNodeEnums.COMPARE.getValue().equals(node) || PdsBizNodeEnums.SCORERTASK.getValue().equals(node)) {
                isNeedOpenBiz = true;
                break;
            }
        }
        for (DynamicObject packageObj : packageObjs) {
            // When opening by supplier, the row is a supplier row and is linked to its package
            // through srcentryid; otherwise the row's own primary key is the package key.
            Object pkId = context.isOpenBySupplier() ? row.getLong("srcentryid") : row.getPkValue();
            if (packageObj.getPkValue().equals(pkId)) {
                // The flag is stored as the string "1", with the current server time and the
                // current user.
                packageObj.set("isbizopen", "1");
                packageObj.set("bizopendate", TimeServiceHelper.now());
                packageObj.set("bizopenuser", RequestContext.get().getCurrUserId());
                // If the row has no package reference, the package object is still marked, but no
                // message is written and no id is added to the lists.
                if (row.getDynamicObject("package") != null) {
                    if (isNeedOpenBiz) {
                        if (context.isOpenBySupplier()) {
                            // The message names the supplier when opening by supplier, otherwise
                            // the package for multi-package projects, otherwise the project's bid
                            // name.
                            sb.append(String.format(ResManager.loadKDString("供应商(%s)将开商务标,", "SrcBidOpenBizHandle_9", "scm-src-common", new Object[0]), row.getString("supplier.name")));
                        } else if ((boolean) view.getModel().getValue("ismultipackage")) {
                            sb.append(String.format(ResManager.loadKDString("标段(%s)将开商务标,", "SrcBidOpenBizHandle_10", "scm-src-common", new Object[0]), row.getDynamicObject("package").getString("packagename")));
                        } else {
                            sb.append(String.format(ResManager.loadKDString("项目(%s)将开商务标,", "SrcBidOpenBizHandle_11", "scm-src-common", new Object[0]), view.getModel().getDataEntity().getString("bidname")));
                        }
                    }
                    // Each matching package object adds an entry, so bizList and supList gather
                    // ids across all rows that the handler is called for.
                    bizList.add(SrmCommonUtil.getPkValue(row.getDynamicObject("package")));
                    if (context.isOpenBySupplier()) {
                        supList.add(SrmCommonUtil.getPkValue(row.getDynamicObject("supplier")));
                    }
                }
            }
        }
    }
}

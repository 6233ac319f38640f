/*
 * Handles a click on a purchase-list row's cost-detail link by working out which cost-detail bill
 * to open and then opening it in a new tab. hyperlinkHandle runs a fixed chain of steps over one
 * shared ExtPluginContext. The steps are: resolve the bill id, check the bill state, pick the
 * cost-detail entity, run the create-bill extension plugin, then open the page. The first two
 * steps can clear the context's success flag, which stops the chain. Later steps read the bill id
 * and entity id that earlier steps stored, so the order matters.
 */
package kd.scm.src.common.hyperlink;

import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.BillOperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.costdetail.PdsCostDetailCreateBill;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.ExtPluginFactory;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.pds.common.util.OpenFormUtils;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.PdsCostDetailUtils;

/**
 * 采购清单分录 - 维护成本明细
 */
public class SrcPurListHyperlinkCostDetail implements IExtPluginHandler {
	private static final long serialVersionUID = 1L;

	@Override
    public void process(ExtPluginContext context) {
        String fieldName = context.getHyperLinkClickEvent().getFieldName();
        // Only the costdetail field is handled. A click on any other field falls through and does
        // nothing.
        switch (fieldName) {
            case "costdetail":
                hyperlinkHandle(context);
                break;
            default:
                break;
        }
    }

    /**
     * 成本明细超链接处理
     * 
     * @param context
     */
    protected void hyperlinkHandle(ExtPluginContext context) {
        // 获取成本明细单id
        this.getCostDetailBillId(context);
        // getCostDetailBillId sets the failure flag when the row has neither a primary key nor a
        // srcentryid.
        if (!context.isSucced()) {
            return;
        }

        // 对单据状态判断，是否允许维护成本明细
        this.allowSetCostDetail(context);
        // allowSetCostDetail has already shown a tip when it failed, so the chain just stops here.
        if (!context.isSucced()) {
            return;
        }
        
        // 根据入口来源确定应该读取成本明细的平台(寻源还是招投标)
        this.getCostDetailEntityId(context);

        // 新建成本明细单
        this.createCostDetailBill(context);

        // 打开成本明细单
        this.openCostDetailBill(context);
    }

    /**
     * 查询成本明细id
     * 
     * @param context
     */
    protected void getCostDetailBillId(ExtPluginContext context) {
        int index = context.getHyperLinkClickEvent().getRowIndex();
        DynamicObject row = context.getView().getModel().getEntryRowEntity("entryentity",
                index);
        // The row's own primary key is the default cost-detail bill id. A row with no primary key
        // yields 0, so srcentryid is tried next.
        long billId = PdsCommonUtils.object2Long(row.getPkValue());
        if (billId == 0) {
            billId = row.getLong("srcentryid");
        }
        // Neither id gives a value, so the user must save first. The bill id is still set to 0
        // below, and the caller stops on the failure flag.
        if (billId == 0) {
            context.setSucced(false);
            context.getView().showTipNotification(ResManager.loadKDString("请保存后再维护成本明细。",
                "SrcPurListHyperlinkCostDetail_4", "scm-src-common", new Object[0]));
        }
        context.setBillId(billId);
        // This may replace the bill id and entity id when the parent bill is a negotiation bill.
        this.resetNegCostDetailBillId(context);
    }

    /**
     * 如果是议价谈判发起方，取自己单据上的成本明细
     * 
     * @param context
     */
    protected void resetNegCostDetailBillId(ExtPluginContext context) {
        // With no parent view the key is an empty string, so the equals check below runs safely
        // and returns.
        context.setPentitykey(null == context.getView().getParentView() ? ""
          : context.getView().getParentView().getEntityId());
        if (!"src_negotiatebill".equals(context.getPentitykey())) {
            return;
        }
        // Looks up the src_purlistf7 record in the parent's project whose srcentryid matches the
        // current bill id. The id is compared as a string.
        QFilter purlistFilter = new QFilter("project", "=", context.getView().getParentView().getModel()
          .getDataEntity().getLong("project.id")).and("srcentryid", "=", String.valueOf(context.getBillId()));
        DynamicObject purlistObj = QueryServiceHelper.queryOne("src_purlistf7", "id",
          purlistFilter.toArray());
        if (null == purlistObj) {
            return;
        }
        QFilter costDetailFilter = new QFilter("id", "=", purlistObj.getLong("id"));
        // The bill id and entity switch only if a tnd_costdetail bill exists under that
        // purchase-list id. Otherwise the entity stays null, and getCostDetailEntityId decides it
        // later.
        if (!QueryServiceHelper.exists("tnd_costdetail", costDetailFilter.toArray())) {
            return;
        }
        context.setEntityId("tnd_costdetail");
        context.setBillId(purlistObj.getLong("id"));
    }
    
    
    /**
     * 判断是否允许查询成本明细:对单据状态判断
     * 
     * @param context
     */
    protected void allowSetCostDetail(ExtPluginContext context) {
        int index = context.getHyperLinkClickEvent().getRowIndex();
        DynamicObject row = context.getView().getModel().getEntryRowEntity("entryentity",
                index);
		boolean isOffline = false;
		// The sourcing class is normally read from the parent bill. For src_contract it is read
		// from the view itself.
		IFormView currentView = context.getView().getParentView();
		if("src_contract".equals(context.getView().getEntityId())){
			currentView = context.getView();
		} 
		// tnd_vie_online views skip the state check entirely, so they are always allowed.
		if("tnd_vie_online".equals(context.getView().getEntityId())){
			return;
		}
		
		// Entities in getNotProjectBill hold the sourcing class on their project. Other entities
		// hold it directly. isOffline is true only when the class number equals C011402.
		if (PdsCommonUtils.getNotProjectBill().contains(currentView.getEntityId())) {
		    isOffline = currentView.getModel().getDataEntity().getString("project.sourceclass.number").equals("C011402");
		} else {
		    isOffline = currentView.getModel().getDataEntity().getString("sourceclass.number")
		            .equals("C011402");
		}
		// The tip is shown only when all three conditions hold: the row's costdetail is "0", the
		// class is not C011402, and the bill's entity is not in allowSetCostDetailEntitys.
		if ("0".equals(row.getString("costdetail"))
		        && isOffline == false
		        && !PdsCostDetailUtils.allowSetCostDetailEntitys().contains(currentView.getEntityId())) {
            context.setSucced(false);
            context.getView().showTipNotification(ResManager.loadKDString("该标的未维护成本明细。",
                "SrcPurListHyperlinkCostDetail_5", "scm-src-common", new Object[0]));
        }
    }

    /**
     * 确定成本明细单的实体
     * 
     * @param context
     */
    protected void getCostDetailEntityId(ExtPluginContext context) {
        if (context.getEntityId() != null) {
            return;
        }
        
        // src_costdetail is the default entity. It is kept for src_contract, and for other views
        // whose header issrc is true.
        String entityId = "src_costdetail";
        // Both online vie views use tnd_costdetail. Example: a non-contract view with issrc false
        // also gets tnd_costdetail.
        if ("tnd_vie_online".equals(context.getView().getEntityId())
                || "src_vie_online".equals(context.getView().getEntityId())) {
            entityId = "tnd_costdetail";
        } else if (!context.getView().getEntityId().equals("src_contract")
        		&& !context.getView().getModel().getDataEntity().getBoolean("issrc")){
          	  entityId = "tnd_costdetail";
          }

        context.setEntityId(entityId);
    }

    /**
     * 调用生成成本明细单插件
     * 
     * @param context
     */
    protected void createCostDetailBill(ExtPluginContext context) {
        // 新建成本明细单
    	        ExtPluginFactory.executeExtplugin(PdsCostDetailCreateBill.class.getSimpleName(), context, true);
    }

    /**
     * 打开成本明细单页面
     * 
     * @param context
     */
    protected void openCostDetailBill(ExtPluginContext context) {
        // These parameters are handed to the opened cost-detail page.
        Map<String, Object> paramMap = new HashMap<>(4);
        IFormView parentView = context.getView().getParentView();
		String entityId = context.getView().getEntityId();
        // Contract and src_vie_online views pass their own entity as pentitykey. Other views pass
        // the parent's entity, and pass no key when there is no parent.
        if (entityId.equals("src_contract") || entityId.equals("src_vie_online")) {
        	paramMap.put("pentitykey", entityId);
		} else {
		    if (null != parentView) {
		        paramMap.put("pentitykey", parentView.getEntityId());
		    }
		}
        paramMap.put("billid", context.getBillId());
        // The clicked row index goes along with the bill id.
        paramMap.put("index", context.getHyperLinkClickEvent().getRowIndex());
        boolean isView = false;
        // src_vie_online always opens read-only. tnd_vie_online opens read-only unless the
        // header's bidstatusval is "C". Every other view opens in edit mode.
        if(entityId.equals("src_vie_online")) {
        	isView = true;
        } else if (entityId.equals("tnd_vie_online")
                && !"C"
                        .equals(context.getView().getModel().getDataEntity().getString("bidstatusval"))) {
            isView = true;
        }
        if(isView) {
        	// Read-only pages get both a view flag in the parameters and the VIEW operation
        	// status.
        	paramMap.put("view", true);
        	OpenFormUtils.openBillPage(context.getView(), context.getEntityId(),
                    context.getBillId(), BillOperationStatus.VIEW, ShowType.MainNewTabPage, paramMap, null);
        }else {
        	OpenFormUtils.openBillPage(context.getView(), context.getEntityId(),
                    context.getBillId(), BillOperationStatus.EDIT, ShowType.MainNewTabPage, paramMap, null);
        }
        
    }

}

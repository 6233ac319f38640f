/*
 * Runs the open-bid action of the package bid-opening main page. It finds the opening-status data,
 * either on the supplier-open child page or in the template component, and turns the selected rows
 * into a filter over the package records. Each selected row goes to SrcBidOpenFacade, which may
 * add package ids, supplier ids and message text for technical, business or qualification opening.
 * If anything qualifies, it caches per-type query filters, the operation key and the serialized
 * package records, pools the selected package ids, and asks the user to confirm; otherwise a tip
 * is shown.
 */
package kd.scm.src.common.bidopen.bidopencomm;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.util.DynamicObjectSerializeUtil;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.entity.PdsObjectPools;
import kd.scm.pds.common.enums.ProjectStatusEnums;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.TemplateUtil;
import kd.scm.src.common.bidopen.ISrcBidOpenHandler;
import kd.scm.src.common.bidopen.SrcBidOpenContext;
import kd.scm.src.common.bidopen.SrcBidOpenFacade;
import kd.scm.src.common.bidopen.SrcBidOpenUtils;
import kd.scm.src.common.util.SrcAppCache;
import kd.scm.src.common.util.SrcComponentUtil;

/**
 * 分包开标中，开标主界面的操作处理器
 */
public class SrcBidOpenPkgOpenHandle implements ISrcBidOpenHandler {

	private static final long serialVersionUID = 1L;

	/**
	 * 开标入口调用
	 */
	@Override
	public void process(SrcBidOpenContext context) {
		this.packageOpenHandle(context);
	}

	private void packageOpenHandle(SrcBidOpenContext context) {
		IFormView view = context.getView();
		String opKey = context.getOperateKey();
		Map<String, String> bidOpenNameMap = SrcBidOpenFacade.getBidOpenNameMap(view.getModel().getDataEntity());
		String compEntityId = bidOpenNameMap.get("src_bidopen_open");
		String bidopenpackage = bidOpenNameMap.get("src_bidopenpackage");
		DynamicObject compObj = null;
		// When the opening-status entity is src_supplier_open, its data lives on a child page
		// whose page id is kept in SrcAppCache; setting openBySupplier makes row keys come from
		// srcentryid and adds supplier conditions to the filters below.
		if ("src_supplier_open".equals(compEntityId)) {
			context.setOpenBySupplier(true);
			String compPageId = SrcAppCache.get("src_supplier_open", String.class, view);
			IFormView compView = view.getView(compPageId);
			// If that child page is not found, compObj stays null and the tip below ends the
			// action.
			if (compView != null) {
				compObj = compView.getModel().getDataEntity(true);
			}
		} else {
			compObj = TemplateUtil.getCompData(view.getModel().getDataEntity(), compEntityId);
		}
		if (compObj == null) {
			view.showTipNotification(ResManager.loadKDString("开标情况中没有待开标的分录，不能进行开标处理。",
					"SrcBidOpenPkgOpenHandle_0", "scm-src-common",new Object[0]));
			return;
		}
		// billId both limits the package records and forms part of the PdsObjectPools key.
		long billId = PdsCommonUtils.object2Long(compObj.getPkValue());
		DynamicObjectCollection rows = compObj.getDynamicObjectCollection("entryentity");
		if (rows == null || rows.size() == 0) {
			view.showTipNotification(ResManager.loadKDString("开标情况中没有待开标的分录，不能进行开标处理。",
					"SrcBidOpenPkgOpenHandle_0", "scm-src-common",new Object[0]));
			return;
		}
		List<Long> tecList = new ArrayList<>();
		List<Long> bizList = new ArrayList<>();
		List<Long> aptList = new ArrayList<>();
		List<Long> supList = new ArrayList<>();
		String selectFields = DynamicObjectUtil.getSelectfields(bidopenpackage, true);
		String opentype = PdsCommonUtils.object2String(compObj.get("opentype"), "1");
		IFormView compView = SrcComponentUtil.getComponentView(view, compEntityId);
		StringBuilder sb = new StringBuilder();
		// These are the row indexes chosen for this operation; with none, nothing is collected and
		// the "no matching records" tip is shown.
		List<Integer> selectIndexs = SrcBidOpenUtils.getSelectIndexs(view, null, opKey);
		QFilter packageFilter = getPackageFiter(billId, compView, selectIndexs);
		// The package records are loaded once and every handler call receives this same array, so
		// any change a handler makes to it is what ends up serialized into "bizobject".
		DynamicObject[] packageObjs = BusinessDataServiceHelper.load(bidopenpackage, selectFields,
				packageFilter.toArray());

		// 组合开标数据
		for (int i = 0; i < selectIndexs.size(); i++) {
			DynamicObject row = compView.getModel().getEntryRowEntity("entryentity", selectIndexs.get(i));

			// 根据选择的对象开标
			switch (opKey) {
			// A full open runs the technical step and then the business step for the same row, so
			// one package id can land in both lists.
			case "allopen":
				SrcBidOpenFacade.handleTecBid(context, opentype, row, tecList, sb, packageObjs, supList); // 开启技术标
				SrcBidOpenFacade.handleBizBid(context, opentype, row, bizList, sb, packageObjs, supList); // 开启商务标
				break;
			case "tecopen":
				SrcBidOpenFacade.handleTecBid(context, opentype, row, tecList, sb, packageObjs, supList);  // 开启技术标
				break;
			case "bizopen":
				SrcBidOpenFacade.handleBizBid(context, opentype, row, bizList, sb, packageObjs, supList);  // 开启商务标
				break;
			case "aptopen":
				SrcBidOpenFacade.handleAptBid(context, opentype, row, aptList, sb, packageObjs, supList); // 开启资质标
				break;
			default:
				break;
			}
		}
		// Proceeds once any bid type has collected at least one package; otherwise no filter or
		// cache entry is written.
		if ((tecList != null && tecList.size() > 0) || (bizList != null && bizList.size() > 0)
				|| (aptList != null && aptList.size() > 0)) {
			//技术标查询条件
			QFilter tecPkgFilter = new QFilter("package.id", "in", tecList).or("package.id", "=", 0L);
			// For a supplier-side open, rows are also limited to the suppliers the handlers
			// collected.
			if(context.isOpenBySupplier()){
				tecPkgFilter.and("supplier","in",supList);
			}
			QFilter tecFilter = new QFilter("project.id", "=", compObj.getPkValue())
					.and("entrystatus", "=", ProjectStatusEnums.QUOTED.getValue()).and(tecPkgFilter);
			//商务标查询条件
			QFilter bizPkgFilter = new QFilter("package.id", "in", bizList).or("package.id", "=", 0L);
			if(context.isOpenBySupplier()){
				bizPkgFilter.and("supplier","in",supList);
			}
			QFilter bizFilter = new QFilter("project.id", "=", compObj.getPkValue())
					.and("entrystatus", "=", ProjectStatusEnums.QUOTED.getValue()).and(bizPkgFilter);
			
			view.getPageCache().put("tecfilter", tecFilter.toSerializedString());
			view.getPageCache().put("bizfilter", bizFilter.toSerializedString());
			
			//资质标查询条件
			QFilter aptPkgFilter = new QFilter("package.id", "in", aptList).or("package.id", "=", 0L);
			if(context.isOpenBySupplier()){
				aptPkgFilter.and("supplier","in",supList);
			}
			QFilter aptFilter = new QFilter("project.id", "=", compObj.getPkValue())
					.and("entrystatus", "=", ProjectStatusEnums.QUOTED.getValue()).and(aptPkgFilter);
			
			view.getPageCache().put("aptfilter", aptFilter.toSerializedString());
			// The set drops ids repeated across types, for example one package opened for both
			// technical and business bids.
			Set<Long> selectPackageIds = new HashSet<>();
			selectPackageIds.addAll(tecList);
			selectPackageIds.addAll(bizList);
			selectPackageIds.addAll(aptList);
			// For billId 1001 and view entity id E the key is "1001_E_packageid", so each project
			// and page entity gets its own pool entry.
			String key = String.valueOf(billId) + '_' + view.getEntityId() + '_' + "packageid";
			PdsObjectPools.putInstance(key, selectPackageIds);
			view.getPageCache().put("opkey", opKey);
			// The element type is taken from packageObjs[0], so this step needs at least one
			// loaded package record.
			view.getPageCache().put("bizobject",
					DynamicObjectSerializeUtil.serialize(packageObjs, packageObjs[0].getDynamicObjectType()));
		} else {
			view.showTipNotification(ResManager.loadKDString(
					"没有符合条件的开标记录(所有记录均已开标，或未开技术标/未评技术标)，不允许进行此操作。", "SrcBidOpenPkgOpenHandle_3",
					"scm-src-common",new Object[0]));
			return;
		}
		// Only the project-side open appends the facade's extra tip after the collected lines.
		if (!context.isOpenBySupplier()) {
			sb.append("\n").append(SrcBidOpenFacade.getBidOpenTipMessage(compObj).getMessage());
		}
		String title = ResManager.loadKDString("开标相关信息如下，是否继续开标？", "SrcBidOpenPkgOpenHandle_4",
				"scm-src-common",new Object[0]);
		// The format only inserts the collected text into the confirm body; the Yes/No answer
		// returns through callback id "confirmActionId".
		view.showConfirm(title, String.format(ResManager.loadKDString("%1$s", "SrcBidOpenPkgOpenHandle_5", "scm-src-common",new Object[0]), sb),
				MessageBoxOptions.YesNo, ConfirmTypes.Default,
				new ConfirmCallBackListener("confirmActionId"));
	}

	/**
	 * Builds the package record filter for project billId from the selected rows: supplier-open
	 * rows give their srcentryid and other rows their primary key, and duplicate keys collapse in
	 * the set.
	 */
	private QFilter getPackageFiter(long billId, IFormView compView, List<Integer> selectIndexs) {
		Set<Long> idSet = new HashSet<Long>(selectIndexs.size());
		for (int i = 0; i < selectIndexs.size(); i++) {
			DynamicObject row = compView.getModel().getEntryRowEntity("entryentity", selectIndexs.get(i));
			// 项目开标的主键是id，供应商开标的主键是srcentryid
			if (compView.getEntityId().equals("src_supplier_open")) {
				idSet.add(row.getLong("srcentryid"));
			} else {
				idSet.add(SrmCommonUtil.getPkValue(row));
			}
		}
		QFilter filter = new QFilter("billid", "=", billId);
		filter.and("id", "in", idSet);
		return filter;
	}

}

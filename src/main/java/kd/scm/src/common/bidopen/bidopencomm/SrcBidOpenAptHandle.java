/*
 * For the context's current row, if it is not yet qualification-opened, marks the matching package
 * object as opened, with the time and the current user. When the main flow contains an
 * aptitude-audit node, it also appends a prompt to the shared StringBuilder. It records the
 * package id, and the supplier id when opening by supplier, in the context's lists. Nothing is
 * saved here; the caller owns the package objects and lists.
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
 * @Description 源项目开标 资质开标处理
 */
public class SrcBidOpenAptHandle implements ISrcBidOpenHandler {
	private static final long serialVersionUID = 1L;

	@Override
	public void process(SrcBidOpenContext context) {
		// 处理资质开标
		handleAptBid(context);
	}

	/**
	 * 当前行未开资审标时进行资质开标
	 */
	private void handleAptBid(SrcBidOpenContext context) {
		final IFormView view = context.getView();
		final DynamicObject row = context.getRow();
		final List<Long> aptList = context.getAptList();
		final List<Long> supList = context.getSupList();
		final StringBuilder sb = context.getSb();
		final DynamicObject[] packageObjs = context.getPackageObjs();
		// Rows already opened are skipped, so their open date and user are not overwritten and no
		// ids are recorded again.
		if (!row.getBoolean("isaptopen")) {
			setAptBid(context, view, row, aptList, sb, packageObjs, supList);
		}
	}

	/**
	 * 设置标段的资质开标信息
	 */
	private void setAptBid(SrcBidOpenContext context, IFormView view, DynamicObject row, List<Long> aptList, StringBuilder sb,
			final DynamicObject[] packageObjs, List<Long> supList) {
		boolean isNeedOpenApt = false;
		// The scan stops at the first flow node matching either aptitude-audit node value. Without
		// one, packages are still marked and ids recorded, but no prompt is added.
		final DynamicObjectCollection flowRows = view.getModel().getDataEntity(true).getDynamicObjectCollection("entrymainflow");
		for (final DynamicObject flowRow : flowRows) {
			String node = flowRow.getString("biznode.number");
			if (PdsBizNodeEnums.APTITUDEAUDIT.getValue().equals(node) || PdsBizNodeEnums.APTITUDEAUDIT2.getValue().equals(node)) {
				// 是否存在资格审查节点
				isNeedOpenApt = true;
				break;
			}
		}

		for (DynamicObject packageObj : packageObjs) {
			// When opening by supplier, the row is a supplier row, and its srcentryid names the
			// package object. Otherwise the row is the package row itself.
			Object pkId = context.isOpenBySupplier() ? row.getLong("srcentryid") : row.getPkValue();
			if (packageObj.getPkValue().equals(pkId)) {
				// 资格开标
				packageObj.set("isaptopen", "1");
				// 资格开标时间
				packageObj.set("aptopendate", TimeServiceHelper.now());
				// 资格开标人 当前操作人
				packageObj.set("aptopenuser", RequestContext.get().getCurrUserId());
				// 拼接开标提示信息
				if (row.getDynamicObject("package") != null) {
					if (isNeedOpenApt) {
						if (context.isOpenBySupplier()) {
							sb.append(String.format(
									ResManager.loadKDString("供应商(%1$s)将开资审标,", "SrcBidOpenAptHandle_2", "scm-src-common"),
									row.getString("supplier.name")));
						} else {
							// A multi-package project names the package in the prompt; a
							// single-package project names the bid instead.
							if ((Boolean) view.getModel().getValue("ismultipackage")) {
								sb.append(String.format(
										ResManager.loadKDString("标段(%1$s)将开资审标,", "SrcBidOpenAptHandle_0", "scm-src-common"),
										row.getDynamicObject("package").getString("packagename")));
							} else {
								sb.append(ResManager.loadKDString("项目({0})将开资审标,", "SrcBidOpenAptHandle_3", "scm-src-common",
										view.getModel().getDataEntity().getString("bidname")));
							}
						}
					}
					// 记录资质开标的标段及供应商
					aptList.add(SrmCommonUtil.getPkValue(row.getDynamicObject("package")));
					if (context.isOpenBySupplier()) {
						supList.add(SrmCommonUtil.getPkValue(row.getDynamicObject("supplier")));
					}
				}
			}
		}
	}
}

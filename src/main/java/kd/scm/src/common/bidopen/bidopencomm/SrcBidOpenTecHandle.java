/*
 * Marks the technical bid as opened for the row held in SrcBidOpenContext. The open type decides
 * whether the row's technical bid may open. If so, the package record whose key matches the row is
 * flagged as technically opened with the current time and user. The row's package id, and on
 * supplier-side opening its supplier id, are then added to the context lists, with a message line
 * appended when the main flow has a bid-assessment or scorer-task node.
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
 * 分包开标中，设置开技术标的相关数据
 */
public class SrcBidOpenTecHandle implements ISrcBidOpenHandler {

	private static final long serialVersionUID = 1L;

	/**
	 * 开标入口调用
	 */
	@Override
	public void process(SrcBidOpenContext context) {
		this.handleTecBid(context);
	}
	
	protected void handleTecBid(SrcBidOpenContext context) {
		IFormView view = context.getView();
		String openType = context.getOpenType();
		DynamicObject row = context.getRow();
		List<Long> tecList = context.getTecList();
		List<Long> supList = context.getSupList();
		StringBuilder sb = context.getSb();
		DynamicObject[] packageObjs = context.getPackageObjs();
		// A null open type opens nothing; a blank one is treated as "1".
		if (null != openType) {
			if (openType.trim().length() == 0) {
				openType = "1";
			}
			// Types "1", "2" and "4" open a row whose technical bid is not yet open; "3" also
			// needs the business bid opened first; any other value does nothing.
			switch (openType) {
			case "1":
				if (!row.getBoolean("istecopen")) {
					setTecBid(context, view, row, tecList, sb, packageObjs, supList);
				}
				break;
			case "2":
			case "4":
				if (!row.getBoolean("istecopen")) {
					setTecBid(context, view, row, tecList, sb, packageObjs, supList);
				}
				break;
			case "3":    // 商务标已开后才开技术标
				if (row.getBoolean("isbizopen") && !row.getBoolean("istecopen")) {
					setTecBid(context, view, row, tecList, sb, packageObjs, supList);
				}
				break;
			default:
				break;
			}
		}
	}

	protected void setTecBid(SrcBidOpenContext context, IFormView view, DynamicObject row, List<Long> tecList, StringBuilder sb,
			DynamicObject[] packageObjs, List<Long> supList) {
		// This flag only controls whether a message line is written; the package record is marked
		// either way.
		boolean isNeedOpenTec = false;
		DynamicObjectCollection flowRows = view.getModel().getDataEntity(true).getDynamicObjectCollection("entrymainflow");
		for (DynamicObject flowRow : flowRows) {
			String node = flowRow.getString("biznode.number");
			if (PdsBizNodeEnums.BIDASSESS.getValue().equals(node) || PdsBizNodeEnums.SCORERTASK.getValue().equals(node)) {
				isNeedOpenTec = true;
				break;
			}
		}
		for (DynamicObject packageObj : packageObjs) {
			// 供应商开标的主键是srcentryid，项目的主键是ID
			Object pkId = context.isOpenBySupplier() ? row.getLong("srcentryid") : row.getPkValue();
			if (packageObj.getPkValue().equals(pkId)) {
				packageObj.set("istecopen", "1");
				packageObj.set("tecopendate", TimeServiceHelper.now());
				packageObj.set("tecopenuser", RequestContext.get().getCurrUserId());//平台当前用户
				// A row without a package still gets its record marked, but adds no message and no
				// ids.
				if (row.getDynamicObject("package") != null) {
					if (isNeedOpenTec) {
						if(context.isOpenBySupplier()){//供应商开标
							// managetype "2" is package level, so the message names the package
							// and supplier rather than the project.
							if ("2".equals(view.getModel().getValue("managetype"))) {//标段级
								sb.append(String.format(ResManager.loadKDString("标段(%1$s)的供应商(%2$s)将开技术标。",
										"SrcBidOpenTecHandle_4", "scm-src-common",new Object[0]),row.getString("package.packagename"),row.getString("supplier.name")));
							}else{
								sb.append(String.format(ResManager.loadKDString("项目(%1$s)的供应商(%2$s)将开技术标。",
										"SrcBidOpenTecHandle_5", "scm-src-common",new Object[0]),view.getModel().getDataEntity().getString("bidname"),row.getString("supplier.name")));
							}
						}else{
							if ((Boolean) view.getModel().getValue("ismultipackage")) {
								sb.append(String.format(
										ResManager.loadKDString("标段(%1$s)将开技术标,", "SrcBidOpenTecHandle_0", "scm-src-common",new Object[0]),
										row.getString("package.packagename")));
							} else {
								sb.append(String.format(ResManager.loadKDString("项目(%1$s)将开技术标,", "SrcBidOpenTecHandle_1",
										"scm-src-common",new Object[0]), view.getModel().getDataEntity().getString("bidname")));
							}
						}
					}
					tecList.add(SrmCommonUtil.getPkValue(row.getDynamicObject("package")));
					// Supplier ids are collected only on supplier-side opening, where they limit
					// the bid filters built by the package open handler.
					if(context.isOpenBySupplier()){
						supList.add(SrmCommonUtil.getPkValue(row.getDynamicObject("supplier")));
					}
				}
			}
		}
	}
}

package kd.scm.src.common.negopen.openhandle;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.scm.pds.common.enums.SrcNegotiatetypeEnums;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.src.common.negopen.ISrcNegOpenHandler;
import kd.scm.src.common.negopen.SrcNegOpenContext;

import org.apache.commons.lang.StringUtils;

/**
 * 谈判开启-标识中标供应商（按轮次的修改标记为中标供应商，不按轮次的删除无中标供应商）
 */
public class SrcNegOpenTenderSupplierHandler implements ISrcNegOpenHandler {
	private static final long serialVersionUID = 1L;

	@Override
	public void process(SrcNegOpenContext context) {
		if(!StringUtils.equals(SrcNegotiatetypeEnums.OFFLINE_PURLIST.getValue(), context.getNegotiateType())){
			return;
		}
		// A managetype of "2" selects per-package keys, which join the package id and the supplier
		// id.
		boolean isByPackage = "2".equals(context.getNegBillObj().getString("project.managetype"));// 按包
		// 中标供应商
		DynamicObject[] rows = getTenderSuppliers(context);
		// With no candidate rows there is nothing to mark or delete, so neither query on the
		// purchase list runs.
		if (rows.length == 0) {
			return;
		}
		// 更新中标供应商
		updateTenderSupplier(context, rows, isByPackage);
		// 删除无中标供应商
		deleteTenderSupplier(context, rows, isByPackage);
	}

	/**
	 * 更新中标供应商
	 */
	public void updateTenderSupplier(SrcNegOpenContext context, DynamicObject[] rows, boolean isByPackage) {
		Set<String> pkgSupSet = getPkgSupSet(context, true,  isByPackage);
		if (pkgSupSet.size() == 0) { // 无谈判供应商时不以中标供应商替换谈判供应商
			return;
		}
		List<DynamicObject> rowList = new ArrayList<>(rows.length);
		for (DynamicObject row : rows) {
			String pkgSupkey = getPkgSupkey(row, isByPackage);
			// For example, per package, package 5 with supplier 8 gives the key "5|8". Only rows
			// whose key is in the current round's set are flagged.
			if (pkgSupSet.contains(pkgSupkey)) {
				row.set("istender", "1");
				rowList.add(row);
			}
		}
		// Only the matched rows are saved. Unmatched rows keep istender "0" and may still be
		// deleted below.
		PdsCommonUtils.saveDynamicObjects(rowList);
	}

	/**
	 * 删除无中标供应商
	 */
	public void deleteTenderSupplier(SrcNegOpenContext context, DynamicObject[] rows, boolean isByPackage) {
		Set<String> allPkgSupSet = getPkgSupSet(context, false, isByPackage);
		// An empty all-round set returns without deleting anything. A project whose purchase list
		// has no rows with a supplier therefore keeps every candidate.
		if (allPkgSupSet.size() == 0) {
			return;
		}
		Set<Long> pkIdSet = new HashSet<>();
		for (DynamicObject row : rows) {
			String pkgSupkey = getPkgSupkey(row, isByPackage);
			// Rows whose key appears in no round's purchase list are collected by id and deleted
			// together.
			if (!allPkgSupSet.contains(pkgSupkey)) {
				pkIdSet.add(row.getLong("id"));
			}
		}
		if (pkIdSet.size() > 0) {
			QFilter qfilter = new QFilter("id", QCP.in, pkIdSet);
			DeleteServiceHelper.delete("src_bidopensupplier", qfilter.toArray());
		}
	}

	/**
	 * 获取自动生成的中标供应商
	 */
	public DynamicObject[] getTenderSuppliers(SrcNegOpenContext context) {
		QFilter qfilters = new QFilter("billid", QCP.equals, context.getProjectId());
		// Candidates are this project's rows with istender "0" and source "9". The load includes
		// package and supplier so that keys can be built from them.
		qfilters.and("istender", QCP.equals, "0");
		qfilters.and("source", QCP.equals, "9");
		return BusinessDataServiceHelper.load("src_bidopensupplier", "package,supplier,istender", qfilters.toArray());
	}

	public Set<String> getPkgSupSet(SrcNegOpenContext context, boolean isByTurns, Boolean isByPackage) {
		QFilter qfilters = new QFilter("project", QCP.equals, context.getProjectId());
		// Purchase list rows with no supplier (id 0) are left out of the key set.
		qfilters.and("supplier", QCP.large_than, 0);
		// When true, only the current round is used, as on the update path. When false, all rounds
		// are used, as on the delete path.
		if (isByTurns) {
			qfilters.and("turns", QCP.equals, context.getTurns());
		}
		DynamicObjectCollection rows = QueryServiceHelper.query("src_purlistf7", "package.id,supplier.id",
				qfilters.toArray());
		if (isByPackage) {
			return rows.stream().map(e -> e.getString("package.id") + '|' + e.getString("supplier.id"))
					.collect(Collectors.toSet());
		} else {
			return rows.stream().map(e -> e.getString("supplier.id")).collect(Collectors.toSet());
		}
	}

	/**
	 * Keys must be built exactly as getPkgSupSet builds them, including the '|' separator, or no
	 * row will match.
	 */
	public String getPkgSupkey(DynamicObject row, boolean isByPackage) {
		if (isByPackage) {
			return row.getString("package.id") + '|' + row.getString("supplier.id");
		} else {
			return row.getString("supplier.id");
		}
	}
}

/*
 * Recalculates sumamount and sumtaxamount on audited tender bills and quote bills affected by a
 * change. It gathers the srcentryid of each isnew entry and reads the turns and supplier of those
 * purchase-list rows. For tnd_tenderbill and then tnd_quotebill, it loads the project's audited
 * bills for those suppliers, narrowing quote bills by turns as well. Each bill's sums are taken
 * from its non-discarded purchase-list rows, and the updated bills are saved. Tender bills match
 * on supplier alone; quote bills must also match an exact turns and supplier pair.
 */
package kd.scm.src.common.change;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.pds.common.change.HandleEvent;
import kd.scm.pds.common.change.HandleResult;
import kd.scm.pds.common.change.IDataHandleService;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.TemplateUtil;
import kd.scm.src.common.util.SrcBidChangeUtil;

/**
 * 定标、份额、价格变更--处理--更新投标单、报价单的汇总金额
 **/
public class SrcBidNumResultChgTndSumAmount implements IDataHandleService {
	private static final long serialVersionUID = 1L;

	@Override
	public HandleResult handle(HandleEvent handleEvent) {
		String message = ResManager.loadKDString("\u5b9a\u6807\u7ed3\u679c\u3001\u4efd\u989d\u548c\u4ef7\u683c\u53d8\u66f4--\u53d8\u66f4\u540e\u5904\u7406--\u66f4\u65b0\u6295\u6807\u5355\u548c\u62a5\u4ef7\u5355\u7684\u6c47\u603b\u91d1\u989d\u5931\u8d25\u3002", "SrcBidNumResultChgTndSumAmount_0", "scm-src-common", new Object[0]);
		
		HandleResult result = new HandleResult();
		result.setSuccess(false);
		DynamicObject bidChangeObj = handleEvent.getObj();
		long projectId = bidChangeObj.getLong("project.id");
		Set<Long> purlistIdSet = this.getChgPurlistIdSet(bidChangeObj);
		DynamicObjectCollection purlistObjs = this.getPurlistObjs(projectId, purlistIdSet);
		// Both bill types reuse the same purchase-list rows, tender bills first.
		this.updateTndSumAmount(projectId, purlistObjs, "tnd_tenderbill");
		this.updateTndSumAmount(projectId, purlistObjs, "tnd_quotebill");
		result.setSuccess(true);
		
		message = ResManager.loadKDString("\u5b9a\u6807\u7ed3\u679c\u3001\u4efd\u989d\u548c\u4ef7\u683c\u53d8\u66f4--\u53d8\u66f4\u540e\u5904\u7406--\u66f4\u65b0\u6295\u6807\u5355\u548c\u62a5\u4ef7\u5355\u7684\u6c47\u603b\u91d1\u989d\u6210\u529f\u3002", "SrcBidNumResultChgTndSumAmount_1", "scm-src-common", new Object[0]);
		result.setMessage(message);
		this.handleLog(handleEvent, message);
		return result;
	}
	
	/**
	 * 更新汇总金额
	 * @param projectId
	 * @param purlistObjs 采购清单
	 * @param entityName 报价单或投标单名称
	 */
	protected void updateTndSumAmount(long projectId, DynamicObjectCollection purlistObjs, String entityName) {
		Set<Long> supplierSet = new HashSet<>();
		Set<String> turnsSet = new HashSet<>();
		for(DynamicObject purlistObj: purlistObjs) {
			supplierSet.add(purlistObj.getLong("supplier"));
			turnsSet.add(purlistObj.getString("turns"));
		}
		// The key is turns, a bar, then the supplier id, so turns "2" with supplier 1001 gives
		// "2|1001". Only the key set is used further on.
		Map<String, List<DynamicObject>> keyMap = purlistObjs.stream().collect(Collectors.groupingBy(e -> e.getString("turns") + '|' + e.getString("supplier")));
		String selectFields = null;
		QFilter qfilters = new QFilter("project", "=", projectId);
		qfilters.and("supplier", "in", supplierSet);
		qfilters.and("billstatus", "=", BillStatusEnum.AUDIT.getVal());
		// The IN filters on turns and supplier are checked separately. With rows (1, A) and (2,
		// B), a quote bill (1, B) passes the query, and the exact pair check in the overload below
		// skips it.
		if(entityName.equals("tnd_quotebill")) {
			qfilters.and("turns", "in", turnsSet);
			selectFields ="turns,supplier,project,sumamount,sumtaxamount";
		}else {
			selectFields ="supplier,project,sumamount,sumtaxamount";
		}
		DynamicObject[] billObjs = BusinessDataServiceHelper.load(entityName, selectFields, qfilters.toArray());
		// If no bill matches, nothing is saved for this entity.
		if(null != billObjs && billObjs.length > 0) {
			this.updateTndSumAmount(billObjs, keyMap.keySet(), entityName);
		}
	}
	
	protected void updateTndSumAmount(DynamicObject[] billObjs, Set<String> keySet, String entityName) {
		List<DynamicObject> billObjList = new ArrayList<>(billObjs.length);
		for(DynamicObject billObj: billObjs) {
			if(entityName.equals("tnd_quotebill")) {
				// Builds the key through supplier.id so it has the same form as the purchase-list
				// keys, which were read with supplier aliased to its id.
				String myKey = billObj.getString("turns") + '|' + billObj.getString("supplier.id");
				if(!keySet.contains(myKey)) {
					continue;
				}
			}
			// Purchase-list rows are linked to a bill by comparing parentid with the string form
			// of the bill's primary key; discarded rows are left out of the sums.
			QFilter purlistFilter = new QFilter("parentid", "=", String.valueOf(billObj.getPkValue())).and("isdiscarded", "=", "0");
			DynamicObjectCollection purlistObjs = QueryServiceHelper.query("src_purlistf7", "amount,taxamount", new QFilter[]{purlistFilter});
			// A bill with no live purchase-list rows is skipped and not saved, so it keeps its old
			// sums.
			if(purlistObjs == null || purlistObjs.size() == 0) {
				continue;
			}
			BigDecimal sumAmount = BigDecimal.ZERO;
			BigDecimal sumTaxAmount = BigDecimal.ZERO;
			for(DynamicObject purlistObj: purlistObjs) {
				sumAmount = sumAmount.add(purlistObj.getBigDecimal("amount"));
				sumTaxAmount = sumTaxAmount.add(purlistObj.getBigDecimal("taxamount"));
			}
			billObj.set("sumamount", sumAmount);
			billObj.set("sumtaxamount", sumTaxAmount);
			billObjList.add(billObj);
		}
		// Only the bills whose sums were recalculated are saved, all in one call.
		PdsCommonUtils.saveDynamicObjects(billObjList);
	}
	
	public void handleLog(HandleEvent handleEvent, String message) {
		DynamicObject bidChange = handleEvent.getObj();
		SrcBidChangeUtil.log(bidChange, message);
	}
	
	
	/**
	 * 获取定标、份额、价格变更的采购清单行ID
	 * @param bidChangeObj
	 * @return
	 */
	protected Set<Long> getChgPurlistIdSet(DynamicObject bidChangeObj) {
		DynamicObject chgCompObj = TemplateUtil.getCompData(bidChangeObj, "src_decisionchg");
		DynamicObjectCollection rows = chgCompObj.getDynamicObjectCollection("entryentity");
		// Duplicate srcentryid values collapse in the set, so each purchase-list row is queried
		// once.
		return rows.stream()
				.filter(e -> e.getBoolean("isnew"))
				.map(e -> e.getLong("srcentryid"))
				.collect(Collectors.toSet());
	}
	
	/**
	 * 获取采购清单集合
	 * @param projectId
	 * @param purlistIdSet
	 * @return
	 */
	protected DynamicObjectCollection getPurlistObjs(long projectId, Set<Long> purlistIdSet) {
		QFilter qfilter = new QFilter("project", "=", projectId);
		qfilter.and("id", "in", purlistIdSet);
		// The alias exposes the supplier id under the plain name supplier, which
		// updateTndSumAmount reads and puts into its keys.
		String seelctFields = "turns,supplier.id supplier";
		return QueryServiceHelper.query("src_purlistf7", seelctFields, qfilter.toArray());
	}
}

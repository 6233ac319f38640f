/*
 * Copies quote bill entry values onto the competitor objects' entry rows during the open stage,
 * then saves each competitor. Each competitor entry row is matched to the quote entry that shares
 * its id. The fields to copy come from the row's comparison key, and the row also takes over the
 * quote entry's status. The field list for each key is cached in compKey_compConfigMap, built from
 * the first quote bill's comparison configuration plus related fields.
 */
package kd.scm.src.common.negopen.openhandle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.pds.common.util.PdsCompConfigUtil;
import kd.scm.src.common.negopen.ISrcNegOpenHandler;
import kd.scm.src.common.negopen.SrcNegOpenContext;
import kd.scm.src.common.util.SrcNegotiateUtil;

/**
 * 谈判开启-将报价信息反写到谈判单
 */
public class SrcNegWriteBackHandler implements ISrcNegOpenHandler {

	private static final long serialVersionUID = 1L;

	/**
	 * 将报价信息反写到谈判单
	 */
	@Override
	public void process(SrcNegOpenContext context) {
		writeBackFromQuoteBill(context);
	}

	protected void writeBackFromQuoteBill(SrcNegOpenContext context) {
		for(Map.Entry<String, DynamicObject> entry : context.getCompKey_compObjMap().entrySet()) {
			DynamicObject compObj = entry.getValue();
			DynamicObjectCollection entryRows = compObj.getDynamicObjectCollection("entryentity");
			// A competitor with no entry rows is neither written to nor saved.
			if(null == entryRows || entryRows.size() == 0) {
				continue;
			}
			writeBackNegotiateData(context, entryRows, context.getNegId_quoteEntryMap());
			// The competitor is saved even when none of its rows matched a quote entry.
			SaveServiceHelper.save(new DynamicObject[] { compObj });
		}
	}

	/**
	 * 通过报价单的报价信息反写到竞争对手列表
	 */
	private void writeBackNegotiateData(SrcNegOpenContext context, DynamicObjectCollection negEntryRows, Map<String, DynamicObject> negId_quoteEntryMap) {
		if (negId_quoteEntryMap == null) {
			return;
		}
		List<String> writebackFieldList = null;
		// This per-call cache is keyed by comparison key number. The context map acts as a second
		// cache that outlives the call.
		Map<String,List<String>> compKeyWriteBackListMap = new HashMap <>(negEntryRows.size());
		for (DynamicObject negEntryRow : negEntryRows) {
			String Key = negEntryRow.getString("id");
			DynamicObject compKeyObj = negEntryRow.getDynamicObject("compkey");
			// Rows without a matching quote entry keep both their values and their status.
			DynamicObject quoteEntryRow = negId_quoteEntryMap.get(Key);
			if (null == quoteEntryRow) {
				continue;
			}
			// A row without a comparison key uses the empty string as its key.
			String compKey = null == compKeyObj ? "" : compKeyObj.getString("number");
			writebackFieldList = compKeyWriteBackListMap.get(compKey);
			if (null == writebackFieldList) {
				writebackFieldList = getWriteBackFieldList(context, compKey, "entryentity");
				compKeyWriteBackListMap.put(compKey, writebackFieldList);
			}
			for (int i = 0; i < writebackFieldList.size(); i++) {
				// Each field is copied on its own. An exception on one field is swallowed, and the
				// next field is still tried.
				try{
					DataEntityPropertyCollection proCols = quoteEntryRow.getDataEntityType().getProperties();
					if (!proCols.isEmpty()) {
						// Multi-base-data fields are copied through SrcNegotiateUtil.setFJVal. All
						// other fields are copied with a plain get and set.
						if (proCols.get(writebackFieldList.get(i)) instanceof MulBasedataProp) {
							SrcNegotiateUtil.setFJVal(negEntryRow, quoteEntryRow, writebackFieldList.get(i));
						} else {
							negEntryRow.set(writebackFieldList.get(i), quoteEntryRow.get(writebackFieldList.get(i)));
						}
					}
				}catch(Exception e){
				}
			}

			// 更新谈判供应商单据行状态
			negEntryRow.set("entrystatus", quoteEntryRow.get("entrystatus"));
		}
	}

	protected List<String> getWriteBackFieldList(SrcNegOpenContext context, String compKey, String compEntryKey) {
		// The context cache is checked first. A cached empty list is returned as it is and is not
		// rebuilt.
		List<String> writebackFieldList = context.getCompKey_compConfigMap().get(compKey);
		// Only the first quote bill is read for the configuration. With no quote bills, nothing is
		// cached and an empty list is returned.
		if (null == writebackFieldList && null != context.getQuotebillObjs() && context.getQuotebillObjs().length > 0) {
			writebackFieldList = PdsCompConfigUtil.getPros(context.getQuotebillObjs()[0], compKey, "entryentity",
					"iswriteback", true);
			if (null == writebackFieldList) {
				writebackFieldList = new ArrayList<>();
			} else {
				// A null configuration becomes an empty list with no extra fields. A non-null list
				// gains the special fields before it is cached.
				addSpecialWriteBackField(writebackFieldList);
			}
			context.getCompKey_compConfigMap().put(compKey, writebackFieldList);
		}
		if (null == writebackFieldList) {
			return new ArrayList<>();
		}
		return writebackFieldList;
	}

	protected void addSpecialWriteBackField(List<String> writebackFieldList) {
		// quotedate is always ensured. taxrate is added after taxitem and replyvalue after reply,
		// with no check for duplicates.
		if (!writebackFieldList.contains("quotedate")) {
			writebackFieldList.add("quotedate");
		}
		if (writebackFieldList.contains("taxitem")) {
			writebackFieldList.add("taxrate");
		}
		if (writebackFieldList.contains("reply")) {
			writebackFieldList.add("replyvalue");
		}

		List<String> calPros = new ArrayList<>(8);
		calPros.add("qty");
		calPros.add("price");
		calPros.add("taxprice");
		calPros.add("amount");
		calPros.add("taxamount");
		calPros.add("tax");
		calPros.add("dctamount");
		// If price, taxprice, amount, taxamount or qty is written back, every missing one of the
		// seven calculation fields is added. For example, ["price"] becomes price, quotedate, qty,
		// taxprice, amount, taxamount, tax, dctamount.
		if ((writebackFieldList.contains("taxprice") || writebackFieldList.contains("price")
				|| writebackFieldList.contains("amount") || writebackFieldList.contains("taxamount")
				|| writebackFieldList.contains("qty"))) {
			for (String calPro : calPros) {
				if (!writebackFieldList.contains(calPro)) {
					writebackFieldList.add(calPro);
				}
			}
		}
	}

}

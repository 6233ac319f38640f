/*
 * Supplies custom table rows for notice templates: getCustomTableData checks the template entity
 * and the requested custom entity, then hands off to handleEntryData. Subclasses fill that hook by
 * querying records through getQfilter, getSelectFields and convertRowData. The base class leaves
 * the hook empty and throws KDBizException from getQfilter, getCustomEntityKey and
 * getQueryDataEntityKey, so a subclass must override those before its path is reached.
 * getSelectProSet caches the field set once per instance, so field selection and row conversion
 * walk the same set.
 */
package kd.scm.src.common.notice;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.scm.common.util.DateUtil;
import kd.scm.pds.common.message.IPdsNoticeSupCustomDataHandle;
import kd.scm.pds.common.noticetpl.context.PdsNoticeCustomDataContext;
import kd.scm.pds.common.util.PdsMetadataUtil;

public class SrcCustomDataHandle implements IPdsNoticeSupCustomDataHandle {
	private static final long serialVersionUID = 1L;

	@Override
	public Map<String, String> getCustomHeadData(PdsNoticeCustomDataContext dataContext) {
		Map<String, String> customData = new HashMap<>(8);
		return customData;
	}

	@Override
	public List<Map<String, String>> getCustomTableData(PdsNoticeCustomDataContext dataContext) {
		List<Map<String, String>> customTableData = new ArrayList<>();
		String entityKey = dataContext.getNoticeTplContext().getEntityKey();
		Set<String> handleEntityKeySet = getHandleEntityKeySet();
		// The set test runs first, so for a template entity outside the set the throwing base
		// getCustomEntityKey is never reached and an empty list comes back.
		if (handleEntityKeySet.contains(entityKey)
				&& this.getCustomEntityKey().equals(dataContext.getEntityKey())) {
			handleEntryData(dataContext, customTableData);
		}
		return customTableData;
	}
	
	/**
	 * Builds a fresh set on each call holding only src_decision; subclasses can override it to
	 * widen which template entities get rows.
	 */
	public Set<String> getHandleEntityKeySet(){
		Set<String> handleEntityKeySet = new HashSet<>();
		handleEntityKeySet.add("src_decision");
		return handleEntityKeySet;
	}
	
	public void handleEntryData(PdsNoticeCustomDataContext dataContext, List<Map<String, String>> customTableData) {
		
	}

	public QFilter getQfilter(PdsNoticeCustomDataContext dataContext, DynamicObject supObj) {
		throw new KDBizException("please set Qfilter");
	}
	
	/**
	 * Joins the field names with commas, so {billno, result} gives "billno,result" and an empty
	 * set gives an empty string.
	 */
	public String getSelectFields(PdsNoticeCustomDataContext dataContext) {
		StringBuilder selectFieldsSb = new StringBuilder();
		Set<String> pros = this.getSelectProSet();
		for (String pro : pros) {
			if(selectFieldsSb.length() > 0) {
				selectFieldsSb.append(",").append(pro);
			}else {
				selectFieldsSb.append(pro);
			}
		}
		return selectFieldsSb.toString();
	}
	
	public Map<String, String> convertRowData(DynamicObject col){
		Map<String, String> customData = new HashMap<>(8);
		Set<String> pros = this.getSelectProSet();
		for (String pro : pros) {
			StringBuilder customKey = new StringBuilder();
			// Keys take the form customEntityKey$entryKey.field, for example
			// src_decisionsum_sup$entryentity.supplier, and every value is turned into text with
			// String.valueOf.
			customKey.append(this.getCustomEntityKey()).append("$").append(this.getCutomEntryKey())
					.append(".").append(pro);
			Object proVal = this.getVal(col, col.get(pro), pro, null);
			customData.put(customKey.toString(), String.valueOf(proVal));
		}
		return customData;
	}
	private Set<String> proSet = null;
	
	public Set<String> getSelectProSet(){
		if(null == proSet) {
			proSet = PdsMetadataUtil.getAllProSet(this.getQueryDataEntityKey(), true, true);
		}
		return proSet;
	}

	public String getCustomEntityKey() {
		throw new KDBizException("please set CustomEntityKey");
	}
	
	public String getQueryDataEntityKey() {
		throw new KDBizException("please set QueryDataEntityKey");
	}
	
	public String getCutomEntryKey() {
		return "entryentity";
	}
	
	public Object getVal(DynamicObject obj, Object attribute, String pro, String fieldFormat) {
		if (null == attribute) {
			return "";
		} else {
			if (attribute instanceof DynamicObject) {
				DynamicObject attrObj = (DynamicObject) attribute;
				// A reference value is replaced by its name when its type has a name property and
				// the name is non-null; a type without that property yields the literal
				// notFindName.
				DynamicProperty dyPro = attrObj.getDynamicObjectType().getProperty("name");
				if (null != dyPro) {
					if (null != attrObj.get("name")) {
						attribute = attrObj.get("name");
					}
				} else {
					attribute = "notFindName";
				}
			} else if (attribute instanceof BigDecimal) {
				// Drops trailing zeros without exponent notation: 12.500 becomes 12.5 and 1E+2
				// becomes 100.
				attribute = ((BigDecimal) attribute).stripTrailingZeros().toPlainString();
			} else if (attribute instanceof java.util.Date) {
				// Only these three patterns are honored; any other format, or null as
				// convertRowData passes, falls back to seconds precision.
				if (null != fieldFormat && ("yyyy-MM-dd".equals(fieldFormat)
						|| "yyyy-MM-dd HH:mm".equals(fieldFormat) || "yyyy-MM-dd HH:mm:ss".equals(fieldFormat))) {
					attribute = DateUtil.date2str((java.util.Date) attribute,
							fieldFormat);
				} else {
					attribute = DateUtil.date2str((java.util.Date) attribute,
							"yyyy-MM-dd HH:mm:ss");
				}
			}
		}
		return attribute;
	}
}

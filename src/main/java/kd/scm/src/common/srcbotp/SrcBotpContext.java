/*
 * Mutable carrier for one push run: it holds source and target bill identifiers, entity keys,
 * loaded source and target rows, conversion rules, push arguments and the outcome. The execute
 * default methods of the push interfaces hand the same instance to the before, do and after steps
 * in that order, so anything an earlier step sets is read by later ones. No accessor validates or
 * copies; each setter stores the given reference as is.
 */
package kd.scm.src.common.srcbotp;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.entity.botp.runtime.PushArgs;

/**
 * 
 * 项目源单下推操作上下文
 *
 */
public class SrcBotpContext {

	private String sourceBill;// 源单

	private String targetBill;// 招标项目

	private String purlistSourceBill;// 采购申请

	private String purlistTargetBill;// 招标项目

	private String pentitykey;// 父实体标识
	
	/**
	 * Holds whatever the caller sets; nothing in this class derives it from sourceBill or
	 * targetBill.
	 */
	private String sourceType;// 根据source和target类型识别不同类型转换文件
	
	private List<String> entitykeys;// 子实体标识
	
	/**
	 * Each map key is matched with its own list of child entity keys, unlike entitykeys, which is
	 * one flat list.
	 */
	private Map<String, List<String>> sceneEntitykeys;// 场景和子实体集合

	/**
	 * A primitive, so it reads false until setBySceneItem(true) is called.
	 */
	private boolean bySceneItem;// 是否是根据场景转换
	
	private String entryStatus;

	private List<DynamicObject> sourceObjs;// 源单数据

	private List<DynamicObject> targetObjs;// 目标单数据

	private List<ConvertRuleElement> rules;// 转换规则
	
	private PushArgs pushArgs;// 推送参数对象

	/**
	 * Starts false, so a context that no step has marked reports failure from isSucced.
	 */
	private boolean isSucced;// 是否通过校验

	private String message;// 返回消息

	/**
	 * Starts null; callers that put entries must first assign a map through setResultMap.
	 */
	private Map<String, String> resultMap;// 返回单据的id集合


	public String getSourceType() {
		return sourceType;
	}

	public void setSourceType(String sourceType) {
		this.sourceType = sourceType;
	}

	public String getEntryStatus() {
		return entryStatus;
	}

	public void setEntryStatus(String entryStatus) {
		this.entryStatus = entryStatus;
	}

	public String getSourceBill() {
		return sourceBill;
	}

	public void setSourceBill(String sourceBill) {
		this.sourceBill = sourceBill;
	}

	public String getTargetBill() {
		return targetBill;
	}

	public void setTargetBill(String targetBill) {
		this.targetBill = targetBill;
	}

	public String getPurlistSourceBill() {
		return purlistSourceBill;
	}

	public void setPurlistSourceBill(String purlistSourceBill) {
		this.purlistSourceBill = purlistSourceBill;
	}

	public String getPurlistTargetBill() {
		return purlistTargetBill;
	}

	public void setPurlistTargetBill(String purlistTargetBill) {
		this.purlistTargetBill = purlistTargetBill;
	}

	public List<DynamicObject> getSourceObjs() {
		return sourceObjs;
	}

	/**
	 * Keeps the caller's list reference, so later changes to that list show through getSourceObjs.
	 */
	public void setSourceObjs(List<DynamicObject> sourceObjs) {
		this.sourceObjs = sourceObjs;
	}

	public List<DynamicObject> getTargetObjs() {
		return targetObjs;
	}

	public void setTargetObjs(List<DynamicObject> targetObjs) {
		this.targetObjs = targetObjs;
	}

	public List<ConvertRuleElement> getRules() {
		return rules;
	}

	public void setRules(List<ConvertRuleElement> rules) {
		this.rules = rules;
	}

	public PushArgs getPushArgs() {
		return pushArgs;
	}

	public void setPushArgs(PushArgs pushArgs) {
		this.pushArgs = pushArgs;
	}

	public boolean isSucced() {
		return isSucced;
	}

	public void setSucced(boolean isSucced) {
		this.isSucced = isSucced;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public List<String> getEntitykeys() {
		return entitykeys;
	}

	public void setEntitykeys(List<String> entitykeys) {
		this.entitykeys = entitykeys;
	}

	public Map<String, List<String>> getSceneEntitykeys() {
		return sceneEntitykeys;
	}

	public void setSceneEntitykeys(Map<String, List<String>> sceneEntitykeys) {
		this.sceneEntitykeys = sceneEntitykeys;
	}

	public String getPentitykey() {
		return pentitykey;
	}

	public void setPentitykey(String pentitykey) {
		this.pentitykey = pentitykey;
	}

	public boolean isBySceneItem() {
		return bySceneItem;
	}

	public void setBySceneItem(boolean bySceneItem) {
		this.bySceneItem = bySceneItem;
	}

	/**
	 * Returns the stored map itself, so entries put by a caller are visible to every later holder
	 * of this context.
	 */
	public Map<String, String> getResultMap() {
		return resultMap;
	}

	public void setResultMap(Map<String, String> resultMap) {
		this.resultMap = resultMap;
	}
	
	

}

/*
 * Purchase-list result values, stored as numeric strings, each paired with a localized name from a
 * MultiLangEnumBridge. Lookups run both ways: from value to name or constant, and from name to
 * value or constant. The String lookups return "" on no match, while fromVal and fromName fall
 * back to UN_KNOW.
 */
package kd.scm.src.common.enums;

import kd.scm.pds.common.bridge.MultiLangEnumBridge;

public enum SrcPurListResultEnum {
    /**
     * Values are not contiguous: "4" and "8" are unused, so fromVal("4") returns UN_KNOW, whose
     * own value is "-1"; DISCARD uses "0".
     */
    WIN(new MultiLangEnumBridge("中标","SrcPurListResultEnum_0", "scm-src-common"),"1"),
    BACKUP(new MultiLangEnumBridge("备选","SrcPurListResultEnum_1", "scm-src-common"),"2"),
    FAIL(new MultiLangEnumBridge("未中标","SrcPurListResultEnum_2", "scm-src-common"),"3"),
	CULTIVATE(new MultiLangEnumBridge("培养","SrcPurListResultEnum_3", "scm-src-common"),"5"),
	UN_KNOW(new MultiLangEnumBridge("未定义","SrcPurListResultEnum_4", "scm-src-common"),"-1"),
    DISCARD(new MultiLangEnumBridge("流标","SrcPurListResultEnum_8", "scm-src-common"),"0"),
	NOTRECOMMEND(new MultiLangEnumBridge("不推荐/未达标","SrcPurListResultEnum_9", "scm-src-common"),"6"),
	QUALIFIED(new MultiLangEnumBridge("资审/评标不合格","SrcPurListResultEnum_10", "scm-src-common"),"7"),
    PREWIN(new MultiLangEnumBridge("预中标","SrcPurListResultEnum_6", "scm-src-common"),"9"),
	;
	
    private MultiLangEnumBridge bridge;
    private String value;

    SrcPurListResultEnum(MultiLangEnumBridge bridge, String value){
        this.bridge=bridge;
        this.value = value;
    }

    public String getName() {
        return bridge.loadKDString();
    }
    
    public String getValue() {
    	return value;
    }
    
    public static String getNameByValue(String value) {
    	SrcPurListResultEnum[] srcPurListResultEnums = values();
    	for(SrcPurListResultEnum srcPurListResultEnum : srcPurListResultEnums){
    		if(srcPurListResultEnum.getValue().equals(value)){
    			return srcPurListResultEnum.getName();
    		}
    	}
    	return "";
    }
    
    /**
     * Name lookups compare against the text getName resolves now, so they depend on the loaded
     * language; e.g. fromName("中标") matches WIN only when that text is what the bridge returns.
     */
    public static String getValueByName(String name) {
    	SrcPurListResultEnum[] srcPurListResultEnums = values();
    	for(SrcPurListResultEnum srcPurListResultEnum : srcPurListResultEnums){
    		if(srcPurListResultEnum.getName().equals(name)){
    			return srcPurListResultEnum.getValue();
    		}
    	}
    	return "";
    }

	/**
	 * val.equals throws NullPointerException on null, unlike getNameByValue, where a null value
	 * just matches nothing.
	 */
	public static SrcPurListResultEnum fromVal(String val) {
		for (SrcPurListResultEnum status : SrcPurListResultEnum.values()) {
			if (val.equals(status.getValue())) {
				return status;
			}
		}
		return UN_KNOW;
	}

	/**
	 * Same null rule as fromVal, since name.equals is called on the argument.
	 */
	public static SrcPurListResultEnum fromName(String name) {
		for (SrcPurListResultEnum status : SrcPurListResultEnum.values()) {
			if (name.equals(status.getName())) {
				return status;
			}
		}
		return UN_KNOW;
	}
}

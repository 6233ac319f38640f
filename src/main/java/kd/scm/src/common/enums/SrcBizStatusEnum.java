/*
 * Business status codes, each pairing a stored one-character value with a display name loaded from
 * the scm-src-common resources. fromVal maps a stored code back to its constant and falls back to
 * UNKNOW for any unmatched code. toString returns the code, not the name, so String.valueOf and
 * string concatenation yield the stored value.
 */
package kd.scm.src.common.enums;

import kd.bos.dataentity.resource.ResManager;

public enum SrcBizStatusEnum {
	/**
	 * Names are loaded when the enum class initializes, so they reflect the language in effect at
	 * that moment.
	 */
	NOTSTART(getNotStart(), "A"),
    PROCESSING(getProcessing(), "B"),
    HANDLED(getHandled(), "C"),
	ENDED(getEnded(), "D"),
    DISCARD(getDiscard(), "E"),
    UNHANDLE(getUnHandle(), "Z"),
    UNKNOW(getUnKnow(), "0");

    private final String name;
    private final String val;

    SrcBizStatusEnum(String name, String val) {
        this.name = name;
        this.val = val;
    }

    public String getName() {
        return name;
    }
    
    public String getVal() {
        return val;
    }
    
   
    @Override
    public String toString() {
    	return this.val;
    }
    
    /**
     * A linear scan over values(): "Z" returns UNHANDLE and "X" returns UNKNOW; a null val throws
     * NullPointerException, because equals is called on it.
     */
    public static SrcBizStatusEnum fromVal(String val) {
        for (SrcBizStatusEnum status : SrcBizStatusEnum.values()) {
            if (val.equals(status.getVal())) {
                return status;
            }
        }
        return UNKNOW;
    }
    
    private static String getNotStart() {
        return ResManager.loadKDString("未开始","SrcBizStatusEnum_0",
                "scm-src-common", new Object[0]);
    }
    
    private static String getDiscard() {
        return ResManager.loadKDString("已废标","SrcBizStatusEnum_6",
                "scm-src-common", new Object[0]);
    }
    
    private static String getProcessing() {
        return ResManager.loadKDString("处理中","SrcBizStatusEnum_1",
                "scm-src-common", new Object[0]);
    }
    
    private static String getHandled() {
        return ResManager.loadKDString("已处理","SrcBizStatusEnum_2",
                "scm-src-common", new Object[0]);
    }
    
    private static String getEnded() {
        return ResManager.loadKDString("已终止","SrcBizStatusEnum_3",
                "scm-src-common", new Object[0]);
    }
    
    private static String getUnHandle() {
        return ResManager.loadKDString("无需处理","SrcBizStatusEnum_4",
                "scm-src-common", new Object[0]);
    }
    
    private static String getUnKnow() {
        return ResManager.loadKDString("未知","SrcBizStatusEnum_5",
                "scm-src-common", new Object[0]);
    }
}

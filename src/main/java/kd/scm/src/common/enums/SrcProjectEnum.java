/*
 * Project bill states: "A" staging, "B" submitted, "C" audited. Each holds a MultiLangEnumBridge
 * with the default text, resource key and resource project. getMessage asks the bridge for the
 * localized text at call time, not at class initialization.
 */
package kd.scm.src.common.enums;

import kd.scm.pds.common.bridge.MultiLangEnumBridge;

/**@description:本文件用于 寻源项目枚举
 */
public enum SrcProjectEnum {

    /**
     * 已审核
     */
    AUDIT("C",new MultiLangEnumBridge("已审核", "SrcProjectEnum_0", "scm-src-common")),
    /**
     * 暂存
     */
    STAGING("A", new MultiLangEnumBridge("暂存", "SrcProjectEnum_1", "scm-src-common")),
    /**
     * 已提交
     */
    SUBMIT("B", new MultiLangEnumBridge("已提交", "SrcProjectEnum_2", "scm-src-common"));

    private String code;
    private MultiLangEnumBridge bridge;

    SrcProjectEnum(String code, MultiLangEnumBridge bridge){
        this.code=code;
        this.bridge = bridge;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return bridge.loadKDString();
    }
}

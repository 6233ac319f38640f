/*
 * Lists vote outcomes keyed by the letters A to F, each key equal to its constant's own name, and
 * gives a localized message per outcome. getEnum maps a key straight to that message.
 */
package kd.scm.src.common.enums;

import kd.scm.pds.common.bridge.MultiLangEnumBridge;

public enum VoteResultEnum {
    A("A", new MultiLangEnumBridge("未投票", "VoteResultEnum_0", "scm-src-common")),
    B("B", new MultiLangEnumBridge("同意", "VoteResultEnum_1", "scm-src-common")),
    C("C", new MultiLangEnumBridge("不同意", "VoteResultEnum_2", "scm-src-common")),
    D("D", new MultiLangEnumBridge("弃权", "VoteResultEnum_3", "scm-src-common")),
    E("E", new MultiLangEnumBridge("已阅", "VoteResultEnum_4", "scm-src-common")),
    F("F", new MultiLangEnumBridge("一票否决", "VoteResultEnum_5", "scm-src-common"));

    private VoteResultEnum(String key, MultiLangEnumBridge bridge) {
        this.key = key;
        this.bridge = bridge;
    }

    /**
     * These fields sit after the constructor, which Java allows because member order after the
     * constant list does not matter.
     */
    private String key;
    private MultiLangEnumBridge bridge;

    public String getKey() {
        return key;
    }

    public String getMsg() {
        return this.bridge.loadKDString();
    }

    /**
     * Returns the message text, not the constant. An unknown or null key returns null rather than
     * an empty string, so callers must check for null before using the result.
     */
    public static String getEnum(String key){
        for (VoteResultEnum sky : VoteResultEnum.values()) {
            if (sky.getKey().equals(key)) {
                return sky.getMsg();
            }
        }
        return null;
    }
}

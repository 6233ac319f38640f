package kd.scm.src.common.constant;

/**
 * 参数设置-变更配置常量
 */
public class SrcChangeTypeConstant {
    /**
     * 插件
     */
    public static final String PLUGIN = "plugin";
    /**
     * 审核类型
     */
    public static final String CENCOR_TYPE = "cencortype";
}

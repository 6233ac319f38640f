/*
 * Picks the default purchase-list template for a project from its sourcing type. The bill object's
 * "number" is compared with the SourceTypeEnums values, and the matching template id is written
 * back into the context as its bill id. Any unmatched type gets the general project template.
 */
package kd.scm.src.common.srcbotp;

import java.util.Objects;

import kd.scm.pds.common.enums.SourceTypeEnums;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;

/**
 * 描述: 采购项目生成默认的模板 <br>
 */
public class SrcProjectBotpGetPurlistTpl implements IExtPluginHandler {

    private static final long serialVersionUID = 1L;

    /**
     * Each constant is a fixed template record id, so editing one changes which template new
     * projects receive.
     */
    private static final long PROJECT_PUR_LIST_TPL_ID = 849920217088806912L;// 默认采购项目模板

    private static final long DIRECT_PUR_LIST_TPL_ID = 1408739929009292288L;// 直接采购模板

    private static final long NET_PUR_LIST_TPL_ID = 886251361526663168L;// 网络查价采购项目模板

    private static final long PRICE_CFM_PUR_LIST_TPL_ID = 1256524788458065920L;// 确认价采购项目模板

    private static final long PRICE_INIT_PUR_LIST_TPL_ID = 1270308918345766912L;// 初始价采购项目模板
    
    private static final long INTERNAL_SALE_PUR_LIST_TPL_ID = 1409334594595124224L;// 内销采购模板

    @Override
    public void process(final ExtPluginContext context) {
        getDefaultPurlistTplId(context);
    }

    /**
     * The result goes back through context.setBillId and is not returned. With no bill object, the
     * context's bill id is left as it was.
     */
    public void getDefaultPurlistTplId(final ExtPluginContext context) {
        if (null == context.getBillObj()) {
            return;
        }
        // Objects.equals accepts a null number, so a type with no number falls through to
        // PROJECT_PUR_LIST_TPL_ID.
        String sourceTypeName = context.getBillObj().getString("number");
        if (Objects.equals(sourceTypeName, SourceTypeEnums.DIRECT_PUR.getValue())) {
            context.setBillId(DIRECT_PUR_LIST_TPL_ID);
        } else if (Objects.equals(sourceTypeName, SourceTypeEnums.CONFIRM_PRICE.getValue())) {
            context.setBillId(PRICE_CFM_PUR_LIST_TPL_ID);
        } else if (Objects.equals(sourceTypeName, SourceTypeEnums.INPUT_PRICE.getValue())) {
            context.setBillId(PRICE_INIT_PUR_LIST_TPL_ID);
        } else if (Objects.equals(sourceTypeName, SourceTypeEnums.INTERNAL_SALE.getValue())) {
            context.setBillId(INTERNAL_SALE_PUR_LIST_TPL_ID);
        } else if (Objects.equals(sourceTypeName, SourceTypeEnums.NET_PUR.getValue())) {
            context.setBillId(NET_PUR_LIST_TPL_ID);
        } else {
            context.setBillId(PROJECT_PUR_LIST_TPL_ID);
        }
    }
}

/*
 * Writes the new schemes and scorers from a bid scheme change bill into the project's
 * configuration entity for the bill's template. handle indexes the rows of the bill's
 * scheme-change component by source entry id. It picks the configuration entity from the template
 * number, then asks SrcSchemeChgUtils to update schemes before scorers. The outcome is written to
 * the bill's log through handleLog.
 */
package kd.scm.src.common.change;

import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.change.HandleEvent;
import kd.scm.pds.common.change.HandleResult;
import kd.scm.pds.common.change.IDataHandleService;
import kd.scm.pds.common.util.TemplateUtil;
import kd.scm.src.common.util.SrcBidChangeUtil;
import kd.scm.src.common.util.SrcSchemeChgUtils;

/**
 * 评审方案变更时更新方案配置中的方案与评委
 * 更新成功则返回true、失败则提示
 *
 */
public class SrcBidSchemeChgUpdateScheme implements IDataHandleService {

    private static final long serialVersionUID = 1L;

    @Override
    public HandleResult handle(HandleEvent handleEvent) {
        // The failure text is loaded up front; when the component is missing it is logged but not
        // set as the result message.
        String message = ResManager.loadKDString("方案或评委更新失败。", "SrcBidSchemeChgUpdateScheme_0",
                "scm-src-common", new Object[0]);
        HandleResult result = new HandleResult();
        DynamicObject bidChangeObj = handleEvent.getObj();
        long projectId = SrmCommonUtil.getPkValue(bidChangeObj.getDynamicObject("project"));
        DynamicObject newBidSchemeObj = TemplateUtil.getCompData(bidChangeObj, "src_bidschemechg");
        if (null == newBidSchemeObj) {
            // 变更单方案综合单元不存在。
            result.setSuccess(false);
            handleLog(handleEvent, message);
            return result;
        }
        Object templateObj = bidChangeObj.get("template");
        String templateNumber = SrcSchemeChgUtils.getTemplateNumber(templateObj);
        DynamicObjectCollection newBidSchemeRows = newBidSchemeObj.getDynamicObjectCollection("entryentity");
        // Rows are keyed by srcentryid, and a null id becomes key 0; two rows with the same key
        // make toMap throw IllegalStateException, and a non-numeric id throws
        // NumberFormatException.
        Map<Long, DynamicObject> newBidSchemeMap = newBidSchemeRows.stream()
                .collect(Collectors.toMap(obj -> Optional.ofNullable(obj.getString("srcentryid"))
                        .map(Long::parseLong).orElse(0L), obj -> obj));
        String configF7 = null;
        // Only SYS099, SYS100 and SYS101 choose a configuration entity; any other template leaves
        // configF7 null for both update calls.
        if ("SYS099".equals(templateNumber)) {
            // 资格评审配置
            configF7 = "src_aptitudeconfigf7";
        }
        if ("SYS100".equals(templateNumber)) {
            // 第二资格评审配置
            configF7 = "src_aptitudeconfig2f7";
        }
        if ("SYS101".equals(templateNumber)) {
            // 开标配置
            configF7 = "src_bidopenconfig";
        }
        // Both updates take the same entity, project id and row map, with schemes updated before
        // scorers.
        SrcSchemeChgUtils.updateConfigScheme(configF7, projectId, newBidSchemeMap);
        SrcSchemeChgUtils.updateConfigScorer(configF7, projectId, newBidSchemeMap);
        result.setSuccess(true);
        // 方案与评委更新成功。
        message = ResManager.loadKDString("方案或评委更新成功。", "SrcBidSchemeChgUpdateScheme_3",
                "scm-src-common", new Object[0]);
        result.setMessage(message);
        handleLog(handleEvent, message);
        return result;
    }

    @Override
    public void handleLog(HandleEvent handleEvent, String message) {
        DynamicObject bidChange = handleEvent.getObj();
        SrcBidChangeUtil.log(bidChange, message);
    }

}

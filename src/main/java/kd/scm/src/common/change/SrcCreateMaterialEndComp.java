/*
 * Creates the material-termination component of a bid change bill and fills one entry row per
 * listed sourcing material. process runs the initValueMap hook, has SrcBidChangeUtil create the
 * component, fills it in setCompValue and saves it. Whether terminated materials are sourced again
 * comes from the isResource parameter or, failing that, from an extension filter setting. That
 * choice decides whether rows get sourcing type, project name, unit and quantity.
 */
package kd.scm.src.common.change;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.enums.ProjectStatusEnums;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.pds.common.util.ExtParameterUtils;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.PdsPurlistUtils;
import kd.scm.src.common.util.SrcBidChangeUtil;

/**
 * 生成物料终止信息综合单元
 *
 *
 */
public class SrcCreateMaterialEndComp implements IExtPluginHandler {

    private static final long serialVersionUID = 1L;

    @Override
    public void process(ExtPluginContext context) {
        // 获取扩展信息
        initValueMap(context);
        // 创建变更单物料终止信息综合单元
        DynamicObject compObj = SrcBidChangeUtil.createBidChangeComp(context);
        setCompValue(context, compObj);
        PdsCommonUtils.saveDynamicObjects(compObj);
    }

    /**
     * Does nothing in this class; process calls it before the component is created.
     */
    public void initValueMap(ExtPluginContext context) {

    }

    public void setCompValue(ExtPluginContext context, DynamicObject compObj) {
        // The bill id is stored in scheme before the material check, so it is set even when no
        // materials are given.
        compObj.set("scheme", context.getBillId());
        // 获取寻源物料信息
        List<Long> purlistIds = (List<Long>) context.getParamMap().get("purlist");
        // A null or empty purlist parameter leaves the component with no entry rows.
        if (null == purlistIds || purlistIds.size() == 0) {
            return;
        }
        boolean isResource = PdsCommonUtils
                .object2Boolean(context.getParamMap().get("isResource"));
        // When the parameter is false or absent, the extension parameter isResourceAfterPurlistEnd
        // under the configured filter number decides, with src_materialend_filter as the fallback
        // number and false as the default.
        if(!isResource) {
            // 获取物料终止过滤条件的配置，判断终止后是否重新寻源
            String number = PdsCommonUtils.object2String(context.getParamMap().get("number"),
                    "src_materialend_filter");
            isResource = PdsCommonUtils.object2Boolean(
                    ExtParameterUtils.getExtParameterValueByNumber("pds_extfilter",
                            number, "isResourceAfterPurlistEnd",
                            false));
        }
        // 统计各寻源物料在指定项目状态下的有效数量
        Map<Long, Integer> countMap = PdsPurlistUtils.getValidPurilstCount(context.getProjectId(),
                PdsCommonUtils.buildSet(new String[]{ProjectStatusEnums.QUOTED.getValue(),
                        ProjectStatusEnums.OPENED.getValue(), ProjectStatusEnums.CLOSED.getValue(),
                        ProjectStatusEnums.DECIDED.getValue(), ProjectStatusEnums.SIGNED.getValue()}));
        // 寻源物料信息
        Map<Long, DynamicObject> purlistMap = null;
        if (isResource) {
            QFilter purlistFilter = new QFilter("id", "in", purlistIds);
            DynamicObjectCollection purlistRows = QueryServiceHelper.query("src_purlistf7",
                    "id,unit.id,qty", purlistFilter.toArray());
            // Grouping by id and keeping each group's first row builds the lookup without failing
            // on repeated ids.
            purlistMap = purlistRows.stream().collect(Collectors.groupingBy(e -> e.getLong("id"),
                    Collectors.collectingAndThen(Collectors.toList(), value -> value.get(0))));
        }
        // Without resourcing no query runs, and the empty map keeps later lookups free of null
        // checks.
        if (null == purlistMap) {
            purlistMap = Collections.emptyMap();
        }
        // 数据对象明细集合
        DynamicObjectCollection rows = compObj.getDynamicObjectCollection("entryentity");
        for (long purlistId : purlistIds) {
            DynamicObject row = rows.addNew();
            row.set("purlist", purlistId);
            // A material absent from countMap gets a null count.
            row.set("count", countMap.get(purlistId));
            if (isResource) {
                row.set("issource", "1");
                // 寻源方式
                row.set("srctype", context.getProjectObj().getLong("srctype.id"));
                // 项目名称
                row.set("bidname", context.getProjectObj().getString("bidname"));
                // For example, with ids 101 and 102 and a query that returns only 101, row 102
                // still gets issource 1, sourcing type and project name, but no unit or quantity.
                DynamicObject purlistObj = purlistMap.get(purlistId);
                if (null != purlistObj) {
                    // 单位
                    row.set("unit", purlistObj.getLong("unit.id"));
                    // 需求数量
                    row.set("qty", purlistObj.getBigDecimal("qty"));
                }
            } else {
                row.set("issource", "0");
            }
        }
    }

}

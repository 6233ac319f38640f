/*
 * Blocks a bid scheme change when a scorer has already scored a scheme entry the change touches.
 * validate takes the scheme-change component from the event params and gathers the source entry
 * ids of the rows that change. It then queries the project's scored, non-automatic score analysis
 * records for those entries. If none exist the check passes; otherwise each distinct
 * package-and-scheme pair becomes one line of the failure message, worded by whether the project
 * has multiple packages.
 */
package kd.scm.src.common.change;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.change.IDataValidateService;
import kd.scm.pds.common.change.ValidateEvent;
import kd.scm.pds.common.change.ValidateResult;

/**
 * 判断评审方案是否已评分
 *
 */
public class SrcBidSchemeChgScoreStatusValidator implements IDataValidateService {

    private static final long serialVersionUID = 1L;

    @Override
    public ValidateResult validate(ValidateEvent validateEvent) {
        ValidateResult result = new ValidateResult();
        DynamicObject projectObj = (DynamicObject) validateEvent.getObj().get("project");
        if (null == projectObj) {
            // A missing project or a missing scheme-change component fails through
            // getUnSuccedResult with an empty message.
            return getUnSuccedResult(result, "");
        }
        Map<String, Object> params = validateEvent.getParams();
        Object newBidSchemeObj = params.get("src_bidschemechg");
        if (null == newBidSchemeObj) {
            return getUnSuccedResult(result, "");
        }
        DynamicObjectCollection newBidSchemeRows = ((DynamicObject) newBidSchemeObj)
                .getDynamicObjectCollection("entryentity");
        Set<Long> entryIds = new HashSet<Long>(1);
        for (DynamicObject newBidSchemeRow : newBidSchemeRows) {
            long newSchemeId = newBidSchemeRow.getLong("newscheme.id");
            DynamicObjectCollection newscorer = (DynamicObjectCollection) newBidSchemeRow.get("newscorer");
            if (newSchemeId == 0 && newscorer.size() == 0) {
                // 原方案未变更保留
                continue;
            }
            // Only rows with a new scheme or new scorers contribute their srcentryid; if every row
            // is unchanged, the set stays empty.
            entryIds.add(newBidSchemeRow.getLong("srcentryid"));
        }
        QFilter qfilter = new QFilter("project.id", "=", SrmCommonUtil.getPkValue(projectObj));
        qfilter.and(new QFilter("scored", "=", "1"));
        // 过滤自动评分。
        qfilter.and(new QFilter("isautoscore", "=", "0"));
        // 过滤匹配的方案。
        qfilter.and(new QFilter("srcentryid", "in", entryIds));
        // Records whose bill has bizstatus E do not count as scored.
        qfilter.and("billid.bizstatus", "!=", "E");
        // The exists query runs first, so records are loaded only when at least one scored entry
        // matches.
        if (!QueryServiceHelper.exists("src_scoreanalyse", qfilter.toArray())) {
            result.setSuccess(true);
            return result;
        }
        // 加载已评分的评分分析数据。
        DynamicObject[] scoreAnalyseObj = BusinessDataServiceHelper.load("src_scoreanalyse",
                "billid,package", qfilter.toArray());
        Map<String, String> schemeMap = new HashMap<String, String>(1);
        Map<String, String> packageMap = new HashMap<String, String>(1);
        for (int i = 0; i < scoreAnalyseObj.length; i++) {
            String packageName = scoreAnalyseObj[i].getString("package.packagename");
            String schemeName = scoreAnalyseObj[i].getString("billid.scheme.name");
            // 相同方案只保留一次、相同方案的相同标段只保留一次。
            if (!schemeMap.containsKey(packageName + schemeName)
                    || !schemeMap.containsValue(schemeName)) {
                schemeMap.put(packageName + schemeName, schemeName);
                // 保存标段名称。
                packageMap.put(packageName + schemeName, packageName);
            }
        }
        StringBuilder errMsg = new StringBuilder();
        Iterator<Map.Entry<String, String>> it = schemeMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            // Despite its name, this holds the joined package-and-scheme key, which is used to
            // look the package name back up in packageMap.
            String packageName = entry.getKey();
            // 按项目是否多标段拼接提示信息。
            Boolean ismultipackage = validateEvent.getObj().getDynamicObject("project").getBoolean("ismultipackage");
            // Multi-package projects get the package name as %1$s and the scheme name as %2$s;
            // single-package projects get only the scheme name.
            if (ismultipackage) {
                // 该寻源项目的(%1$s)标段(%2$s)评委已评分，不允许变更方案和评委。
                errMsg.append(String.format(
                        ResManager.loadKDString("该寻源项目的(%1$s)标段(%2$s)评委已评分，不允许变更方案和评委。",
                                "SrcBidSchemeChgScoreStatusValidator_0", "scm-src-common", new Object[0]),
                        packageMap.get(packageName), entry.getValue())).append('\n');
            } else {
                // 该寻源项目的(%1$s)评委已评分，不允许变更方案和评委。
                errMsg.append(String.format(
                        ResManager.loadKDString("该寻源项目的(%1$s)评委已评分，不允许变更方案和评委。",
                                "SrcBidSchemeChgScoreStatusValidator_1", "scm-src-common", new Object[0]),
                        entry.getValue())).append('\n');
            }
        }
        // Reaching here means something is scored, so the check fails with one message line per
        // entry, each ending in a newline.
        result.setMessage(errMsg.toString());
        result.setSuccess(false);
        return result;
    }

}

/*
 * Ends a sourcing project from a bid-change event by reading the change bill's "src_projectend"
 * component and, unless issource is "1", building a new project through the SrcProjectCopyHandler
 * extension plugin. For issource "2" or "3" the package and the matching template components of
 * the old project are then copied into the new one, followed by the project head data. Finally the
 * new project's id is written back onto the end component, and its bill number is written too for
 * issource "2" or "4", before that component is saved. The success message is set whenever
 * issource is not "1", even if no project was produced.
 */
package kd.scm.src.common.change;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.change.HandleEvent;
import kd.scm.pds.common.change.HandleResult;
import kd.scm.pds.common.change.IDataHandleService;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.ExtPluginFactory;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.TemplateUtil;
import kd.scm.src.common.copycompdata.ISrcCopyCompData;
import kd.scm.src.common.copycompdata.SrcCopyCompDataUtils;
import kd.scm.src.common.copycompdata.comm.SrcCopyProjectHeadData;

// 终止项目
public class SrcProjectEndProjectCreator implements IDataHandleService {
    private static final long serialVersionUID = 1L;

    @Override
    public HandleResult handle(HandleEvent handleEvent) {
        HandleResult	result		= new HandleResult();
        DynamicObject	bidChangeObj	= handleEvent.getObj();
        // The end component is fetched by the change bill's id as a string, not by the project id.
        DynamicObject	endChgObj		= TemplateUtil.getComponentData(bidChangeObj.getString("id"), "src_projectend");
        String			issource		= endChgObj.getString("issource");

        // Issource "1" returns the freshly built HandleResult, so neither a project nor a message
        // is produced.
        if ("1".equals(issource)) {
            return result;
        }

        // A null project means the plugin built nothing, so copying and write-back are skipped.
        DynamicObject projectObj = createProject(bidChangeObj,endChgObj, issource);
        if ( null != projectObj ) {
            // The copy runs against the new project before the end component is saved.
            copyProjetInfo(projectObj, getProjectObj(handleEvent, "src_project"), issource);
            writeBackProject(endChgObj, projectObj, issource);
        }

        String message = ResManager.loadKDString("创建新寻源项目成功。",
                "SrcProjectEndProjectCreator_0", "scm-src-common", new Object[0]);
        result.setSuccess(true);
        result.setMessage(message);

        return result;
    }

    protected DynamicObject createProject(DynamicObject bidChangeObj,
                                          DynamicObject endChgObj,
                                          String issource) {
        // These end-component values travel to the copy plugin only through the context's param
        // map, and the plugin hands the created project back through the same context.
        String sourceType	= endChgObj.getString("srctype.sourcetype.number");
        long   srctypeId	= endChgObj.getLong("srctype.id");
        ExtPluginContext context = new ExtPluginContext();
        context.setBillObj(bidChangeObj);
        context.getParamMap().put("sourcetype", sourceType);
        context.getParamMap().put("srctype", srctypeId);
        context.getParamMap().put("bidname", endChgObj.getString("bidname"));
        context.getParamMap().put("billno", endChgObj.getString("billno"));
        context.getParamMap().put("issource", issource);
        context.getParamMap().put("version", endChgObj.getInt("version"));

        ExtPluginFactory.executeExtplugin(SrcProjectCopyHandler.class.getSimpleName(),
                context, true, SrcProjectCopyHandler.class.getName());

        return context.getProjectObj();
    }

    protected void writeBackProject(DynamicObject endChgObj, DynamicObject projectObj, String issource) {
        // The end component keeps a link to the new project; for issource "3", for example, the
        // end bill's own billno is left unchanged.
        endChgObj.set("newproject", projectObj.getLong("id"));
        if ( "2".equals(issource) || "4".equals(issource) ) {
            endChgObj.set("billno", projectObj.getString("billno"));
        }

        PdsCommonUtils.saveDynamicObjects(endChgObj);
    }

    protected void copyProjetInfo(DynamicObject projectObj, DynamicObject preProjectObj, String issource) {
        // Issource "4" still creates a project and writes it back, but gets no component data
        // copied here.
        if (!"2".equals(issource) && !"3".equals(issource)) {
            return;
        }

        ExtPluginContext context = new ExtPluginContext();
        context.setSourceObj(preProjectObj);
        context.setTargetObj(projectObj);

        Set<String> purlistCompKeys = TemplateUtil.getPurListCompKeySet();
        context.setCompKeys(purlistCompKeys);

        // The new project's valid keys decide which components are copied and in what order, while
        // the old project's template rows only decide whether each key exists there.
        List<String> compKeyList = SrcCopyCompDataUtils.getValidCompKeyList(projectObj);
        DynamicObjectCollection compRows = preProjectObj.getDynamicObjectCollection("tplentry");
        // Rows with a blank tmp_bizobject are dropped, and when several rows share a key only the
        // first is kept.
        Map<String, DynamicObject> compKeyMap = (Map<String, DynamicObject>) compRows.stream().filter(
                e -> !StringUtils.isBlank(e.getString("tmp_bizobject"))).collect(
                Collectors.groupingBy(e -> e.getString("tmp_bizobject"), Collectors.collectingAndThen(Collectors.toList(), value -> value.get(0))));

        String currentCompKey = "";
        boolean isSucced = false, isCopyPacakge = false;
        // The id map starts with old project id to new project id, shared through the context by
        // every component and head copy below.
        context.getSourceId_targetIdMap().put(SrmCommonUtil.getPkValue(preProjectObj), SrmCommonUtil.getPkValue(projectObj));
        // The package is copied first. Then components are visited in the new project's valid-key
        // order, and a key is copied only if the previous project's template also has that row.
        for (int i = -1; i < compKeyList.size(); i++) {
            // For example, with valid keys ["a","b"] and an old template holding only "b", i=-1
            // copies the package, i=0 finds no row and skips, and i=1 copies "b".
            DynamicObject compRow = i < 0 ? null : compKeyMap.get(compKeyList.get(i));
            if (i < 0 || null != compRow) {
                // The first pass copies "src_projectpackage"; every later key is copied under its
                // own tmp_bizobject.
                if (!isCopyPacakge) {
                    currentCompKey = "src_projectpackage";
                    isCopyPacakge = true;
                } else {
                    currentCompKey = compRow.getString("tmp_bizobject");
                }
                if (!StringUtils.isEmpty(currentCompKey)) {
                    context.setCurrentCompKey(currentCompKey);
                    // The source component is cleared before each key so one plugin cannot see the
                    // object left behind by the previous key.
                    context.setSourceCompObj(null);
                    // 复制组件数据
                    ExtPluginFactory.executeExtplugin(
                            ISrcCopyCompData.class.getSimpleName() + '|' + currentCompKey, context, true);
                    if (context.isSucced()) {
                        // One successful component copy is enough for the head data to be copied.
                        isSucced = true;
                    }
                }
            }
        }
        // 寻源项目头数据处理
        if (isSucced ) {
            // The head copy reuses the same context, including the id map filled by the component
            // copies.
            ExtPluginFactory.executeExtplugin(SrcCopyProjectHeadData.class.getSimpleName(),
                    context, true);
        }
    }
}

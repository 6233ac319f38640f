/*
 * Builds the set of field names that a copy must not carry from source to target, and stores it on
 * the plugin context with setExcludedFields. SrcCopyProjectHeadData later reads the set back
 * through getExcludedFields. The names cover record and parent keys, status fields, creator and
 * audit stamps, source-bill references, sequence numbers, and agent, schedule, scoring and
 * versioning fields. process only delegates to the protected getExcludedFields, so a subclass can
 * override the list. Each call builds a fresh set and hands it to the context.
 */
package kd.scm.src.common.copycompdata.comm;

import java.util.HashSet;
import java.util.Set;

import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;

public class SrcCopyCompGetExcludedFields implements IExtPluginHandler {

    private static final long serialVersionUID = 1L;

    @Override
    public void process(ExtPluginContext context) {
        getExcludedFields(context);
    }

    protected void getExcludedFields(ExtPluginContext context) {
        // A HashSet, so names added twice (srcbillno, srcbilltype, srcbillid) are stored once; 32
        // is only the initial capacity, and the set grows past it.
        Set<String> excludedFields = new HashSet<>(32);
        // Key and parent-link fields, so the target keeps its own identity and parents instead of
        // taking the source's.
        excludedFields.add("id");
        excludedFields.add("parentid");
        excludedFields.add("entryparentid");
        excludedFields.add("enrollparentid");
        excludedFields.add("projectf7");
        excludedFields.add("currentnode");
        excludedFields.add("currentnodename");
        excludedFields.add("pentitykey");
        // Status fields, so the target keeps its own workflow and bill states.
        excludedFields.add("pbizstatus");
        excludedFields.add("pbillstatus");
        excludedFields.add("entrystatus");
        excludedFields.add("billstatus");
        excludedFields.add("bidstatus");
        excludedFields.add("bizstatus");
        excludedFields.add("costdetail");
        // Creator, modifier and audit stamps stay as recorded on the target.
        excludedFields.add("creator");
        excludedFields.add("createtime");
        excludedFields.add("modifier");
        excludedFields.add("modifytime");
        excludedFields.add("auditor");
        excludedFields.add("auditdate");
        excludedFields.add("cfmstatus");
        excludedFields.add("cfm");
        excludedFields.add("cfmdate");
        // Source-bill references and row sequence numbers are not overwritten from the source.
        excludedFields.add("srcbillno");
        excludedFields.add("sourcebillid");
        excludedFields.add("sourceentryid");
        excludedFields.add("srcbilltype");
        excludedFields.add("srcbillno");
        excludedFields.add("srcbillid");
        excludedFields.add("srcentryid");
        excludedFields.add("fseq");
        excludedFields.add("seq");
        excludedFields.add("template");
        excludedFields.add("billno");
        excludedFields.add("srctype");
        excludedFields.add("managetype");
        excludedFields.add("openstatus");
        excludedFields.add("srcbilltype");
        excludedFields.add("srcbillid");
        excludedFields.add("projectcreator");
        excludedFields.add("projectcreatetime");
        excludedFields.add("isspecial");
        excludedFields.add("billdate");
        excludedFields.add("isbidnotice");
        excludedFields.add("isendnotice");
        excludedFields.add("isneedinvite");
        excludedFields.add("isneedinvite2");
        excludedFields.add("negscheme");

        // Second group: agent, dates, scorer and score fields, change flags, filter, version,
        // source and scene also keep their target values.
        excludedFields.add("agent");
        excludedFields.add("agenttype");
        excludedFields.add("replydate");
        excludedFields.add("stopbiddate");
        excludedFields.add("opendate");
        excludedFields.add("scorer");
        excludedFields.add("expertcount");
        excludedFields.add("sumscore");
        excludedFields.add("ischanged");
        excludedFields.add("datefrom");
        excludedFields.add("dateto");
        excludedFields.add("proscheme");
        excludedFields.add("qfilter");
        excludedFields.add("version");
        excludedFields.add("source");
        excludedFields.add("scene");

        context.setExcludedFields(excludedFields);
    }
}

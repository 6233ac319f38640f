package kd.scm.src.example;

import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.EntityEvent;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.form.FormView;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.orm.MemoryStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.pds.common.attach.IPdsAttachHandler;
import kd.scm.pds.common.attach.PdsAttachContext;
import kd.scm.pds.common.change.DataChangeResult;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.ExtPluginFactory;
import kd.scm.src.common.change.SrcDataChangeBuilder;
import kd.scm.src.common.change.SrcDataHandleFactory;
import kd.scm.src.common.change.SrcDataValidateFactory;

/**
 * Does the host's part: loads the preset data and an input file into the store, sets the current
 * user and org, starts one job as the platform does and prints what it returned, what the view
 * showed and the records the run wrote or deleted.
 *
 * <pre>
 * SrcRunner &lt;job&gt; &lt;data.json&gt; [name=value ...]
 * </pre>
 */
public class SrcRunner {

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: SrcRunner <job> <data.json> [name=value ...]");
            System.exit(2);
        }
        System.out.println(JSON.toJSONString(run(args), SerializerFeature.PrettyFormat,
                SerializerFeature.WriteMapNullValue, SerializerFeature.DisableCircularReferenceDetect));
    }

    /** Runs a job on a fresh store and returns the printed result. */
    public static JSONObject run(String... args) throws Exception {
        String job = args[0];
        Map<String, String> params = new LinkedHashMap<>();
        for (String arg : Arrays.asList(args).subList(2, args.length)) {
            int eq = arg.indexOf('=');
            params.put(arg.substring(0, eq), arg.substring(eq + 1));
        }
        MemoryStore store = MemoryStore.reset();
        store.loadFile(Paths.get(args[1]));
        setContext(params);
        store.clearJournal();

        FormView view = null;
        Object result;
        switch (job) {
            case "plugin": {
                ExtPluginContext context = pluginContext(params);
                view = (FormView) context.getView();
                ExtPluginFactory.executeExtplugin(params.get("key"), context, Boolean.parseBoolean(params.get("continue")));
                result = pluginResult(context);
                break;
            }
            case "change": {
                Object changeId = params.get("id");
                DataChangeResult change = new SrcDataChangeBuilder(new SrcDataValidateFactory(changeId),
                        new SrcDataHandleFactory(changeId)).execute();
                result = change;
                break;
            }
            case "event": {
                EntityEvent event = new EntityEvent();
                event.setEntityNumber(params.get("entity"));
                event.setOperation(params.get("opkey"));
                event.setBusinesskeys(Arrays.asList(params.get("id").split(",")));
                event.setSource(params.get("source"));
                IEventServicePlugin plugin = (IEventServicePlugin) newInstance(params.get("class"));
                result = plugin.handleEvent(event);
                break;
            }
            case "attach": {
                PdsAttachContext context = new PdsAttachContext();
                context.setBillId(Long.parseLong(params.get("id")));
                view = billView(params);
                context.setView(view);
                result = ((IPdsAttachHandler) newInstance(params.get("class"))).getAttachments(context);
                break;
            }
            case "form": {
                view = billView(params);
                result = formEvent(view, newInstance(params.get("class")), params);
                break;
            }
            // jobs: bid opening and negotiation (B, N)

            // jobs: price comparison (C)

            // jobs: scoring (S)

            // jobs: bill changes (X)

            // jobs: competitive bidding (V)

            // jobs: questions, reminders, queries, notices, warnings, recommendation (Q, U)

            // jobs: templates, publishing, copying, project set-up, attachments (T, A)

            // jobs: contracts, project push, events, filters, handlers (K, P, E, F, H)
            case "handler": {
                // one handler whose key is its own class name (class=), on the bill; targets= ids of entity= as target
                // bills; custom.<name>=1,2 a page parameter (ids); entry= an entry of the view to print, row= its edited row;
                // parent=<entity>:<id> the parent view; link= the field clicked on row=; field= a field to print (a combo's items if set);
                // handleok=true an automatic run (on audit)
                ExtPluginContext context = pluginContext(params);
                view = (FormView) context.getView();
                if (params.containsKey("targets")) {
                    List<DynamicObject> targets = new java.util.ArrayList<>();
                    for (String id : params.get("targets").split(",")) {
                        targets.add(BusinessDataServiceHelper.loadSingle(Long.parseLong(id), params.get("entity")));
                    }
                    context.setTargetObjs(targets);
                }
                context.setHandleOk(Boolean.parseBoolean(params.get("handleok")));
                if (params.containsKey("parent")) {
                    String[] parent = params.get("parent").split(":");
                    view = new FormView(view.getModel().getDataEntity(),
                            new FormView(BusinessDataServiceHelper.loadSingle(Long.parseLong(parent[1]), parent[0])));
                    context.setView(view);
                }
                if (params.containsKey("row")) {
                    context.setIndex(Integer.parseInt(params.get("row")));
                    context.setSourceRow(view.getModel().getEntryRowEntity(params.get("entry"), context.getIndex()));
                }
                if (params.containsKey("link")) {
                    context.setHyperLinkClickEvent(new HyperLinkClickEvent(view, params.get("link"), context.getIndex()));
                }
                for (Map.Entry<String, String> param : params.entrySet()) {
                    if (param.getKey().startsWith("custom.")) {
                        List<Long> values = new java.util.ArrayList<>();
                        for (String value : param.getValue().split(",")) {
                            values.add(Long.parseLong(value));
                        }
                        view.getFormShowParameter().setCustomParam(param.getKey().substring(7), values);
                    }
                }
                ExtPluginFactory.executeExtplugin(params.get("class"), context, false, params.get("class"));
                JSONObject handled = pluginResult(context);
                if (params.containsKey("entry")) {
                    handled.put("rows", MemoryStore.toJson(view.getModel().getEntryEntity(params.get("entry"))));
                }
                if (params.containsKey("field")) {
                    Object control = view.getControl(params.get("field"));
                    handled.put(params.get("field"), control instanceof kd.bos.form.field.ComboEdit
                            && !((kd.bos.form.field.ComboEdit) control).getComboItems().isEmpty()
                            ? ((kd.bos.form.field.ComboEdit) control).getComboItems().stream()
                                    .map(kd.bos.form.field.ComboItem::getValue).collect(java.util.stream.Collectors.toList())
                            : view.getModel().getValue(params.get("field")) instanceof DynamicObject
                                    ? MemoryStore.toJson(view.getModel().getValue(params.get("field"))) : view.getModel().getValue(params.get("field")));
                }
                result = handled;
                break;
            }
            case "push-project": {
                // a list plug-in's push (opkey=, on the rows selected=) and the OK of the confirm it shows
                view = billView(params);
                AbstractFormPlugin plugin = (AbstractFormPlugin) newInstance(params.get("class"));
                formEvent(view, plugin, params);
                if (params.containsKey("callback")) {
                    plugin.confirmCallBack(new MessageBoxClosedEvent(view, params.get("callback"), MessageBoxResult.Yes));
                }
                result = view.getPageCache().get(params.get("callback"));
                break;
            }
            case "push-tips": {
                // the tip an application (entity=src_apply) or demand form shows after its operation opkey= succeeded on it
                view = billView(params);
                kd.bos.entity.operate.result.OperationResult opResult = new kd.bos.entity.operate.result.OperationResult();
                opResult.getSuccessPkIds().add(Long.parseLong(params.get("id")));
                kd.bos.form.events.AfterDoOperationEventArgs after = new kd.bos.form.events.AfterDoOperationEventArgs(
                        new kd.bos.form.operate.FormOperate(params.get("opkey"), view), params.get("opkey"), opResult);
                if ("src_apply".equals(params.get("entity"))) {
                    kd.scm.src.common.pushproject.SrcPushProjectUtils.showTipsAfterApplyAudit(view, after);
                } else {
                    kd.scm.src.common.pushproject.SrcPushProjectUtils.showTipsAfterDemandAudit(view, after);
                }
                result = opResult.getMessage();
                break;
            }
            case "project-botp": {
                // bills ids= of entity= pushed to projects by conversion, their lines (purlistsource=) to purchase lists
                kd.scm.src.common.srcbotp.SrcBotpContext context = kd.scm.src.common.srcbotp.SrcBotpUtils.getContextInstance();
                context.setSourceBill(params.get("entity"));
                context.setTargetBill("src_project");
                context.setPurlistSourceBill(params.get("purlistsource"));
                context.setPurlistTargetBill("src_purlistcomptpl");
                context.setPentitykey("src_project");
                List<DynamicObject> sources = new java.util.ArrayList<>();
                for (String id : params.get("ids").split(",")) {
                    sources.add(BusinessDataServiceHelper.loadSingle(Long.parseLong(id), params.get("entity")));
                }
                context.setSourceObjs(sources);
                kd.scm.src.common.srcbotp.SrcBotpUtils.createProject(context);
                result = context.getResultMap();
                break;
            }
            case "scheme-filter": {
                // the rule tab (entity=, id=) of the project project= picks its matching scheme
                FormView parent = new FormView(BusinessDataServiceHelper.loadSingle(Long.parseLong(params.get("project")), "src_project"));
                view = new FormView(BusinessDataServiceHelper.loadSingle(Long.parseLong(params.get("id")), params.get("entity")), parent);
                kd.scm.src.common.patternfilter.PatternFilterUtils.setSchemeDefaultValue(view);
                Map<String, Object> scheme = new LinkedHashMap<>();
                scheme.put("filter", String.valueOf(kd.scm.src.common.patternfilter.PatternFilterUtils.getSchemeFilter(view)));
                scheme.put("projectfilter", String.valueOf(kd.scm.src.common.patternfilter.PatternFilterUtils.getSchemeFilter(
                        Long.parseLong(params.get("project")))));
                scheme.put("scheme", view.getModel().getValue("scheme"));
                result = scheme;
                break;
            }
            case "mustinput": {
                // the must-input validator of the component config config= on the bill; must.<entry.field>=<caption> the required fields
                kd.scm.pds.common.validator.PdsMustInputValidatorData data = new kd.scm.pds.common.validator.PdsMustInputValidatorData();
                data.setBillObj(BusinessDataServiceHelper.loadSingle(Long.parseLong(params.get("id")), params.get("entity")));
                Map<String, String> must = new LinkedHashMap<>();
                for (Map.Entry<String, String> param : params.entrySet()) {
                    if (param.getKey().startsWith("must.")) {
                        must.put(param.getKey().substring(5), param.getValue());
                    }
                }
                data.setMustInputProMap(must);
                kd.scm.src.common.validator.SrcMustInputValidatorFactory.getService(params.get("config")).validate(data);
                JSONObject verdict = new JSONObject(true);
                verdict.put("succed", data.isSucced());
                verdict.put("message", data.getMessage());
                result = verdict;
                break;
            }
            case "score-by-supplier": {
                // scoring by supplier from the assist bill (entity=, id=): its page (page= id) opens, loads its rows and
                // sets up the supplier columns; change= value= row= then edits a supplier column of the page, opkey=save saves it
                view = billView(params);
                ExtPluginContext assist = new ExtPluginContext();
                assist.setView(view);
                String assistClass = "kd.scm.src.common.extplugin.srcoreassist.SrcScoreAssitBySupPlugin";
                ExtPluginFactory.executeExtplugin(assistClass, assist, false, assistClass);
                kd.bos.form.FormShowParameter shown = view.getShownForms().get(view.getShownForms().size() - 1);
                FormView page = new FormView(BusinessDataServiceHelper.loadSingle(Long.parseLong(params.get("page")),
                        shown.getFormId()), view, shown);
                ExtPluginContext context = new ExtPluginContext();
                context.setView(page);
                String loadClass = "kd.scm.src.common.extplugin.srcoreassist.SrcScoreBySupLoadDataPlugin";
                ExtPluginFactory.executeExtplugin(loadClass, context, false, loadClass);
                kd.scm.src.common.util.SrcScoreBySupUtil.excuteExtPlugin(context, "ISrcScoreInitSupData");
                if (params.containsKey("change")) {
                    int row = Integer.parseInt(params.get("row"));
                    DynamicObject rowObj = page.getModel().getEntryRowEntity("score_entry", row);
                    Object old = rowObj.get(params.get("change"));
                    page.getModel().setValue(params.get("change"), params.get("value"), row);
                    context.setPropertyChangeArgs(new kd.bos.entity.datamodel.events.PropertyChangedArgs(
                            new DynamicProperty(params.get("change"), rowObj.getDataEntityType()),
                            new kd.bos.entity.datamodel.events.ChangeData[] {
                                new kd.bos.entity.datamodel.events.ChangeData(row, rowObj, old, params.get("value"))}));
                    for (String change : new String[] {"SrcScoreBySupPropChangePlugin", "SrcScoreBySupPropChangeTotalPlugin"}) {
                        String changeClass = "kd.scm.src.common.extplugin.srcoreassist." + change;
                        ExtPluginFactory.executeExtplugin(changeClass, context, false, changeClass);
                    }
                }
                if (params.containsKey("opkey")) {
                    context.setAfterDoOperationEventArgs(new kd.bos.form.events.AfterDoOperationEventArgs(
                            new kd.bos.form.operate.FormOperate(params.get("opkey"), page), params.get("opkey"),
                            new kd.bos.entity.operate.result.OperationResult()));
                    String opClass = "kd.scm.src.common.extplugin.srcoreassist.SrcScoreBySupOpPlugin";
                    ExtPluginFactory.executeExtplugin(opClass, context, false, opClass);
                }
                view = page;
                JSONObject scored = pluginResult(context);
                scored.put("rows", MemoryStore.toJson(page.getModel().getEntryEntity("score_entry")));
                result = scored;
                break;
            }
            case "validator": {
                // a validator (class=) on the bill, with operation variables option.<name>=<value>
                kd.scm.pds.common.validator.SrcValidatorData data = new kd.scm.pds.common.validator.SrcValidatorData();
                data.setBillObj(BusinessDataServiceHelper.loadSingle(Long.parseLong(params.get("id")), params.get("entity")));
                for (Map.Entry<String, String> param : params.entrySet()) {
                    if (param.getKey().startsWith("option.")) {
                        data.getOption().setVariableValue(param.getKey().substring(7), param.getValue());
                    }
                }
                ((kd.scm.pds.common.validator.ISrcValidator) newInstance(params.get("class"))).validate(data);
                JSONObject verdict = new JSONObject(true);
                verdict.put("succed", data.isSucced());
                verdict.put("message", data.getMessage());
                result = verdict;
                break;
            }
            case "contract-create": {
                ExtPluginContext context = pluginContext(params);
                view = (FormView) context.getView();
                kd.scm.src.common.contract.SrcContractUtils.createContractEntry(context);
                result = pluginResult(context);
                break;
            }
            case "contract-delete": {
                ExtPluginContext context = pluginContext(params);
                view = (FormView) context.getView();
                kd.scm.src.common.contract.SrcContractUtils.deleteContractEntry(context);
                result = pluginResult(context);
                break;
            }
            case "contract-haspush": {
                view = billView(params);
                DynamicObject bill = view.getModel().getDataEntity();
                kd.scm.pds.common.extfilter.ExtFilterContext filterContext = new kd.scm.pds.common.extfilter.ExtFilterContext();
                filterContext.setProjectObj(bill);
                Map<String, Object> check = new LinkedHashMap<>();
                check.put("message", kd.scm.src.common.contract.SrcContractUtils.contractHasPush(bill));
                check.put("schemefilter", new kd.scm.src.common.validator.ExtFilterByContractPush().getQFilter(filterContext));
                result = check;
                break;
            }
            case "contract-push": {
                // a contract form's push button on the rows ticked (rows=0,1) of its entry: the checks, then the push
                view = billView(params);
                kd.bos.entity.datamodel.IDataModel model = view.getModel();
                if (params.containsKey("rows")) {
                    ((kd.bos.form.control.EntryGrid) view.getControl("entryentity")).selectRows(
                            Arrays.stream(params.get("rows").split(",")).mapToInt(Integer::parseInt).toArray(), 0);
                }
                Map<String, Object> push = new LinkedHashMap<>();
                kd.scm.src.common.contract.SrcContractUtils.setGenerateVisible(view);
                push.put("generatevisible", view.getControl("xh_generate").getVisible());
                List<ListSelectedRow> selected = new java.util.ArrayList<>();
                kd.bos.dataentity.entity.DynamicObjectCollection rows = kd.scm.src.common.contract.SrcContractUtils.getSelectRows(view, model, model.getEntryEntity("entryentity"), selected);
                push.put("emptymaterial", kd.scm.src.common.contract.SrcContractUtils.getEmptyMaterialIndex(rows));
                push.put("potentialsupplier", kd.scm.src.common.contract.SrcContractUtils.getPotentialSupplierIndex(rows, new StringBuilder()));
                push.put("nopurchaseinfo", kd.scm.src.common.contract.SrcContractUtils.isExistsMaterialPurchaseInfoByEdit(rows, model.getDataEntity().getLong("org.id")));
                kd.bos.form.events.BeforeDoOperationEventArgs opArgs = new kd.bos.form.events.BeforeDoOperationEventArgs(view, null);
                kd.scm.src.common.contract.SrcContractUtils.isExistsMaterialPurchaseInfoByEntryIds(model, view, opArgs);
                push.put("cancel", opArgs.isCancel());
                if (params.containsKey("entries")) {
                    // the contract entry list's push on its selected lines (src_contractentry ids)
                    kd.bos.entity.datamodel.ListSelectedRowCollection lines = new kd.bos.entity.datamodel.ListSelectedRowCollection();
                    for (String id : params.get("entries").split(",")) {
                        ListSelectedRow line = new ListSelectedRow(Long.parseLong(params.get("id")));
                        line.setEntryPrimaryKeyValue(Long.parseLong(id));
                        lines.add(line);
                    }
                    kd.bos.form.events.BeforeDoOperationEventArgs listArgs = new kd.bos.form.events.BeforeDoOperationEventArgs(view, lines);
                    kd.scm.src.common.contract.SrcContractUtils.isExistsMaterialPurchaseInfoByList(view, listArgs);
                    push.put("listcancel", listArgs.isCancel());
                }
                if (!opArgs.isCancel() && params.containsKey("target")) {
                    push.put("push", kd.scm.src.common.contract.SrcContractUtils.pushBill(selected, params.get("entity"), params.get("target")).isSuccess());
                }
                result = push;
                break;
            }

            default:
                throw new IllegalArgumentException("unknown job: " + job);
        }

        JSONObject out = new JSONObject(true);
        out.put("job", job);
        out.put("result", MemoryStore.toJson(result instanceof JSONObject ? result : JSON.toJSON(result)));
        out.put("messages", view == null ? Collections.emptyList() : view.getMessages());
        out.put("forms", view == null ? Collections.emptyList() : JSON.toJSON(view.getShownForms()));
        JSONObject journal = store.journalToJson();
        out.put("written", journal.get("written"));
        out.put("deleted", journal.get("deleted"));
        return out;
    }

    /** The current user and org: the arguments user= and org=, else the first bos_user / bos_org record. */
    private static void setContext(Map<String, String> params) {
        RequestContext context = RequestContext.get();
        context.setCurrUserId(params.containsKey("user") ? Long.parseLong(params.get("user"))
                : firstId("bos_user", context.getCurrUserId()));
        context.setOrgId(params.containsKey("org") ? Long.parseLong(params.get("org"))
                : firstId("bos_org", context.getOrgId()));
    }

    private static long firstId(String entity, long otherwise) {
        List<DynamicObject> records = MemoryStore.get().records(entity);
        return records.isEmpty() ? otherwise : (Long) records.get(0).getPkValue();
    }

    /** A view over the bill named by entity= and id= (a list of the entity without id=); null without entity=. */
    private static FormView billView(Map<String, String> params) {
        if (!params.containsKey("entity")) {
            return null;
        }
        if (!params.containsKey("id")) {
            return new FormView(BusinessDataServiceHelper.newDynamicObject(params.get("entity")));
        }
        DynamicObject bill = BusinessDataServiceHelper.loadSingle(Long.parseLong(params.get("id")), params.get("entity"));
        if (bill == null) {
            throw new IllegalArgumentException("no " + params.get("entity") + " with id " + params.get("id"));
        }
        return new FormView(bill);
    }

    /** The context a platform operation hands a plug-in chain: the bill, its project, the operation, params. */
    private static ExtPluginContext pluginContext(Map<String, String> params) {
        ExtPluginContext context = new ExtPluginContext();
        FormView view = billView(params);
        if (view != null) {
            DynamicObject bill = view.getModel().getDataEntity();
            context.setView(view);
            context.setEntityId(params.get("entity"));
            context.setBillId(Long.parseLong(params.get("id")));
            context.setBillObj(bill);
        }
        if (params.containsKey("project")) {
            long projectId = Long.parseLong(params.get("project"));
            context.setProjectId(projectId);
            context.setProjectObj(BusinessDataServiceHelper.loadSingle(projectId, "src_project"));
        }
        context.setOperationKey(params.get("opkey"));
        Map<Object, Object> paramMap = new LinkedHashMap<>();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (param.getKey().startsWith("param.")) {
                paramMap.put(param.getKey().substring(6), param.getValue());
            }
        }
        context.setParamMap(paramMap);
        return context;
    }

    /**
     * Runs one event of a form, list or operation plug-in on the view: event=open (the default),
     * op (opkey=, on the rows selected=1,2 of a list), change (field=, value=, row=), link
     * (field=, row=), confirm (callback=, answer=Yes) or f7 (field=, row=).
     */
    private static Object formEvent(FormView view, Object plugin, Map<String, String> params) {
        String event = params.getOrDefault("event", "open");
        int row = Integer.parseInt(params.getOrDefault("row", "0"));
        if (plugin instanceof AbstractOperationServicePlugIn) {
            BeforeOperationArgs args = new BeforeOperationArgs(params.get("opkey"),
                    new DynamicObject[] {view.getModel().getDataEntity()});
            ((AbstractOperationServicePlugIn) plugin).beforeExecuteOperationTransaction(args);
            return Collections.singletonMap("cancel", args.isCancel());
        }
        AbstractFormPlugin formPlugin = (AbstractFormPlugin) plugin;
        view.addPlugin(formPlugin);
        if (params.containsKey("selected")) {
            BillList list = view.getControl("billlistap");
            for (String id : params.get("selected").split(",")) {
                list.getSelectedRows().add(new ListSelectedRow(Long.parseLong(id)));
            }
        }
        view.open();
        switch (event) {
            case "open":
                return null;
            case "op":
                return view.invokeOperation(params.get("opkey"));
            case "change":
                view.getModel().setValue(params.get("field"), params.get("value"), row);
                return null;
            case "link":
                ((HyperLinkClickListener) plugin).hyperLinkClick(new HyperLinkClickEvent(view, params.get("field"), row));
                return null;
            case "confirm":
                formPlugin.confirmCallBack(new MessageBoxClosedEvent(view, params.get("callback"),
                        MessageBoxResult.valueOf(params.getOrDefault("answer", "Yes"))));
                return null;
            case "f7":
                BeforeF7SelectEvent f7 = new BeforeF7SelectEvent(view,
                        new DynamicProperty(params.get("field"), view.getModel().getDataEntity().getDataEntityType()), row);
                ((BeforeF7SelectListener) plugin).beforeF7Select(f7);
                return f7.getFormShowParameter();
            default:
                throw new IllegalArgumentException("unknown form event: " + event);
        }
    }

    private static JSONObject pluginResult(ExtPluginContext context) {
        JSONObject result = new JSONObject(true);
        result.put("succed", context.isSucced());
        result.put("message", String.valueOf(context.getMessage()));
        return result;
    }

    private static Object newInstance(String className) throws ReflectiveOperationException {
        return Class.forName(className).getDeclaredConstructor().newInstance();
    }
}

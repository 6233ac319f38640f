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
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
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
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.TemplateUtil;
import kd.scm.src.common.bidopen.SrcBidOpenContext;
import kd.scm.src.common.bidopen.afterhandle.SrcAutoMaterialEndHandler;
import kd.scm.src.common.change.SrcBidChangeQuery;
import kd.scm.src.common.change.SrcDataChangeBuilder;
import kd.scm.src.common.change.SrcDataHandleFactory;
import kd.scm.src.common.change.SrcDataValidateFactory;
import kd.scm.src.common.expertchange.SrcExpertChangeAudit;
import kd.scm.src.common.expertchange.SrcExpertChangeUtils;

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
                SrcDataValidateFactory validate = new SrcDataValidateFactory(changeId);
                // as the bill's submit does: the validators get the data of the template's components
                DynamicObject bill = validate.getValidateEvent().getObj();
                for (String compKey : TemplateUtil.getCompKeyList(bill)) {
                    DynamicObject compData = TemplateUtil.getCompData(bill, compKey);
                    if (compData != null) {
                        validate.getValidateEvent().getParams().put(compKey, compData);
                    }
                }
                SrcDataHandleFactory handle = new SrcDataHandleFactory(changeId);
                if (params.containsKey("opkey")) {
                    handle.getHandleEvent().getParams().put("opkey", params.get("opkey"));
                }
                DataChangeResult change = new SrcDataChangeBuilder(validate, handle).execute();
                result = changeResult(change);
                break;
            }
            case "event": {
                EntityEvent event = new EntityEvent();
                event.setEntityNumber(params.get("entity"));
                event.setOperation(params.get("opkey"));
                event.setBusinesskeys(Arrays.asList(params.get("id").split(",")));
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
            case "change-auto-create": {
                // a bid opening's after-handler: items the scheme picks get an item-end change bill
                SrcBidOpenContext context = new SrcBidOpenContext();
                context.setProjectId(Long.parseLong(params.get("project")));
                new SrcAutoMaterialEndHandler().process(context);
                result = null;
                break;
            }
            case "change-query": {
                // the change history page as the changequery operation of the bill entity= id= opens it
                FormShowParameter show = new FormShowParameter();
                show.setCustomParam("projectid", params.get("id"));
                show.setCustomParam("entityname", params.get("entity"));
                view = new FormView(BusinessDataServiceHelper.newDynamicObject("src_changequery"), billView(params), show);
                formEvent(view, new SrcBidChangeQuery(), params);
                result = MemoryStore.toJson(view.getModel().getDataEntity());
                break;
            }
            case "expertchange-open": {
                // "my expert change": the current user's open change bill, else one made from the audited expert
                view = billView(params);
                SrcExpertChangeUtils.createOrOpenChangeBill(view, new AfterDoOperationEventArgs(view, params.get("opkey"), new OperationResult()));
                result = null;
                break;
            }
            case "expertchange-save": {
                // before the change bill's save: its differences to the expert are recorded
                view = billView(params);
                SrcExpertChangeUtils.createChangeEntry(view, new BeforeDoOperationEventArgs(view, null));
                result = null;
                break;
            }
            case "expertchange-submit": {
                // the change bill's submit, then audited at once unless the expert is to confirm
                view = billView(params);
                OperationResult submit = PdsCommonUtils.doOperation(view.getModel().getDataEntity(), "submit");
                SrcExpertChangeUtils.autoAuditAfterSubmit(view, new AfterDoOperationEventArgs(view, "submit", submit));
                result = submit.isSuccess();
                break;
            }
            case "expertchange-delete": {
                // after the delete operation on the bills selected=1,2: those still saved are deleted
                view = billView(params);
                OperationResult delete = new OperationResult();
                for (String id : params.get("selected").split(",")) {
                    delete.getSuccessPkIds().add(Long.parseLong(id));
                }
                SrcExpertChangeUtils.deleteChangeBill(view, new AfterDoOperationEventArgs(view, "delete", delete));
                result = null;
                break;
            }
            case "expertchange-audit": {
                // the change bill's audit: its recorded changes go to the expert
                ExtPluginContext context = pluginContext(params);
                ExtPluginFactory.executeExtplugin(SrcExpertChangeAudit.class.getSimpleName(), context, true,
                        SrcExpertChangeAudit.class.getName());
                result = pluginResult(context);
                break;
            }

            // jobs: competitive bidding (V)

            // jobs: questions, reminders, queries, notices, warnings, recommendation (Q, U)

            // jobs: templates, publishing, copying, project set-up, attachments (T, A)

            // jobs: contracts, project push, events, filters, handlers (K, P, E, F, H)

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

    /** The outcome of the change engine: the validators' and the handlers' success and message. */
    private static JSONObject changeResult(DataChangeResult change) {
        JSONObject result = new JSONObject(true);
        if (change.getValidateResult() != null) {
            result.put("validateSuccess", change.getValidateResult().isSuccess());
            result.put("validateMessage", change.getValidateResult().getMessage());
        }
        if (change.getHandleResult() != null) {
            result.put("handleSuccess", change.getHandleResult().isSuccess());
            result.put("handleMessage", change.getHandleResult().getMessage());
        }
        return result;
    }

    private static Object newInstance(String className) throws ReflectiveOperationException {
        return Class.forName(className).getDeclaredConstructor().newInstance();
    }
}

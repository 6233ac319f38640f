package kd.scm.src.example;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.EntityEvent;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.earlywarn.EarlyWarn;
import kd.bos.entity.earlywarn.EarlyWarnContext;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.pds.common.attach.IPdsAttachHandler;
import kd.scm.pds.common.attach.PdsAttachContext;
import kd.scm.pds.common.change.DataChangeResult;
import kd.scm.pds.common.enums.PdsLettersTypeEnum;
import kd.scm.pds.common.extfilter.SchemeFilterUtils;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.ExtPluginFactory;
import kd.scm.pds.common.message.IPdsNoticeSupCustomDataHandle;
import kd.scm.pds.common.noticetpl.context.PdsNoticeCustomDataContext;
import kd.scm.pds.common.noticetpl.context.PdsNoticeTplContext;
import kd.scm.pds.common.question.PdsQuestionContext;
import kd.scm.pds.common.question.PdsQuestionFacade;
import kd.scm.pds.common.warn.IPdsEarlyWarnHandler;
import kd.scm.pds.common.warn.PdsEarlyWarnContext;
import kd.scm.src.common.bizurge.SrcBizUrgeUtils;
import kd.scm.src.common.change.SrcDataChangeBuilder;
import kd.scm.src.common.change.SrcDataHandleFactory;
import kd.scm.src.common.change.SrcDataValidateFactory;
import kd.scm.src.common.util.SrcDemandUtils;
import kd.scm.src.common.util.SrcNoticeSupUtil;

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
            case "question-form": {
                FormShowParameter show = new FormShowParameter();
                show.setFormId(params.get("form"));
                params.forEach((k, v) -> {
                    if (k.startsWith("param.")) {
                        show.getCustomParams().put(k.substring(6), v.contains(",") ? Arrays.asList(v.split(",")) : v);
                    }
                });
                view = new FormView(billView(params).getModel().getDataEntity(), null, show);
                result = questionEvent(view, params);
                break;
            }
            case "question-reply-verify": {
                List<Long> ids = new ArrayList<>();
                for (String id : params.get("ids").split(",")) {
                    ids.add(Long.parseLong(id));
                }
                PdsQuestionContext context = PdsQuestionFacade.questionReplyVerify(params.get("entity"), ids);
                JSONObject verify = new JSONObject(true);
                verify.put("succed", context.isSucced());
                verify.put("message", context.getMessage());
                result = verify;
                break;
            }
            case "bizurge": {
                int logStart = OperationServiceHelper.RUN_LOG.size();
                ExtPluginContext context = SrcBizUrgeUtils.bizUrgeQueryAndSend(
                        BusinessDataServiceHelper.loadSingle(Long.parseLong(params.get("project")), "src_project"),
                        Long.parseLong(params.get("plugin")), params.get("class"), Boolean.parseBoolean(params.get("send")));
                JSONObject urge = new JSONObject(true);
                urge.put("verifyOk", context.isVerifyOk());
                urge.put("message", context.getMessage() == null ? null : context.getMessage().toString());
                JSONObject fieldid = new JSONObject(true);
                ((Map<?, ?>) context.getParamMap2().get("fieldid")).forEach((k, v) -> fieldid.put(k.toString(), MemoryStore.toJson(v)));
                urge.put("fieldid", fieldid);
                urge.put("sent", OperationServiceHelper.RUN_LOG.subList(logStart, OperationServiceHelper.RUN_LOG.size()));
                result = urge;
                break;
            }
            case "bizquery": {
                view = billView(params);
                Map<String, Object> queryParams = new LinkedHashMap<>();
                queryParams.put("opkey", params.get("opkey"));
                queryParams.put("projectid", params.get("project"));
                SrcBizUrgeUtils.businessQuery(view, queryParams, view.getModel().getDataEntity());
                result = null;
                break;
            }
            case "earlywarn": {
                EarlyWarnContext warnContext = new EarlyWarnContext();
                warnContext.setEarlyWarn(new EarlyWarn());
                warnContext.getEarlyWarn().setDataSourceId(params.get("entity"));
                QFilter filter = SchemeFilterUtils.getQFilterByExtFilterScheme(params.get("entity"), params.get("scheme"), null, null);
                JSONArray warned = new JSONArray();
                for (DynamicObject bill : BusinessDataServiceHelper.load(params.get("entity"), "id",
                        filter == null ? new QFilter[0] : filter.toArray())) {
                    PdsEarlyWarnContext context = new PdsEarlyWarnContext();
                    context.setEarlyWarnContext(warnContext);
                    context.setDynamicObject(bill);
                    context.setDynamicObjects(new DynamicObject[] {bill});
                    for (String handler : params.getOrDefault("handlers", "").split(",")) {
                        ((IPdsEarlyWarnHandler) newInstance(handler)).process(context);
                    }
                    JSONObject warning = new JSONObject(true);
                    warning.put("id", bill.getPkValue());
                    warning.put("receivers", context.getReceiverIds());
                    warning.put("url", context.getMessageInfo() == null ? null : context.getMessageInfo().getContentUrl());
                    warning.put("values", context.getCustomValue());
                    warned.add(warning);
                }
                result = warned;
                break;
            }
            case "refer-price": {
                DynamicObject bill = billView(params).getModel().getDataEntity();
                SrcDemandUtils.updateReferPrice(bill);
                result = MemoryStore.toJson(bill.getDynamicObjectCollection("entryentity"));
                break;
            }
            case "notice-table": {
                PdsNoticeTplContext tplContext = new PdsNoticeTplContext();
                tplContext.setEntityKey(params.get("entity"));
                tplContext.setBillObj(billView(params).getModel().getDataEntity());
                Map<String, Object> tplParams = new LinkedHashMap<>();
                tplParams.put("supplier", BusinessDataServiceHelper.loadSingle(Long.parseLong(params.get("supplier")), "bd_supplier"));
                tplContext.setParamMap(tplParams);
                PdsNoticeCustomDataContext dataContext = new PdsNoticeCustomDataContext();
                dataContext.setNoticeTplContext(tplContext);
                dataContext.setEntityKey(params.get("custom"));
                result = ((IPdsNoticeSupCustomDataHandle) newInstance(params.get("class"))).getCustomTableData(dataContext);
                break;
            }
            case "notify-supplier": {
                view = billView(params);
                SrcNoticeSupUtil.notifySupplier(view, view.getModel().getDataEntity(), params.get("opkey"),
                        PdsLettersTypeEnum.fromVal(params.get("letters")), params.get("tip"));
                result = null;
                break;
            }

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

    /**
     * Runs one event of a question form as its form plug-in hands it to PdsQuestionFacade: event=open
     * (page init, then the buttons), change (field=, value=), f7 (field=) or save (field= set to value=
     * and the entry rows=0,1 selected if given, then before save; when it passes, the bill is saved
     * and after save runs).
     */
    private static Object questionEvent(FormView view, Map<String, String> params) {
        DynamicObject bill = view.getModel().getDataEntity();
        PdsQuestionContext context;
        switch (params.getOrDefault("event", "open")) {
            case "open":
                context = PdsQuestionFacade.pageInit(view);
                PdsQuestionFacade.setButtonVisible(view);
                break;
            case "change":
                Object old = bill.get(params.get("field"));
                view.getModel().setValue(params.get("field"), params.get("value"));
                context = PdsQuestionFacade.propertyChanged(view, new PropertyChangedArgs(new DynamicProperty(params.get("field"),
                        bill.getDataEntityType()), new ChangeData[] {new ChangeData(-1, bill, old, bill.get(params.get("field")))}));
                break;
            case "f7":
                BeforeF7SelectEvent f7 = new BeforeF7SelectEvent(view, new DynamicProperty(params.get("field"), bill.getDataEntityType()), 0);
                PdsQuestionFacade.beforeF7Select(view, f7);
                return f7.getFormShowParameter();
            case "save":
                if (params.containsKey("field")) {
                    view.getModel().setValue(params.get("field"), params.get("value"));
                }
                if (params.containsKey("rows")) {
                    EntryGrid grid = view.getControl("entryentity");
                    grid.selectRows(Arrays.stream(params.get("rows").split(",")).mapToInt(Integer::parseInt).toArray(), 0);
                }
                context = PdsQuestionFacade.beforeSave(view);
                if (context.isSucced()) {
                    SaveServiceHelper.save(new DynamicObject[] {bill});
                    context = PdsQuestionFacade.afterSave(view);
                }
                break;
            default:
                throw new IllegalArgumentException("unknown question form event: " + params.get("event"));
        }
        JSONObject result = new JSONObject(true);
        result.put("succed", context.isSucced());
        result.put("message", context.getMessage());
        result.put("bill", MemoryStore.toJson(bill));
        JSONObject controls = new JSONObject(true);
        view.getControls().forEach((key, control) -> controls.put(key, "visible " + control.getVisible() + ", enable " + control.getEnable()));
        result.put("controls", controls);
        return result;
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

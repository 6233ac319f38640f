/*
 * Runs one sourcing job outside its host and reports what it did. run splits the arguments into a
 * job name, a data file and name=value pairs, resets the store, loads the file, sets the request's
 * user and org, then clears the journal so that loading is not reported as writing. A switch on
 * the job name builds the views, contexts and event arguments the platform would hand the called
 * code, and leaves a result and, for many jobs, a view. The result, that view's messages and shown
 * forms, and the journal's written and deleted records then become one JSON object, which main
 * prints.
 */
package kd.scm.src.example;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.EntityEvent;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.earlywarn.EarlyWarn;
import kd.bos.entity.earlywarn.EarlyWarnContext;
import kd.bos.entity.operate.interaction.InteractionContext;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.pds.common.attach.IPdsAttachHandler;
import kd.scm.pds.common.attach.PdsAttachContext;
import kd.scm.pds.common.change.DataChangeResult;
import kd.scm.pds.common.comptpl.PdsCompTplContext;
import kd.scm.pds.common.comptpl.PdsCompTplServiceImpl;
import kd.scm.pds.common.enums.PdsLettersTypeEnum;
import kd.scm.pds.common.extfilter.SchemeFilterUtils;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.ExtPluginFactory;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.pds.common.message.IPdsNoticeSupCustomDataHandle;
import kd.scm.pds.common.noticetpl.context.PdsNoticeCustomDataContext;
import kd.scm.pds.common.noticetpl.context.PdsNoticeTplContext;
import kd.scm.pds.common.question.PdsQuestionContext;
import kd.scm.pds.common.question.PdsQuestionFacade;
import kd.scm.pds.common.task.PdsAutoTaskContext;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.TemplateUtil;
import kd.scm.pds.common.vie.PdsVieContext;
import kd.scm.pds.common.vie.PdsVieHelper;
import kd.scm.pds.common.warn.IPdsEarlyWarnHandler;
import kd.scm.pds.common.warn.PdsEarlyWarnContext;
import kd.scm.src.common.bidopen.SrcBidAutoOpenService;
import kd.scm.src.common.bidopen.SrcBidOpenContext;
import kd.scm.src.common.bidopen.SrcBidOpenFacade;
import kd.scm.src.common.bidopen.afterhandle.SrcAutoMaterialEndHandler;
import kd.scm.src.common.bizurge.SrcBizUrgeUtils;
import kd.scm.src.common.calc.ISrcCalcFacade;
import kd.scm.src.common.calc.SrcCalcHelper;
import kd.scm.src.common.calc.SrcGlobalCalcContext;
import kd.scm.src.common.calc.analy.SrcAnalyContext;
import kd.scm.src.common.calc.analy.SrcAnalyFacade;
import kd.scm.src.common.calc.rank.SrcRankFacade;
import kd.scm.src.common.calc.ratio.SrcRatioFacade;
import kd.scm.src.common.calc.total.SrcTotalFacade;
import kd.scm.src.common.change.SrcBidChangeQuery;
import kd.scm.src.common.change.SrcDataChangeBuilder;
import kd.scm.src.common.change.SrcDataHandleFactory;
import kd.scm.src.common.change.SrcDataValidateFactory;
import kd.scm.src.common.copycompdata.SrcCopyCompDataEdit;
import kd.scm.src.common.expertchange.SrcExpertChangeAudit;
import kd.scm.src.common.expertchange.SrcExpertChangeUtils;
import kd.scm.src.common.negopen.SrcNegAutoOpenService;
import kd.scm.src.common.negopen.SrcNegOpenContext;
import kd.scm.src.common.negopen.SrcNegOpenFacade;
import kd.scm.src.common.score.SrcScoreContext;
import kd.scm.src.common.score.SrcScoreFacade;
import kd.scm.src.common.score.SrcScoreHelper;
import kd.scm.src.common.score.SrcScoreTaskPush;
import kd.scm.src.common.score.scorerfilter.SrcScorerFilterFacade;
import kd.scm.src.common.util.SrcAppCache;
import kd.scm.src.common.util.SrcAptitudeUtils;
import kd.scm.src.common.util.SrcDemandUtils;
import kd.scm.src.common.util.SrcEvaluateUtils;
import kd.scm.src.common.util.SrcNoticeSupUtil;
import kd.scm.src.common.util.SrcProjectInitUtil;
import kd.scm.src.common.util.SrcProjectMemberUtil;
import kd.scm.src.common.util.SrcPublishUtils;
import kd.scm.src.common.util.SrcUsualUserUtils;
import kd.scm.src.common.util.SrcWinruleUtils;
import kd.scm.src.common.vie.SrcVieFacade;
import kd.scm.src.common.vie.SrcVieFactory;
import kd.scm.src.common.vie.SrcVieRestoftimeOutOpenVieHall;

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

    /**
     * Fewer than two arguments print the usage line and end the process with status 2. Otherwise
     * the whole report from run is printed as indented JSON, with null map values kept and
     * circular reference detection off, so an object reached twice is written out in full each
     * time instead of as a fastjson $ref pointer.
     */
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
        // The first argument picks the switch branch below; the second is only read by loadFile.
        // Every later argument is a name=value pair.
        String job = args[0];
        Map<String, String> params = new LinkedHashMap<>();
        // Each pair is split at its first '=', so a value may itself hold '=' (a=b=c gives a ->
        // "b=c"). A repeated name overwrites the earlier value but keeps the earlier position in
        // the LinkedHashMap. An argument with no '=' makes indexOf return -1, and substring(0, -1)
        // throws.
        for (String arg : Arrays.asList(args).subList(2, args.length)) {
            int eq = arg.indexOf('=');
            params.put(arg.substring(0, eq), arg.substring(eq + 1));
        }
        // reset starts each run from an empty store, so records from an earlier run in the same
        // process do not leak into this one.
        MemoryStore store = MemoryStore.reset();
        store.loadFile(Paths.get(args[1]));
        // The context is set after loading because the user and org defaults are read from the
        // loaded bos_user and bos_org records.
        setContext(params);
        // Clearing here makes the written and deleted lists in the report hold only what the job
        // itself did, not the records the file loaded.
        store.clearJournal();

        // Stays null for jobs that open no form; the report then shows empty message and form
        // lists.
        FormView view = null;
        Object result;
        switch (job) {
            // A plug-in chain run the way an operation starts it: key= names the extension point
            // and continue= is parsed with Boolean.parseBoolean, so a missing or misspelt value
            // counts as false. The view comes from the context that pluginContext filled, or is
            // null without entity=.
            case "plugin": {
                ExtPluginContext context = pluginContext(params);
                view = (FormView) context.getView();
                ExtPluginFactory.executeExtplugin(params.get("key"), context, Boolean.parseBoolean(params.get("continue")));
                result = pluginResult(context);
                break;
            }
            // id= is the change bill's id. The validate and handle factories are built from that
            // same id, then handed together to the builder, whose result changeResult reduces to
            // the two success flags and messages.
            case "change": {
                Object changeId = params.get("id");
                SrcDataValidateFactory validate = new SrcDataValidateFactory(changeId);
                // as the bill's submit does: the validators get the data of the template's components
                DynamicObject bill = validate.getValidateEvent().getObj();
                // A component key whose data is null is skipped, so validators only see components
                // that have data on this bill.
                for (String compKey : TemplateUtil.getCompKeyList(bill)) {
                    DynamicObject compData = TemplateUtil.getCompData(bill, compKey);
                    if (compData != null) {
                        validate.getValidateEvent().getParams().put(compKey, compData);
                    }
                }
                SrcDataHandleFactory handle = new SrcDataHandleFactory(changeId);
                // opkey= reaches the handlers only when it was given; without it their parameter
                // map has no opkey entry at all.
                if (params.containsKey("opkey")) {
                    handle.getHandleEvent().getParams().put("opkey", params.get("opkey"));
                }
                DataChangeResult change = new SrcDataChangeBuilder(validate, handle).execute();
                result = changeResult(change);
                break;
            }
            case "event": {
                // The event carries entity= as its entity, opkey= as its operation, source= and
                // the ids in id= split at commas as business keys, for example id=5,7 gives the
                // keys "5" and "7" as strings. class= is created through newInstance and must
                // implement IEventServicePlugin, otherwise the cast throws.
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
                // id= is parsed as a long for the attachment context and is also read by billView,
                // so it names the bill for both. class= must implement IPdsAttachHandler.
                PdsAttachContext context = new PdsAttachContext();
                context.setBillId(Long.parseLong(params.get("id")));
                view = billView(params);
                context.setView(view);
                result = ((IPdsAttachHandler) newInstance(params.get("class"))).getAttachments(context);
                break;
            }
            case "form": {
                // The form plug-in class= is attached to the bill view and one event is fired on
                // it; formEvent describes the events and what each returns.
                view = billView(params);
                result = formEvent(view, newInstance(params.get("class")), params);
                break;
            }
            // jobs: bid opening and negotiation (B, N)
            case "bidopen-status":
                // Only project= is read; the report holds whatever the facade returns for that
                // project id.
                result = SrcBidOpenFacade.setProjectOpenStatus(Long.parseLong(params.get("project")));
                break;
            case "bidopen-page":
                // The report lists the controls whose visibility the page set-up changed, sorted
                // by key.
                view = billView(params);
                SrcBidOpenFacade.initBidOpenPage(view);
                result = visibility(view);
                break;
            case "bidopen-hide":
                view = billView(params);
                // The bill view and project= are passed separately, so the project id need not be
                // the bill's id.
                SrcBidOpenFacade.hideSupplierName(view, Long.parseLong(params.get("project")));
                result = visibility(view);
                break;
            case "bidopen-open": {
                // The open component is found by looking up "src_bidopen_open" in the bill's
                // component name map; rows= selects rows of its grid before the handle runs, and
                // no rows= leaves nothing selected.
                view = billView(params);
                componentView(view, SrcBidOpenFacade.getBidOpenNameMap(view.getModel().getDataEntity()).get("src_bidopen_open"),
                        params.get("rows"));
                SrcBidOpenFacade.bidOpenHandle(view, params.get("opkey"));
                // The confirm counts only when it is the last message and carries the call-back id
                // confirmActionId. Any answer other than "No", including a missing answer=, is
                // taken as a yes, so confirmHandle runs; the report then shows its messages and
                // journal, as result stays null.
                if (isConfirmShown(view, "confirmActionId") && !"No".equals(params.get("answer"))) {
                    SrcBidOpenFacade.confirmHandle(view);
                }
                result = null;
                break;
            }
            case "bidopen-auto":
                // The automatic open runs with an empty task context, so it works only from what
                // the store holds.
                new SrcBidAutoOpenService().execute(new PdsAutoTaskContext());
                result = null;
                break;
            case "bidopen-push":
                view = billView(params);
                // The component child page is created here and its page id cached, so the push
                // code can find it through the bill view; no rows are selected.
                componentView(view, SrcBidOpenFacade.getBidOpenNameMap(view.getModel().getDataEntity()).get("src_bidopen_open"), null);
                // opkey=repush re-pushes; any other opkey, including none, goes to pushScoreTask
                // with an empty list of selected rows.
                if ("repush".equals(params.get("opkey"))) {
                    SrcBidOpenFacade.rePushScoreTask(view);
                } else {
                    SrcBidOpenFacade.pushScoreTask(view, params.get("opkey"), Collections.emptyList());
                }
                result = null;
                break;
            case "bidopen-reset":
                view = billView(params);
                // opkey=evaluate deletes evaluation tasks; every other opkey, including none,
                // deletes score tasks.
                if ("evaluate".equals(params.get("opkey"))) {
                    SrcEvaluateUtils.deleteEvaluateTask(view);
                } else {
                    SrcAptitudeUtils.deleteScoreTask(view);
                }
                result = null;
                break;
            case "bidopen-save": {
                view = billView(params);
                String compKey = SrcBidOpenFacade.getBidOpenNameMap(view.getModel().getDataEntity()).get("src_bidopen_open");
                // compView is null when the bill holds no data for the component; the field edit
                // is then skipped, but saveSupOpenData still runs on the bill view.
                FormView compView = componentView(view, compKey, null);
                if (compView != null && params.containsKey("field")) {
                    // row= defaults to -1 when absent and is parsed as an int, so a non-numeric
                    // row throws before the save.
                    compView.getModel().setValue(params.get("field"), params.get("value"),
                            Integer.parseInt(params.getOrDefault("row", "-1")));
                }
                SrcBidOpenFacade.saveSupOpenData(view);
                result = null;
                break;
            }
            case "bidopen-tip": {
                DynamicObject bill = billView(params).getModel().getDataEntity();
                JSONObject tip = new JSONObject(true);
                // entity=src_negotiatebill takes the negotiation tip; every other entity takes the
                // bid-opening tip. String.valueOf turns a null message into the text "null"
                // instead of leaving it out.
                if ("src_negotiatebill".equals(params.get("entity"))) {
                    SrcNegOpenContext context = SrcNegOpenFacade.getNegOpenTipMessage(bill);
                    tip.put("succed", context.isSucced());
                    tip.put("message", String.valueOf(context.getMessage()));
                } else {
                    SrcBidOpenContext context = SrcBidOpenFacade.getBidOpenTipMessage(bill);
                    tip.put("succed", context.isSucced());
                    tip.put("message", String.valueOf(context.getMessage()));
                }
                result = tip;
                break;
            }
            case "bidopen-autotype": {
                Set<Long> packageIds = new LinkedHashSet<>();
                // Empty pieces are skipped and duplicates collapse while order is kept, so
                // packages=3,,1,3 gives {3, 1}; no packages= gives an empty set. The facade's
                // returned context is reduced by pluginResult to its success flag and message.
                for (String id : params.getOrDefault("packages", "").split(",")) {
                    if (!id.isEmpty()) {
                        packageIds.add(Long.parseLong(id));
                    }
                }
                result = pluginResult(SrcBidOpenFacade.autoOpenByOpenType(params.get("entity"),
                        Long.parseLong(params.get("project")), params.get("opkey"), packageIds));
                break;
            }
            case "negopen-open":
                // Only the bill's data entity is passed; the view is not kept, so no messages or
                // forms appear in the report.
                SrcNegOpenFacade.negOpenHandle(billView(params).getModel().getDataEntity());
                result = null;
                break;
            case "negopen-audit":
                // opkey=unaudit runs the unaudit handler; any other opkey, including none, runs
                // the audit handler. In both cases the view is built only to reach its data
                // entity.
                if ("unaudit".equals(params.get("opkey"))) {
                    SrcNegOpenFacade.negUnAuditHandle(billView(params).getModel().getDataEntity());
                } else {
                    SrcNegOpenFacade.negAuditHandle(billView(params).getModel().getDataEntity());
                }
                result = null;
                break;
            case "negopen-auto":
                new SrcNegAutoOpenService().execute(new PdsAutoTaskContext());
                result = null;
                break;

            // jobs: price comparison (C)
            case "calc-synth": {
                // With class= the calculation is started by that handler on a plug-in context, and
                // the break inside the if ends the whole case, so the direct calculation below is
                // skipped.
                if (params.containsKey("class")) { // a handler that starts it, as SyntheticalCalculate
                    ExtPluginContext context = pluginContext(params);
                    ((IExtPluginHandler) newInstance(params.get("class"))).process(context);
                    result = pluginResult(context);
                    break;
                }
                // Without class= the synthetic calculation runs directly; entity= defaults to
                // src_compare, and project= is required, since parseLong(null) throws.
                result = calcResult(SrcCalcHelper.syntheticalCalculate(params.getOrDefault("entity", "src_compare"),
                        Long.parseLong(params.get("project"))));
                break;
            }
            case "calc-verify": {
                SrcGlobalCalcContext global = new SrcGlobalCalcContext();
                // Only the pre-check runs here; its flag, outcome and message are left on the
                // global context that calcResult reads.
                SrcCalcHelper.synthCalcVerify(Long.parseLong(params.get("project")), global);
                result = calcResult(global);
                break;
            }
            case "calc-rank":
            case "calc-ratio":
            case "calc-total": {
                // The facade follows the job name: calc-rank picks the rank facade, calc-ratio the
                // ratio facade, calc-total the total facade.
                ISrcCalcFacade facade = job.equals("calc-rank") ? SrcRankFacade.getInstance()
                        : job.equals("calc-ratio") ? SrcRatioFacade.getInstance() : SrcTotalFacade.getInstance();
                SrcGlobalCalcContext global = new SrcGlobalCalcContext();
                // The last argument is true only for calc-rank, false for calc-ratio and
                // calc-total.
                facade.calculate(params.getOrDefault("entity", "src_compare"), Long.parseLong(params.get("project")),
                        global, job.equals("calc-rank"));
                result = calcResult(global);
                break;
            }
            case "calc-analy": {
                // With project= the result is the form show parameter for that project; without it
                // a fresh analysis context is set up and returned as its serialized JSON text
                // under "analyse".
                if (params.containsKey("project")) {
                    result = SrcAnalyFacade.getFormShowPara(Long.parseLong(params.get("project")));
                } else {
                    SrcAnalyContext analy = new SrcAnalyContext();
                    SrcAnalyFacade.initAnalyContext(analy);
                    result = Collections.singletonMap("analyse", SerializationUtils.toJsonString(analy));
                }
                break;
            }

            // jobs: scoring (S)
            case "score-push": {
                view = billView(params);
                SrcBidOpenContext context = new SrcBidOpenContext();
                context.setView(view);
                context.setBillObj(view.getModel().getDataEntity());
                // id= is used twice: billView loads the bill of entity= with it, and it is set
                // again as the project id, so the bill and the project share that id.
                context.setProjectId(Long.parseLong(params.get("id")));
                context.setOperation(params.get("opkey"));
                // The same opkey= fills both the operation and the operate key; the selected rows
                // are an empty list, as if nothing were ticked.
                context.setOperateKey(params.get("opkey"));
                context.setSelectedRowDatas(Collections.emptyList());
                result = new SrcScoreTaskPush().pushScoreTask(context, view.getModel().getDataEntity());
                break;
            }
            case "score-load":
            case "score-input":
            case "score-save":
            case "score-submit": {
                view = billView(params);
                // The four steps that follow run in that fixed order on one context; the return
                // values of getSelectFields and getQFilter are not kept, so only their effect on
                // the context matters. project= defaults to 0 when absent.
                SrcScoreContext context = SrcScoreFacade.createScoreContext(view);
                context.setShowMessage(true);
                context.setProjectId(Long.parseLong(params.getOrDefault("project", "0")));
                SrcScoreFacade.getSelectFields(context);
                SrcScoreFacade.getQFilter(context);
                SrcScoreFacade.queryScoreData(context);
                SrcScoreFacade.loadScoreData(context);
                // row= defaults to 0 and is the first row value= edits.
                int row = Integer.parseInt(params.getOrDefault("row", "0"));
                // value=a,b edits the rows from row= on; the workbench checks and calculates a row as its value changes
                for (String value : params.containsKey("value") ? params.get("value").split(",") : new String[0]) {
                    view.getModel().setValue("value", value, row);
                    SrcScoreFacade.inputControl(view, row++);
                }
                // score-load and score-input stop after the edits; score-save saves and
                // score-submit submits the loaded data. The report holds the view's score_entry
                // rows as they stand afterwards.
                if (job.equals("score-save")) {
                    SrcScoreFacade.saveScoreData(context);
                } else if (job.equals("score-submit")) {
                    SrcScoreFacade.submitScoreData(context);
                }
                result = MemoryStore.toJson(view.getModel().getEntryEntity("score_entry"));
                break;
            }
            case "score-reason": {
                view = billView(params);
                EntryGrid grid = view.getControl("entryentity");
                // rows= picks grid rows, for example rows=0,2; the facade reads the detail ids of
                // those selected rows, and saveData writes target= to them. The ids are also the
                // result.
                grid.selectRows(rowIndexes(params.get("rows")), 0);
                Object[] ids = SrcScoreFacade.getSelectDetailids(view);
                SrcScoreFacade.saveData(view.getModel().getEntryEntity("entryentity"), ids, params.get("target"));
                result = ids;
                break;
            }
            case "score-analyse": {
                // project= is a comma list turned into a set of longs, so repeated ids count once;
                // a non-numeric piece makes Long.valueOf throw.
                Set<Long> projects = Arrays.stream(params.get("project").split(",")).map(Long::valueOf).collect(Collectors.toSet());
                SrcScoreFacade.computeDetailAVG(projects);
                result = projects;
                break;
            }
            case "score-auto": {
                view = billView(params);
                // project= is required here, unlike score-load, where it defaults to 0. The result
                // reports only whether the context was marked as auto-scored.
                SrcScoreContext context = SrcScoreFacade.createScoreContext(view);
                context.setProjectId(Long.parseLong(params.get("project")));
                context.setShowMessage(true);
                SrcScoreFacade.autoScoreForProject(context);
                result = Collections.singletonMap("autoScored", context.isAutoScored());
                break;
            }
            case "score-assess-status": {
                // No view is given to the context, only the operation key from opkey=.
                SrcScoreContext context = SrcScoreFacade.createScoreContext(null);
                context.setOpKey(params.get("opkey"));
                List<DynamicObject> scorertasks = new ArrayList<>();
                List<DynamicObject> packages = new ArrayList<>();
                // id= names the scorer task. The helper collects scorer tasks and packages into
                // the two lists, and the audit-score flag is read from the task's srctype
                // reference.
                DynamicObject scorertask = BusinessDataServiceHelper.loadSingle(Long.parseLong(params.get("id")), "src_scorertask");
                SrcScoreHelper.handleAssessStatus(context, scorertask, scorertasks, packages, scorertask.getBoolean("srctype.isauditscore"));
                // finishScore is read from the context after the helper ran; the two lists are
                // wrapped in collections without a type or parent only so that MemoryStore.toJson
                // can print them.
                JSONObject status = new JSONObject(true);
                status.put("finishScore", context.isFinishScore());
                status.put("packages", MemoryStore.toJson(new DynamicObjectCollection(null, null, packages)));
                status.put("scorertasks", MemoryStore.toJson(new DynamicObjectCollection(null, null, scorertasks)));
                result = status;
                break;
            }
            case "score-return": {
                // the return dialog of a scoring list, opened from the parent bill's view with its custom parameters
                FormView parent = new FormView(BusinessDataServiceHelper.newDynamicObject(params.get("parent")));
                // Both views sit on new, empty records of their entities, so the dialog's state
                // comes from its parent link and the param.<name>= custom parameters alone.
                view = new FormView(BusinessDataServiceHelper.newDynamicObject(params.get("entity")), parent, null);
                named(params, "param.").forEach(view.getFormShowParameter()::setCustomParam);
                BeforeDoOperationEventArgs returnArgs = new BeforeDoOperationEventArgs(view, null);
                // selected= gives the ids of the chosen list rows as Long values; without it an
                // empty array is passed. The result reports whether the return was cancelled.
                Object[] ids = params.containsKey("selected")
                        ? Arrays.stream(params.get("selected").split(",")).map(Long::valueOf).toArray() : new Object[0];
                SrcScoreFacade.scoreReturn(view, returnArgs, ids);
                result = Collections.singletonMap("cancel", returnArgs.isCancel());
                break;
            }
            case "score-filter": {
                // param.<name>= pairs become the filter's parameter map. With project= the filter
                // is built for that project, otherwise across all projects.
                Map<String, Object> paramMap = new LinkedHashMap<>(named(params, "param."));
                QFilter filter = params.containsKey("project")
                        ? SrcScorerFilterFacade.getScorerFilterByProjectId(Long.parseLong(params.get("project")), paramMap)
                        : SrcScorerFilterFacade.getAllScorerFilter(paramMap);
                JSONObject visible = new JSONObject(true);
                // The filter is reported as its text, and the ids of entity= records it matches
                // are queried ordered by id, so the effect of the filter is visible as ids.
                visible.put("filter", String.valueOf(filter));
                visible.put("ids", MemoryStore.toJson(QueryServiceHelper.query(params.get("entity"), "id", filter.toArray(), "id")));
                result = visible;
                break;
            }

            // jobs: bill changes (X)
            case "change-auto-create": {
                // a bid opening's after-handler: items the scheme picks get an item-end change bill
                SrcBidOpenContext context = new SrcBidOpenContext();
                // Only project= is set on the bid-opening context; the handler decides from the
                // scheme which items get a change bill, and the report shows the bills it wrote.
                context.setProjectId(Long.parseLong(params.get("project")));
                new SrcAutoMaterialEndHandler().process(context);
                result = null;
                break;
            }
            case "change-query": {
                // the change history page as the changequery operation of the bill entity= id= opens it
                FormShowParameter show = new FormShowParameter();
                // The page is a child of the bill view of entity= and id=, and receives that id as
                // projectid and entity= as entityname. formEvent runs the default open event
                // unless event= says otherwise, and the result is the page's data afterwards.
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
                // The after-operation arguments carry opkey= and an empty operation result, as if
                // the operation had just succeeded with no details.
                SrcExpertChangeUtils.createOrOpenChangeBill(view, new AfterDoOperationEventArgs(view, params.get("opkey"), new OperationResult()));
                result = null;
                break;
            }
            case "expertchange-save": {
                // before the change bill's save: its differences to the expert are recorded
                view = billView(params);
                // The before-operation arguments carry no list rows, so the code reads the change
                // bill from the view alone.
                SrcExpertChangeUtils.createChangeEntry(view, new BeforeDoOperationEventArgs(view, null));
                result = null;
                break;
            }
            case "expertchange-submit": {
                // the change bill's submit, then audited at once unless the expert is to confirm
                view = billView(params);
                // The submit runs first and its real result is handed on, so a failed submit
                // reaches the after-submit step as a failure. The report keeps only the success
                // flag.
                OperationResult submit = PdsCommonUtils.doOperation(view.getModel().getDataEntity(), "submit");
                SrcExpertChangeUtils.autoAuditAfterSubmit(view, new AfterDoOperationEventArgs(view, "submit", submit));
                result = submit.isSuccess();
                break;
            }
            case "expertchange-delete": {
                // after the delete operation on the bills selected=1,2: those still saved are deleted
                view = billView(params);
                OperationResult delete = new OperationResult();
                // Every id in selected= is added as a success id, as though the platform's delete
                // had succeeded for each; selected= is required, since split on null throws.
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
                // The audit plug-in is named both by its simple name as the key and by its full
                // class name, with continue set to true.
                ExtPluginFactory.executeExtplugin(SrcExpertChangeAudit.class.getSimpleName(), context, true,
                        SrcExpertChangeAudit.class.getName());
                result = pluginResult(context);
                break;
            }

            // jobs: competitive bidding (V)
            case "vie-open": {
                // vieHall opens the hall with its static and then its dynamic data; vieResult with
                // no context reports the hall's label texts, visible flags and data.
                view = vieHall(params);
                result = vieResult(view, null);
                break;
            }
            case "vie-refresh": {
                view = vieHall(params);
                // A countdown refresh runs on the open hall before its state is read back.
                SrcVieFacade.refreshByCountDown(view);
                result = vieResult(view, null);
                break;
            }
            case "vie-timeout": {
                view = vieHall(params);
                // The time-out refresh runs instead of the countdown one; the report has the same
                // shape.
                SrcVieFacade.refreshByTimeOut(view);
                result = vieResult(view, null);
                break;
            }
            case "vie-handle": {
                view = vieHall(params);
                // The exception page is filled from type=, opinion= and delay=, and its context
                // carries them to vieHandle; the report then holds the action's success, authority
                // and message instead of the hall's page state.
                PdsVieContext context = vieHandleContext(vieException(view, params));
                SrcVieFacade.vieHandle(context);
                result = vieResult(view, context);
                break;
            }
            case "vie-round": {
                // Unlike the hall jobs, this one works on records directly: project= is the
                // project and id= the src_compete bill.
                long projectId = Long.parseLong(params.get("project"));
                DynamicObject compete = BusinessDataServiceHelper.loadSingle(Long.parseLong(params.get("id")), "src_compete");
                DynamicObject vieBill = PdsVieHelper.getVieBillObj(projectId);
                // The status setters below all work on the project's last round, as returned for
                // the vie bill.
                DynamicObject turnsObj = PdsVieHelper.getLastVieTurnsObj(vieBill, null);
                List<DynamicObject> vieBills = new ArrayList<>(), quoteBills = new ArrayList<>(), costDetails = new ArrayList<>();
                // The three lists start empty and are filled in order; setCostDetailStatus reads
                // the quote bills setQuoteBillStatus collected, so the quote step must come first.
                SrcVieFacade.setCompeteBillStatus(compete, vieBill, turnsObj, vieBills);
                SrcVieFacade.setQuoteBillStatus(projectId, turnsObj.getString("turns"), turnsObj.getString("vieturns"), quoteBills);
                SrcVieFacade.setCostDetailStatus(quoteBills, costDetails);
                // Each list is saved as one batch, vie bills first, then quote bills, then cost
                // details.
                for (List<DynamicObject> objs : Arrays.asList(vieBills, quoteBills, costDetails)) {
                    SaveServiceHelper.save(objs.toArray(new DynamicObject[0]));
                }
                // A fresh context is made after the saves so the supplier ids are read from the
                // updated records.
                PdsVieContext context = SrcVieFactory.getSrcVieInitContext().createVieContext(projectId);
                JSONObject suppliers = new JSONObject(true);
                suppliers.put("vie", SrcVieFacade.getVieSupplierIds(context));
                suppliers.put("quote", SrcVieFacade.getQuoteSupplierIds(context));
                result = suppliers;
                break;
            }
            case "vie-hall-open": {
                // The hall-opening plug-in runs on the same context that pluginContext builds for
                // other handlers, and its view is the bill view of entity= and id=.
                ExtPluginContext context = pluginContext(params);
                view = (FormView) context.getView();
                new SrcVieRestoftimeOutOpenVieHall().process(context);
                result = pluginResult(context);
                break;
            }
            case "vie-finish": {
                view = vieHall(params);
                // vieFinish runs on one context; the bid status is read from a second context
                // created afterwards, so it reflects the records as vieFinish left them.
                PdsVieContext context = SrcVieFactory.createVieContext(view);
                SrcVieFacade.vieFinish(context);
                result = Collections.singletonMap("bidstatus", SrcVieFactory.createVieContext(view).getBidStatus());
                break;
            }

            // jobs: questions, reminders, queries, notices, warnings, recommendation (Q, U)
            case "question-form": {
                // A value holding a comma becomes a list of strings, so param.ids=1,2 gives ["1",
                // "2"] while param.type=a stays the string "a".
                FormShowParameter show = new FormShowParameter();
                show.setFormId(params.get("form"));
                named(params, "param.").forEach((k, v) -> show.getCustomParams().put(k, v.contains(",") ? Arrays.asList(v.split(",")) : v));
                // The question form sits on the bill's data entity with no parent view; form= sets
                // its form id and the custom parameters come from param.<name>= pairs.
                view = new FormView(billView(params).getModel().getDataEntity(), null, show);
                result = questionEvent(view, params);
                break;
            }
            case "question-reply-verify": {
                // ids= must list the question bills by id; a non-numeric piece throws. The result
                // holds the verification outcome and message.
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
                // Taking the log size first lets "sent" hold just the operations this job added to
                // the log, as a sublist from that size to the end.
                int logStart = OperationServiceHelper.RUN_LOG.size();
                // The query loads project=, passes plugin= as a long and class= as given, and
                // send= decides through parseBoolean whether messages go out; missing send= counts
                // as false.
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
                // With row= the extension field values are set for that row of a fresh table value
                // setter, and the row's values are added to the report.
                if (params.containsKey("row")) {
                    context.setTs(new TableValueSetter());
                    context.setIndex(Integer.parseInt(params.get("row")));
                    ExtPluginFactory.executeExtplugin("SrcBizUrgeSetExtFieldValue", context, true,
                            "kd.scm.src.common.bizurge.SrcBizUrgeSetExtFieldValue");
                    JSONObject row = new JSONObject(true);
                    context.getTs().getRow(context.getIndex()).forEach((k, v) -> row.put(k, MemoryStore.toJson(v)));
                    urge.put("row", row);
                }
                result = urge;
                break;
            }
            case "bizquery": {
                view = billView(params);
                // The query receives opkey= and project= by the keys opkey and projectid, next to
                // the bill's data entity.
                Map<String, Object> queryParams = new LinkedHashMap<>();
                queryParams.put("opkey", params.get("opkey"));
                queryParams.put("projectid", params.get("project"));
                SrcBizUrgeUtils.businessQuery(view, queryParams, view.getModel().getDataEntity());
                result = null;
                break;
            }
            case "earlywarn": {
                EarlyWarnContext warnContext = new EarlyWarnContext();
                // Every handler sees the same early-warning context, whose data source is entity=.
                warnContext.setEarlyWarn(new EarlyWarn());
                warnContext.getEarlyWarn().setDataSourceId(params.get("entity"));
                // The extension filter scheme scheme= of entity= gives the filter; a null filter
                // loads every record of the entity. Only the id field is loaded.
                QFilter filter = SchemeFilterUtils.getQFilterByExtFilterScheme(params.get("entity"), params.get("scheme"), null, null);
                JSONArray warned = new JSONArray();
                for (DynamicObject bill : BusinessDataServiceHelper.load(params.get("entity"), "id",
                        filter == null ? new QFilter[0] : filter.toArray())) {
                    PdsEarlyWarnContext context = new PdsEarlyWarnContext();
                    context.setEarlyWarnContext(warnContext);
                    context.setDynamicObject(bill);
                    context.setDynamicObjects(new DynamicObject[] {bill});
                    // handlers= lists class names run in order on each bill; without it the split
                    // yields one empty name and Class.forName fails.
                    for (String handler : params.getOrDefault("handlers", "").split(",")) {
                        ((IPdsEarlyWarnHandler) newInstance(handler)).process(context);
                    }
                    // Each bill adds one entry with its id, the receivers, the content URL (null
                    // when no message info was set) and the custom values.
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
                // The refer price is updated on the bill in memory; the result is the entry rows
                // afterwards, nothing is saved here.
                SrcDemandUtils.updateReferPrice(bill);
                result = MemoryStore.toJson(bill.getDynamicObjectCollection("entryentity"));
                break;
            }
            case "notice-table": {
                PdsNoticeTplContext tplContext = new PdsNoticeTplContext();
                tplContext.setEntityKey(params.get("entity"));
                tplContext.setBillObj(billView(params).getModel().getDataEntity());
                Map<String, Object> tplParams = new LinkedHashMap<>();
                // The template parameters carry only the supplier record supplier= names, under
                // the key "supplier".
                tplParams.put("supplier", BusinessDataServiceHelper.loadSingle(Long.parseLong(params.get("supplier")), "bd_supplier"));
                tplContext.setParamMap(tplParams);
                PdsNoticeCustomDataContext dataContext = new PdsNoticeCustomDataContext();
                dataContext.setNoticeTplContext(tplContext);
                // custom= names the custom entity key; class= must implement
                // IPdsNoticeSupCustomDataHandle, and the table data it returns is the result.
                dataContext.setEntityKey(params.get("custom"));
                result = ((IPdsNoticeSupCustomDataHandle) newInstance(params.get("class"))).getCustomTableData(dataContext);
                break;
            }
            case "notify-supplier": {
                view = billView(params);
                // letters= is turned into the letter type by PdsLettersTypeEnum.fromVal; tip= is
                // passed on as text.
                SrcNoticeSupUtil.notifySupplier(view, view.getModel().getDataEntity(), params.get("opkey"),
                        PdsLettersTypeEnum.fromVal(params.get("letters")), params.get("tip"));
                result = null;
                break;
            }

            // jobs: templates, publishing, copying, project set-up, attachments (T, A)
            case "winrule": {
                // id= is the project; the three answers are read separately and keep this order in
                // the report.
                long projectId = Long.parseLong(params.get("id"));
                Map<String, Object> rule = new LinkedHashMap<>();
                rule.put("validateOrderRatio", SrcWinruleUtils.isNeedValidateOrderRatio(projectId));
                rule.put("winerQty", SrcWinruleUtils.getWinruleWinerQtyMap(projectId));
                rule.put("decisionWinerQty", SrcWinruleUtils.getDecisionWinerQtyMap(projectId));
                result = rule;
                break;
            }
            case "project-member": {
                Map<String, Object> member = new LinkedHashMap<>();
                // bidderauth= is passed as a Boolean when given and as null when absent, so the
                // check can tell not set from false.
                member.put("hasBillPermission", SrcProjectMemberUtil.hasBillPermission(params.get("entity"), params.get("id"),
                        params.containsKey("bidderauth") ? Boolean.valueOf(params.get("bidderauth")) : null));
                member.put("projectIds", SrcProjectMemberUtil.getProjMemberIDListByBizObj(params.get("entity")));
                result = member;
                break;
            }
            case "usual-user": {
                view = billView(params);
                // With dialog= the view becomes the src_usualuser record with that id, opened as a
                // child of the bill view, and selected= picks rows of its grid.
                if (params.containsKey("dialog")) {
                    view = new FormView(BusinessDataServiceHelper.loadSingle(Long.parseLong(params.get("dialog")), "src_usualuser"), view);
                    EntryGrid grid = view.getControl("entryentity");
                    grid.selectRows(rowIndexes(params.get("selected")), 0);
                }
                // action= is required: a switch on a null string throws a NullPointerException.
                // Any action other than add, addscorer or member creates scorer entry data.
                switch (params.get("action")) {
                    case "add":
                        SrcUsualUserUtils.addToUsualUser(view);
                        break;
                    case "addscorer":
                        SrcUsualUserUtils.addToUsualScorer(view);
                        break;
                    case "member":
                        SrcUsualUserUtils.createMemberEntryData(view);
                        break;
                    default:
                        SrcUsualUserUtils.createScorerEntryData(view);
                }
                // Only a view with a parent, that is a run with dialog=, reports the parent's
                // entry rows; otherwise the result is null.
                result = view.getParentView() == null ? null : MemoryStore.toJson(view.getParentView().getModel().getEntryEntity("entryentity"));
                break;
            }
            case "aptitude-push": {
                view = billView(params);
                // repush=true re-pushes; otherwise the push runs with opkey= or pushaptitude when
                // absent, and an empty selection.
                if (Boolean.parseBoolean(params.get("repush"))) {
                    SrcAptitudeUtils.rePushScoreTask(view);
                } else {
                    SrcAptitudeUtils.pushScoreTask(view, params.getOrDefault("opkey", "pushaptitude"), Collections.emptyList());
                }
                result = null;
                break;
            }
            case "evaluate-push": {
                view = billView(params);
                // The push runs with an empty list of selected rows.
                SrcEvaluateUtils.pushEvaluateTask(view, Collections.emptyList());
                result = null;
                break;
            }
            case "contract-attach": {
                ExtPluginContext context = pluginContext(params);
                // The contract is loaded as the src_contract record whose id is project=, and
                // opened as a child of the context's bill view; the context then points at the
                // contract view.
                view = new FormView(BusinessDataServiceHelper.loadSingle(context.getProjectId(), "src_contract"), context.getView());
                context.setView(view);
                ExtPluginFactory.executeExtplugin("SrcCreateContractAttachments", context, false);
                result = pluginResult(context);
                break;
            }
            case "comptpl": {
                view = billView(params);
                // class= must be a PdsCompTplServiceImpl; beforeBindData runs before either event,
                // as it would while the page loads.
                PdsCompTplServiceImpl service = (PdsCompTplServiceImpl) newInstance(params.get("class"));
                PdsCompTplContext context = new PdsCompTplContext();
                context.setView(view);
                service.beforeBindData(context);
                DynamicObject bill = view.getModel().getDataEntity();
                boolean cancel = false;
                if ("change".equals(params.get("event"))) {
                    String field = params.get("field");
                    // The old value is read before setValue so the change arguments can carry
                    // both. The texts "true" and "false" become Boolean values; every other text
                    // is set as a string. The change data uses row -1 and the value read back
                    // after setting.
                    Object old = view.getModel().getValue(field);
                    String text = params.get("value");
                    view.getModel().setValue(field, "true".equals(text) || "false".equals(text) ? Boolean.valueOf(text) : text);
                    context.setPropertyChangeArgs(new PropertyChangedArgs(new DynamicProperty(field, bill.getDataEntityType()),
                            new ChangeData[] {new ChangeData(-1, bill, old, view.getModel().getValue(field))}));
                    service.propertyChanged(context);
                } else if ("op".equals(params.get("event"))) {
                    // The operation is executed only when beforeDoOperation left the arguments
                    // uncancelled; the cancel flag is reported either way.
                    BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(new FormOperate(params.get("opkey"), view), null);
                    context.setBeforeDoOperationEventArgs(before);
                    service.beforeDoOperation(context);
                    cancel = before.isCancel();
                    if (!cancel) {
                        OperationServiceHelper.executeOperate(params.get("opkey"), view.getEntityId(), new DynamicObject[] {bill},
                                OperateOption.create());
                    }
                }
                Map<String, Object> shown = new LinkedHashMap<>();
                // The report lists the component keys the service loaded, and cancel stays false
                // unless an op event was cancelled.
                shown.put("components", service.getLoadedCompKeys());
                shown.put("cancel", cancel);
                result = shown;
                break;
            }
            case "copy-comp": {
                FormShowParameter copyForm = new FormShowParameter();
                copyForm.setCustomParam("projectid", params.get("id"));
                // The copy dialog is a new src_copycompdata record opened under the bill view,
                // with id= as its projectid.
                view = new FormView(BusinessDataServiceHelper.newDynamicObject("src_copycompdata"), billView(params), copyForm);
                // The project field gets a base-data control before the plug-in is attached and
                // the page opened, so the plug-in finds it when it registers.
                view.putControl("project", new BasedataEdit());
                view.addPlugin(new SrcCopyCompDataEdit());
                view.open();
                // Setting the project after open lets the plug-in react to the change, as when the
                // user picks the source project. The result is whether the copy operation
                // succeeded.
                view.getModel().setValue("project", BusinessDataServiceHelper.loadSingle(Long.parseLong(params.get("source")), "src_project"));
                if (params.containsKey("selected")) {
                    EntryGrid grid = view.getControl("entryentity");
                    grid.selectRows(rowIndexes(params.get("selected")), 0);
                }
                result = view.invokeOperation("copy").isSuccess();
                break;
            }
            case "demand-push": {
                view = billView(params);
                Map<String, String> sceneIds = new LinkedHashMap<>();
                // scenes= is a comma list of name:id pairs, so scenes=a:1,b:2 gives {a=1, b=2}; a
                // pair without ':' makes index 1 fail.
                for (String scene : params.get("scenes").split(",")) {
                    sceneIds.put(scene.split(":")[0], scene.split(":")[1]);
                }
                OperationResult pushResult = new OperationResult();
                pushResult.setInteractionContext(new InteractionContext());
                Map<String, String> shown = pushResult.getInteractionContext().getCustShowParameter();
                // The interaction parameters stand for what the push returned: succed defaults to
                // "true", title to "push" and message to the count, for example "2 scenes" for two
                // pairs.
                shown.put("succed", params.getOrDefault("succed", "true"));
                shown.put("title", params.getOrDefault("title", "push"));
                shown.put("message", params.getOrDefault("message", sceneIds.size() + " scenes"));
                shown.put("sceneIds", JSON.toJSONString(sceneIds));
                SrcDemandUtils.afterPushOperation(new AfterDoOperationEventArgs(
                        new FormOperate(params.get("opkey"), view), params.get("opkey"), pushResult), view);
                result = null;
                break;
            }
            case "scene-status": {
                // id= may list several scenes separated by commas; each gets status=.
                SrcDemandUtils.updateSceneStatus(params.get("id").split(","), params.get("status"));
                result = null;
                break;
            }
            case "project-init": {
                view = billView(params);
                DynamicObject project = view.getModel().getDataEntity();
                // The flow status is set only when showflow= is given; the project is then saved
                // with both changes.
                SrcProjectInitUtil.initProject(project);
                if (params.containsKey("showflow")) {
                    SrcProjectInitUtil.initProjectFlowStatus(project, Boolean.parseBoolean(params.get("showflow")));
                }
                SaveServiceHelper.save(new DynamicObject[] {project});
                result = null;
                break;
            }
            case "project-clean": {
                // id= is the project whose extension tables are deleted; the journal shows what
                // went.
                SrcProjectInitUtil.deleteProjectExtTable(Long.parseLong(params.get("id")));
                result = null;
                break;
            }
            case "publish": {
                // Both filters take the ids as strings from comma lists: id= for the projects and
                // selected= for the supplier invitations to publish.
                QFilter projects = new QFilter("id", "in", Arrays.asList(params.get("id").split(",")));
                QFilter rows = new QFilter("id", "in", Arrays.asList(params.get("selected").split(",")));
                SrcPublishUtils.autoPublish(BusinessDataServiceHelper.load("src_project", "id", projects.toArray()),
                        Arrays.asList(BusinessDataServiceHelper.load("src_supplierinvite", "id", rows.toArray())));
                result = null;
                break;
            }

            // jobs: contracts, project push, events, filters, handlers (K, P, E, F, H)
            case "handler": {
                // one handler whose key is its own class name (class=), on the bill; targets= ids of entity= as target
                // bills; custom.<name>=1,2 a page parameter (ids); entry= an entry of the view to print, row= its edited row;
                // parent=<entity>:<id> the parent view; link= the field clicked on row=; field= a field to print (a combo's items if set);
                // handleok=true an automatic run (on audit)
                ExtPluginContext context = pluginContext(params);
                // The handler's view starts as the bill view that pluginContext built.
                view = (FormView) context.getView();
                // targets= are loaded from entity=, the same entity as the bill, so targets and
                // bill share one entity.
                if (params.containsKey("targets")) {
                    List<DynamicObject> targets = new java.util.ArrayList<>();
                    for (String id : params.get("targets").split(",")) {
                        targets.add(BusinessDataServiceHelper.loadSingle(Long.parseLong(id), params.get("entity")));
                    }
                    context.setTargetObjs(targets);
                }
                context.setHandleOk(Boolean.parseBoolean(params.get("handleok")));
                if (params.containsKey("parent")) {
                    // parent= is split at ':' into entity and id; the bill view is rebuilt as a
                    // child of that record's view and the context is pointed at it.
                    String[] parent = params.get("parent").split(":");
                    view = new FormView(view.getModel().getDataEntity(),
                            new FormView(BusinessDataServiceHelper.loadSingle(Long.parseLong(parent[1]), parent[0])));
                    context.setView(view);
                }
                // row= sets the index and the source row comes from entry= at that index, so row=
                // needs entry= as well.
                if (params.containsKey("row")) {
                    context.setIndex(Integer.parseInt(params.get("row")));
                    context.setSourceRow(view.getModel().getEntryRowEntity(params.get("entry"), context.getIndex()));
                }
                if (params.containsKey("link")) {
                    // on a link click the handler works out the entity it opens
                    context.setEntityId(null);
                    context.setHyperLinkClickEvent(new HyperLinkClickEvent(view, params.get("link"), context.getIndex()));
                }
                FormShowParameter shown = view.getFormShowParameter();
                // Each custom.<name>= becomes a list of Longs, for example custom.ids=1,2 gives
                // [1, 2]; a non-numeric piece throws.
                named(params, "custom.").forEach((key, value) -> shown.setCustomParam(key,
                        Arrays.stream(value.split(",")).map(Long::valueOf).collect(Collectors.toList())));
                int logStart = OperationServiceHelper.RUN_LOG.size();
                // class= serves both as the extension key and as the class to run, with continue
                // set to false.
                ExtPluginFactory.executeExtplugin(params.get("class"), context, false, params.get("class"));
                JSONObject handled = pluginResult(context);
                if (OperationServiceHelper.RUN_LOG.size() > logStart) {
                    // the operations and services the handler called
                    handled.put("runlog", OperationServiceHelper.RUN_LOG.subList(logStart, OperationServiceHelper.RUN_LOG.size()));
                }
                if (params.containsKey("entry")) {
                    handled.put("rows", MemoryStore.toJson(view.getModel().getEntryEntity(params.get("entry"))));
                }
                if (params.containsKey("field")) {
                    // A combo with items reports its item values; otherwise the field's value is
                    // printed, through MemoryStore.toJson when it is a record, else as is.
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
                // class= must be a form plug-in; formEvent fires event= on it, usually op with
                // opkey= and selected=.
                AbstractFormPlugin plugin = (AbstractFormPlugin) newInstance(params.get("class"));
                formEvent(view, plugin, params);
                // the OK of the confirm callback=, when the code showed one
                if (view.getMessages().stream().anyMatch(message -> "showConfirm".equals(message.get("type"))
                        && params.get("callback") != null && params.get("callback").equals(message.get("callBackId")))) {
                    plugin.confirmCallBack(new MessageBoxClosedEvent(view, params.get("callback"), MessageBoxResult.Yes));
                }
                // The result is what the page cache holds under callback=, or under a null key
                // when callback= is absent.
                result = view.getPageCache().get(params.get("callback"));
                break;
            }
            case "push-tips": {
                // the tip an application (entity=src_apply) or demand form shows after its operation opkey= succeeded on it
                view = billView(params);
                // The operation result holds just id= as its success id, standing for the single
                // bill the operation succeeded on.
                kd.bos.entity.operate.result.OperationResult opResult = new kd.bos.entity.operate.result.OperationResult();
                opResult.getSuccessPkIds().add(Long.parseLong(params.get("id")));
                kd.bos.form.events.AfterDoOperationEventArgs after = new kd.bos.form.events.AfterDoOperationEventArgs(
                        new kd.bos.form.operate.FormOperate(params.get("opkey"), view), params.get("opkey"), opResult);
                // entity=src_apply takes the application tip; every other entity takes the demand
                // tip. The result is the message left on the operation result.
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
                // ids= are loaded from entity=; the result is the context's result map after the
                // projects are created.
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
                // The rule tab is a child view of the project view, so the default scheme can be
                // read through its parent.
                view = new FormView(BusinessDataServiceHelper.loadSingle(Long.parseLong(params.get("id")), params.get("entity")), parent);
                kd.scm.src.common.patternfilter.PatternFilterUtils.setSchemeDefaultValue(view);
                Map<String, Object> scheme = new LinkedHashMap<>();
                // Two filters are reported: the one from the tab view and the one derived from
                // project= alone, each as text, next to the scheme value now set on the tab.
                scheme.put("filter", String.valueOf(kd.scm.src.common.patternfilter.PatternFilterUtils.getSchemeFilter(view)));
                scheme.put("projectfilter", String.valueOf(kd.scm.src.common.patternfilter.PatternFilterUtils.getSchemeFilter(
                        Long.parseLong(params.get("project")))));
                scheme.put("scheme", MemoryStore.toJson(view.getModel().getValue("scheme")));
                result = scheme;
                break;
            }
            case "mustinput": {
                // the must-input validator of the component config config= on the bill; must.<entry.field>=<caption> the required fields
                kd.scm.pds.common.validator.PdsMustInputValidatorData data = new kd.scm.pds.common.validator.PdsMustInputValidatorData();
                data.setBillObj(BusinessDataServiceHelper.loadSingle(Long.parseLong(params.get("id")), params.get("entity")));
                // must.<entry.field>=<caption> pairs become the required-field map, prefix
                // removed; config= chooses the validator service.
                data.setMustInputProMap(named(params, "must."));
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
                // Each option.<name>= becomes an operation variable; class= must implement
                // ISrcValidator, and its outcome is read back from the data.
                named(params, "option.").forEach(data.getOption()::setVariableValue);
                ((kd.scm.pds.common.validator.ISrcValidator) newInstance(params.get("class"))).validate(data);
                JSONObject verdict = new JSONObject(true);
                verdict.put("succed", data.isSucced());
                verdict.put("message", data.getMessage());
                result = verdict;
                break;
            }
            case "contract-create":
            case "contract-delete": {
                ExtPluginContext context = pluginContext(params);
                view = (FormView) context.getView();
                // Both jobs share the context; contract-create creates and contract-delete deletes
                // the contract entries.
                if (job.equals("contract-create")) {
                    kd.scm.src.common.contract.SrcContractUtils.createContractEntry(context);
                } else {
                    kd.scm.src.common.contract.SrcContractUtils.deleteContractEntry(context);
                }
                result = pluginResult(context);
                break;
            }
            case "contract-haspush": {
                view = billView(params);
                DynamicObject bill = view.getModel().getDataEntity();
                // The filter context carries only the bill as project; the report holds the push
                // message and the scheme filter built from it.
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
                // rows= ticks grid rows, for example rows=0,1, before any check runs; without it
                // nothing is ticked.
                if (params.containsKey("rows")) {
                    ((kd.bos.form.control.EntryGrid) view.getControl("entryentity")).selectRows(
                            rowIndexes(params.get("rows")), 0);
                }
                Map<String, Object> push = new LinkedHashMap<>();
                // The generate button's visibility is set first and read back by its key
                // xh_generate.
                kd.scm.src.common.contract.SrcContractUtils.setGenerateVisible(view);
                push.put("generatevisible", view.getControl("xh_generate").getVisible());
                List<ListSelectedRow> selected = new java.util.ArrayList<>();
                // getSelectRows fills selected alongside the rows it returns; selected is used for
                // the push at the end.
                kd.bos.dataentity.entity.DynamicObjectCollection rows = kd.scm.src.common.contract.SrcContractUtils.getSelectRows(view, model, model.getEntryEntity("entryentity"), selected);
                push.put("emptymaterial", kd.scm.src.common.contract.SrcContractUtils.getEmptyMaterialIndex(rows));
                push.put("potentialsupplier", kd.scm.src.common.contract.SrcContractUtils.getPotentialSupplierIndex(rows, new StringBuilder()));
                // The purchase-info check uses the bill's org id, read from its org.id path.
                push.put("nopurchaseinfo", kd.scm.src.common.contract.SrcContractUtils.isExistsMaterialPurchaseInfoByEdit(rows, model.getDataEntity().getLong("org.id")));
                kd.bos.form.events.BeforeDoOperationEventArgs opArgs = new kd.bos.form.events.BeforeDoOperationEventArgs(view, null);
                // This check may cancel opArgs; a cancel here prevents the push below.
                kd.scm.src.common.contract.SrcContractUtils.isExistsMaterialPurchaseInfoByEntryIds(model, view, opArgs);
                push.put("cancel", opArgs.isCancel());
                if (params.containsKey("entries")) {
                    // the contract entry list's push on its selected lines (src_contractentry ids)
                    kd.bos.entity.datamodel.ListSelectedRowCollection lines = new kd.bos.entity.datamodel.ListSelectedRowCollection();
                    for (String id : params.get("entries").split(",")) {
                        // Each list line carries the bill id= as its primary key and one entry id
                        // from entries=.
                        ListSelectedRow line = new ListSelectedRow(Long.parseLong(params.get("id")));
                        line.setEntryPrimaryKeyValue(Long.parseLong(id));
                        lines.add(line);
                    }
                    kd.bos.form.events.BeforeDoOperationEventArgs listArgs = new kd.bos.form.events.BeforeDoOperationEventArgs(view, lines);
                    kd.scm.src.common.contract.SrcContractUtils.isExistsMaterialPurchaseInfoByList(view, listArgs);
                    push.put("listcancel", listArgs.isCancel());
                }
                // The push runs only when the entry check did not cancel and target= was given;
                // the list check's cancel does not stop it.
                if (!opArgs.isCancel() && params.containsKey("target")) {
                    push.put("push", kd.scm.src.common.contract.SrcContractUtils.pushBill(selected, params.get("entity"), params.get("target")).isSuccess());
                }
                result = push;
                break;
            }

            // Any other job name ends the run with an exception before the report is built.
            default:
                throw new IllegalArgumentException("unknown job: " + job);
        }

        JSONObject out = new JSONObject(true);
        out.put("job", job);
        // A JSONObject result is kept as is; any other result is first converted by fastjson, then
        // printed through MemoryStore.toJson.
        out.put("result", MemoryStore.toJson(result instanceof JSONObject ? result : JSON.toJSON(result)));
        // Messages and shown forms come from the view left in the variable, which some jobs
        // replace with a child page before reaching here.
        out.put("messages", view == null ? Collections.emptyList() : view.getMessages());
        out.put("forms", view == null ? Collections.emptyList() : JSON.toJSON(view.getShownForms()));
        // The journal holds what the job wrote and deleted since the clear after loading.
        JSONObject journal = store.journalToJson();
        out.put("written", journal.get("written"));
        out.put("deleted", journal.get("deleted"));
        return out;
    }

    /** The current user and org: the arguments user= and org=, else the first bos_user / bos_org record. */
    private static void setContext(Map<String, String> params) {
        // user= and org= override the defaults; without them the first loaded bos_user or bos_org
        // record is used, and with none the context keeps its current ids.
        RequestContext context = RequestContext.get();
        context.setCurrUserId(params.containsKey("user") ? Long.parseLong(params.get("user"))
                : firstId("bos_user", context.getCurrUserId()));
        context.setOrgId(params.containsKey("org") ? Long.parseLong(params.get("org"))
                : firstId("bos_org", context.getOrgId()));
    }

    private static long firstId(String entity, long otherwise) {
        // The first record is taken in the order the store returns them; its primary key must be a
        // Long for the cast to work.
        List<DynamicObject> records = MemoryStore.get().records(entity);
        return records.isEmpty() ? otherwise : (Long) records.get(0).getPkValue();
    }

    /** A view over the bill named by entity= and id= (a list of the entity without id=); null without entity=. */
    private static FormView billView(Map<String, String> params) {
        // entity= with no id= gives a new, unsaved record of that entity, as a list view uses.
        if (!params.containsKey("entity")) {
            return null;
        }
        if (!params.containsKey("id")) {
            return new FormView(BusinessDataServiceHelper.newDynamicObject(params.get("entity")));
        }
        // An id with no record throws here, naming the entity and id, instead of handing a null
        // bill on.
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
        // With entity= the context gets the view, entity, bill id and bill; entity= without id=
        // throws here, since parseLong(null) throws.
        if (view != null) {
            DynamicObject bill = view.getModel().getDataEntity();
            context.setView(view);
            context.setEntityId(params.get("entity"));
            context.setBillId(Long.parseLong(params.get("id")));
            context.setBillObj(bill);
        }
        // project= also loads the src_project record, so the plug-in gets both the id and the
        // object.
        if (params.containsKey("project")) {
            long projectId = Long.parseLong(params.get("project"));
            context.setProjectId(projectId);
            context.setProjectObj(BusinessDataServiceHelper.loadSingle(projectId, "src_project"));
        }
        // opkey= may be absent, leaving a null operation key; param.<name>= pairs become the
        // parameter map in their given order.
        context.setOperationKey(params.get("opkey"));
        context.setParamMap(new LinkedHashMap<Object, Object>(named(params, "param.")));
        return context;
    }

    /** The bidding hall (src_vie_online) of project=, opened as the platform opens it: static, then dynamic data. */
    private static FormView vieHall(Map<String, String> params) {
        FormShowParameter parameter = new FormShowParameter();
        // The hall is a new src_vie_online record whose only link to the project is the billid
        // parameter.
        parameter.setCustomParam("billid", Long.parseLong(params.get("project")));
        FormView view = new FormView(BusinessDataServiceHelper.newDynamicObject("src_vie_online"), null, parameter);
        // Static data is loaded before dynamic data, the order in which the hall opens.
        PdsVieContext context = SrcVieFactory.createVieContext(view);
        SrcVieFacade.initVieStatic(context);
        SrcVieFacade.initVieDynamic(context);
        return view;
    }

    /** The hall's exception page (src_vie_exception) as the user fills it: result=type, opinion=, delaytime=delay. */
    private static FormView vieException(FormView hall, Map<String, String> params) {
        DynamicObject page = BusinessDataServiceHelper.newDynamicObject("src_vie_exception");
        page.set("result", params.get("type"));
        page.set("opinion", params.get("opinion"));
        // delay= defaults to 0 and is parsed as a long.
        page.set("delaytime", Long.parseLong(params.getOrDefault("delay", "0")));
        FormShowParameter parameter = new FormShowParameter();
        // The page copies the hall's billid so the context made from it finds the same project.
        parameter.setCustomParam("billid", hall.getFormShowParameter().getCustomParam("billid"));
        return new FormView(page, hall, parameter);
    }

    /** The context the exception page hands the facade: its action, opinion and delay. */
    private static PdsVieContext vieHandleContext(FormView page) {
        DynamicObject data = page.getModel().getDataEntity();
        // The context is built from the exception page, then given its action, opinion and delay
        // from the page's data.
        PdsVieContext context = SrcVieFactory.createVieContext(page);
        context.setHandleType(data.getString("result"));
        context.setOpinion(data.getString("opinion"));
        context.setDelayTimes(data.getLong("delaytime"));
        return context;
    }

    /** The outcome of an action (its context given), else the hall page's data, label texts and buttons shown. */
    private static JSONObject vieResult(FormView hall, PdsVieContext context) {
        JSONObject result = new JSONObject(true);
        // With a context only its outcome is reported and the page state is skipped.
        if (context != null) {
            result.put("succed", context.isSucced());
            result.put("authority", context.isAuthority());
            result.put("message", context.getMessage());
            return result;
        }
        JSONObject labels = new JSONObject(true);
        JSONObject visible = new JSONObject(true);
        // Labels without text and controls whose visibility was never set are left out.
        for (Map.Entry<String, Control> control : hall.getControls().entrySet()) {
            if (control.getValue() instanceof Label && ((Label) control.getValue()).getText() != null) {
                labels.put(control.getKey(), ((Label) control.getValue()).getText());
            }
            if (control.getValue().getVisible() != null) {
                visible.put(control.getKey(), control.getValue().getVisible());
            }
        }
        result.put("labels", labels);
        result.put("visible", visible);
        result.put("hall", MemoryStore.toJson(hall.getModel().getDataEntity()));
        return result;
    }

    /**
     * Runs one event of a form, list or operation plug-in on the view: event=open (the default),
     * op (opkey=, on the rows selected=1,2 of a list), change (field=, value=, row=), link
     * (field=, row=), confirm (callback=, answer=Yes) or f7 (field=, row=).
     */
    private static Object formEvent(FormView view, Object plugin, Map<String, String> params) {
        String event = params.getOrDefault("event", "open");
        int row = Integer.parseInt(params.getOrDefault("row", "0"));
        // An operation plug-in gets only beforeExecuteOperationTransaction with the bill as its
        // single data entity; event= is ignored and the view is never opened.
        if (plugin instanceof AbstractOperationServicePlugIn) {
            BeforeOperationArgs args = new BeforeOperationArgs(params.get("opkey"),
                    new DynamicObject[] {view.getModel().getDataEntity()});
            ((AbstractOperationServicePlugIn) plugin).beforeExecuteOperationTransaction(args);
            return Collections.singletonMap("cancel", args.isCancel());
        }
        AbstractFormPlugin formPlugin = (AbstractFormPlugin) plugin;
        view.addPlugin(formPlugin);
        // selected= ids are added to the billlistap list's selected rows before open, so the
        // plug-in sees them from the start.
        if (params.containsKey("selected")) {
            BillList list = view.getControl("billlistap");
            for (String id : params.get("selected").split(",")) {
                list.getSelectedRows().add(new ListSelectedRow(Long.parseLong(id)));
            }
        }
        // The page opens before the event, so the plug-in's open handling always runs first;
        // event=open then returns null.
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
                // answer= must name a MessageBoxResult constant, for example Yes or No; any other
                // text makes valueOf throw.
                formPlugin.confirmCallBack(new MessageBoxClosedEvent(view, params.get("callback"),
                        MessageBoxResult.valueOf(params.getOrDefault("answer", "Yes"))));
                return null;
            case "f7":
                // The F7 event carries field= and row=; the result is the show parameter the
                // plug-in set on it.
                BeforeF7SelectEvent f7 = new BeforeF7SelectEvent(view,
                        new DynamicProperty(params.get("field"), view.getModel().getDataEntity().getDataEntityType()), row);
                ((BeforeF7SelectListener) plugin).beforeF7Select(f7);
                return f7.getFormShowParameter();
            default:
                throw new IllegalArgumentException("unknown form event: " + event);
        }
    }

    /**
     * The host embeds a component of the bill (its component data) as a child page and caches its
     * page id under the component's name; rows= selects rows of its entryentity grid.
     */
    private static FormView componentView(FormView view, String compKey, String rows) {
        // A bill with no data for compKey gives null and nothing is cached.
        DynamicObject compObj = TemplateUtil.getCompData(view.getModel().getDataEntity(), compKey);
        if (compObj == null) {
            return null;
        }
        FormView compView = new FormView(compObj, view);
        // Caching the child page id under the component key lets code on the bill view find the
        // component page.
        SrcAppCache.put(compKey, compView.getPageId(), view);
        if (rows != null) {
            ((EntryGrid) compView.getControl("entryentity")).selectRows(
                    rowIndexes(rows), 0);
        }
        return compView;
    }

    /** Whether the view's last message is a confirm box with this call-back id. */
    private static boolean isConfirmShown(FormView view, String callBackId) {
        List<Map<String, Object>> messages = view.getMessages();
        // Only the last message is checked, so a confirm followed by another message does not
        // count.
        return !messages.isEmpty() && callBackId.equals(messages.get(messages.size() - 1).get("callBackId"));
    }

    /** The controls whose visibility was set on the view: key -> visible. */
    private static Map<String, Boolean> visibility(FormView view) {
        // A TreeMap keeps the keys sorted, so the output order does not depend on the order
        // controls were added.
        Map<String, Boolean> visible = new TreeMap<>();
        view.getControls().forEach((key, control) -> {
            if (control.getVisible() != null) {
                visible.put(key, control.getVisible());
            }
        });
        return visible;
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
        // event= defaults to open.
        switch (params.getOrDefault("event", "open")) {
            case "open":
                context = PdsQuestionFacade.pageInit(view);
                PdsQuestionFacade.setButtonVisible(view);
                break;
            case "change":
                Object old = bill.get(params.get("field"));
                // The old value is read first so the change arguments carry both values; the
                // change data uses row -1.
                view.getModel().setValue(params.get("field"), params.get("value"));
                context = PdsQuestionFacade.propertyChanged(view, new PropertyChangedArgs(new DynamicProperty(params.get("field"),
                        bill.getDataEntityType()), new ChangeData[] {new ChangeData(-1, bill, old, bill.get(params.get("field")))}));
                break;
            case "f7":
                BeforeF7SelectEvent f7 = new BeforeF7SelectEvent(view, new DynamicProperty(params.get("field"), bill.getDataEntityType()), 0);
                PdsQuestionFacade.beforeF7Select(view, f7);
                // An F7 returns only the show parameter, not the bill and control states of the
                // other events.
                return f7.getFormShowParameter();
            case "save":
                if (params.containsKey("field")) {
                    view.getModel().setValue(params.get("field"), params.get("value"));
                }
                if (params.containsKey("rows")) {
                    EntryGrid grid = view.getControl("entryentity");
                    grid.selectRows(rowIndexes(params.get("rows")), 0);
                }
                // The bill is saved and after save runs only when before save succeeded; otherwise
                // the before-save context is reported.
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
        // Each control is printed as its visible and enable states, where null appears as "null".
        view.getControls().forEach((key, control) -> controls.put(key, "visible " + control.getVisible() + ", enable " + control.getEnable()));
        result.put("controls", controls);
        return result;
    }

    /** The arguments named prefix.<name>, by name (prefix left off), in their order. */
    private static Map<String, String> named(Map<String, String> params, String prefix) {
        // For example with prefix "param.", param.a=1 gives a -> "1"; names without the prefix are
        // skipped.
        Map<String, String> named = new LinkedHashMap<>();
        params.forEach((name, value) -> {
            if (name.startsWith(prefix)) {
                named.put(name.substring(prefix.length()), value);
            }
        });
        return named;
    }

    /** Row indexes given as "0,2". */
    private static int[] rowIndexes(String rows) {
        // Each comma piece is parsed as an int, so "0,2" gives [0, 2]; an empty or non-numeric
        // piece throws.
        return Arrays.stream(rows.split(",")).mapToInt(Integer::parseInt).toArray();
    }

    private static JSONObject pluginResult(ExtPluginContext context) {
        JSONObject result = new JSONObject(true);
        result.put("succed", context.isSucced());
        // String.valueOf writes a null message as "null".
        result.put("message", String.valueOf(context.getMessage()));
        return result;
    }

    /** What a price-comparison calculation leaves on its global context: pre-check flag, outcome, message. */
    private static JSONObject calcResult(SrcGlobalCalcContext global) {
        JSONObject result = new JSONObject(true);
        // Each calculation fills the global context in place; calcResult reads back the pre-check
        // flag, outcome and message it left there.
        result.put("allowSynthCalc", global.getIsAllowSynthCalc());
        result.put("succed", global.isSucced());
        result.put("message", global.getMessage().toString());
        return result;
    }

    /** The outcome of the change engine: the validators' and the handlers' success and message. */
    private static JSONObject changeResult(DataChangeResult change) {
        JSONObject result = new JSONObject(true);
        // A part with no result is left out of the report instead of being printed as null.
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
        // The class needs a no-argument constructor reachable from here; otherwise reflection
        // throws.
        return Class.forName(className).getDeclaredConstructor().newInstance();
    }
}

// Replacement for a sibling module: runs the registered question-bill handlers for each event of the question forms.
package kd.scm.pds.common.question;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.scm.pds.common.extplugin.ExtPluginFactory;
import kd.scm.pds.common.question.reply.ISrcQuestionReplyVerify;
import kd.scm.pds.common.question.reply.ISrcQuestionUnReplyHandler;

/**
 * Handlers are looked up in pds_extplugin: form events by "&lt;form&gt;_&lt;event&gt;" (events pageinit,
 * propertychanged, beforef7select, beforesave, aftersave), the others by their interface's simple
 * name. They run in order until one fails the context.
 */
public class PdsQuestionFacade {

    public static PdsQuestionContext pageInit(IFormView view) {
        return run(formKey(view, "pageinit"), viewContext(view));
    }

    public static PdsQuestionContext propertyChanged(IFormView view, PropertyChangedArgs args) {
        PdsQuestionContext context = viewContext(view);
        context.setProChgArgs(args);
        return run(formKey(view, "propertychanged"), context);
    }

    public static PdsQuestionContext beforeF7Select(IFormView view, BeforeF7SelectEvent evt) {
        PdsQuestionContext context = viewContext(view);
        context.setBeforeF7Evt(evt);
        return run(formKey(view, "beforef7select"), context);
    }

    public static PdsQuestionContext beforeSave(IFormView view) {
        return run(formKey(view, "beforesave"), viewContext(view));
    }

    public static PdsQuestionContext afterSave(IFormView view) {
        return run(formKey(view, "aftersave"), viewContext(view));
    }

    public static PdsQuestionContext setButtonVisible(IFormView view) {
        return run(ISrcQuestionButtonVisible.class.getSimpleName(), viewContext(view));
    }

    /** Checks that the selected bills of the entity (ids under "billid") may be replied together. */
    public static PdsQuestionContext questionReplyVerify(String entityId, List<Long> billIds) {
        PdsQuestionContext context = new PdsQuestionContext();
        context.setEntityId(entityId);
        context.setOrigin(origin(entityId));
        context.getParamMap().put("billid", billIds);
        return run(ISrcQuestionReplyVerify.class.getSimpleName(), context);
    }

    /** Takes back the reply of the bill (and of the bills replied with it). */
    public static PdsQuestionContext questionUnReply(DynamicObject billObj) {
        PdsQuestionContext context = new PdsQuestionContext();
        context.setBillObj(billObj);
        context.setEntityId(billObj.getDataEntityType().getName());
        context.setOrigin(origin(context.getEntityId()));
        context.setOperationKey("unreply");
        return run(ISrcQuestionUnReplyHandler.class.getSimpleName(), context);
    }

    private static PdsQuestionContext viewContext(IFormView view) {
        PdsQuestionContext context = new PdsQuestionContext();
        context.setView(view);
        context.setBillObj(view.getModel().getDataEntity());
        context.setEntityId(view.getEntityId());
        context.setOrigin(origin(view.getEntityId()));
        return context;
    }

    /** The form's id: its entity unless the form was opened as another form of it (e.g. the reply form). */
    private static String formKey(IFormView view, String event) {
        return view.getFormShowParameter().getFormId() + '_' + event;
    }

    private static String origin(String entityId) {
        return entityId.startsWith("tnd_") ? "2" : "1";
    }

    private static PdsQuestionContext run(String key, PdsQuestionContext context) {
        List<IPdsQuestionHandler> handlers = ExtPluginFactory.getInstance().getExtPluginInstancesSingle(key, null);
        for (IPdsQuestionHandler handler : handlers) {
            handler.process(context);
            if (!context.isSucced()) {
                break;
            }
        }
        return context;
    }
}

/*
 * Sets up the reply form when it opens. When more than one bill id is passed to the view (a batch
 * reply), it hides the single question's own fields. Unless the user type is "3", it also fills
 * supplierscope2 with the distinct suppliers of the chosen bills.
 */
package kd.scm.src.common.question.reply;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.question.IPdsQuestionHandler;
import kd.scm.pds.common.question.PdsQuestionContext;
import kd.scm.pds.common.question.PdsQuestionUtils;
import kd.scm.pds.common.util.MultiBasedataUtils;

/**
 * 
 * 询标问题页面初始化
 *
 */
public class SrcQuestionReplyPageInit implements IPdsQuestionHandler {

    private static final long serialVersionUID = 1L;

    @Override
    public void process(PdsQuestionContext context) {
        replyPageInit(context);

    }

    protected void replyPageInit(PdsQuestionContext context) {
        List<Long> billIds = PdsQuestionUtils.getBillIdsFromCustomParamMap(context.getView());
        // 批量回复时隐藏关联信息
        if (billIds.size() > 1) {
            // Six fields of the single question are hidden, one call each. A single reply shows
            // all of them.
            context.getView().setVisible(false, new String[] {"questype"});
            context.getView().setVisible(false, new String[] {"project"});
            context.getView().setVisible(false, new String[] {"package"});
            context.getView().setVisible(false, new String[] {"content"});
            context.getView().setVisible(false, new String[] {"supplier"});
            context.getView().setVisible(false, new String[] {"bizpartner"});
        }
        // 按所选询标包含的供应商设置供应商范围
        if (null != context.getView() && !"3".equals(RequestContext.get().getUserType())) {
            setSupplierScore(context, billIds);
        }

    }

    protected void setSupplierScore(PdsQuestionContext context, List<Long> billIds) {
        // Only bills that are both in the passed ids and in the current bill's project count. The
        // verify step already requires one project, so the chosen bills normally all match.
        QFilter questionFilter = new QFilter("project", "=",
                context.getView().getModel().getDataEntity().getLong("project.id")).and("id", "in",
                        billIds);
        DynamicObjectCollection rows = QueryServiceHelper.query(context.getView().getEntityId(),
                "supplier.id", questionFilter.toArray());
        // Collecting to a set removes repeats, so bills from suppliers 7, 7 and 9 give the scope
        // {7, 9}.
        Set<Long> suppleirIds = rows.stream().map(e -> e.getLong("supplier.id"))
                .collect(Collectors.toSet());
        MultiBasedataUtils.setMultiBasedataForModel(context.getView().getModel(), suppleirIds,
                "supplierscope2");

    }

}

/*
 * Narrows the lookup list opened for a field on the reply form. Depending on the field's name, it
 * takes the project, package or supplier scope filter from PdsQuestionUtils and sets it on the
 * list that is shown.
 */
package kd.scm.src.common.question.reply;

import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.scm.pds.common.question.IPdsQuestionHandler;
import kd.scm.pds.common.question.PdsQuestionContext;
import kd.scm.pds.common.question.PdsQuestionUtils;

public class SrcQuestionReplyFilter implements IPdsQuestionHandler {

    private static final long serialVersionUID = 1L;

    @Override
    public void process(PdsQuestionContext context) {

        beforeF7Filter(context);
    }

    protected void beforeF7Filter(PdsQuestionContext context) {
        QFilter qfilter = null;
        String key = context.getBeforeF7Evt().getProperty().getName();
        switch (key) {
            case "project":
                qfilter = PdsQuestionUtils.projectFilter(context);
                break;
            case "package":
                qfilter = PdsQuestionUtils.packageFilter(context);
                break;
            case "supplierscope":
                qfilter = PdsQuestionUtils.supplierScopeFilter(context);
                break;
            // Any other field opens its lookup with no added filter.
            default:
                break;
        }
        // A null filter, from an unlisted field or from the helper, leaves the list's filter
        // untouched. The cast requires the show parameter to be a list parameter.
        if (null != qfilter) {
            ListShowParameter formShowParameter =
                    (ListShowParameter)context.getBeforeF7Evt().getFormShowParameter();
            formShowParameter.getListFilterParameter().setFilter(qfilter);
        }
    }

}

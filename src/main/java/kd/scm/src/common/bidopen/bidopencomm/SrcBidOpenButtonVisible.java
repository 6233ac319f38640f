/*
 * Decides whether the single toolbar button named in the context should be shown on the bid-open
 * form. The button is hidden first. Each case then checks the project's opening type and asks
 * whether the opening entity (resolved through SrcBidOpenFacade) still has unopened rows for this
 * bill within packages that are not invalid. If such rows exist, the button is shown and the
 * submit and batch-decision buttons are hidden.
 */
package kd.scm.src.common.bidopen.bidopencomm;

import java.util.Set;

import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.src.common.bidopen.ISrcBidOpenHandler;
import kd.scm.src.common.bidopen.SrcBidOpenContext;
import kd.scm.src.common.bidopen.SrcBidOpenFacade;
import kd.scm.src.common.bidopen.SrcBidOpenUtils;
import kd.scm.src.common.util.SrcPurListUtil;

/**
 * <p>开标按钮可见
 */
public class SrcBidOpenButtonVisible implements ISrcBidOpenHandler {

    private static final long serialVersionUID = 1L;

    @Override
    public void process(SrcBidOpenContext context) {
        this.setOpenButtonVisible(context);
    }


    /**
     * 开标按钮可见性
     *
     * @param context 开标上下文
     */
    protected void setOpenButtonVisible(SrcBidOpenContext context) {
        IFormView view = context.getView();
        String button = context.getButton();
        // Because the button starts hidden, every early break and every unrecognised button name
        // leaves it hidden.
        view.setVisible(false, button);
        long pkValue = PdsCommonUtils.object2Long(view.getModel().getDataEntity().getPkValue());
        String bidopenpackage = (String) SrcBidOpenFacade.getBidOpenNameMap(context.getView().getModel().getDataEntity()).get("src_bidopenpackage");
        Set<Long> validPkgIds = SrcPurListUtil.getNotInvalidPackageIds(pkValue);
        // 获取项目开标方式
        String openType = SrcBidOpenUtils.getOpenType(view);
        QFilter allFilter;
        QFilter tecFilter;
        QFilter bizFilter;
        switch (button) {
            case "bar_allopen":
                // All-open applies only to opening type "1", or on the src_aptitudeaudit2 form
                // whatever its opening type.
                if (!"1".equals(openType) && !"src_aptitudeaudit2".equals(context.getView().getEntityId())) {
                    break;
                }
                allFilter = new QFilter("billid", "=", pkValue);
                allFilter.and("package", "in", validPkgIds);

                if ("src_aptitudeaudit2".equals(context.getView().getEntityId())) {
                    // On src_aptitudeaudit2 only the technical flag counts; elsewhere a row counts
                    // as pending if either its technical or its business part is unopened.
                    allFilter.and("istecopen", "=", "0");
                } else {
                    allFilter.and(new QFilter("istecopen", "=", "0").or("isbizopen", "=", "0"));
                }
                // The supplier-level opening table gets an extra condition from the facade before
                // the existence query.
                if (bidopenpackage.equals("src_supplieropen")) {
                    SrcBidOpenFacade.addSupplierOpenFilter(allFilter, false);
                }
                if (QueryServiceHelper.exists(bidopenpackage, allFilter.toArray())) {
                    view.setVisible(true, button);
                    // While any opening is pending, submit and batch decision are hidden, so they
                    // cannot be used before opening.
                    view.setVisible(false, "bar_submit", "batchdecision");
                }
                break;
            case "bar_tecopen":
                // Separate technical and business opening buttons exist only for opening types "2"
                // and "4"; the business case below uses the same check.
                if (!"2".equals(openType) && !"4".equals(openType)) {
                    break;
                }
                tecFilter = new QFilter("billid", "=", pkValue).and("istecopen", "=", "0");
                tecFilter.and("package", "in", validPkgIds);
                if (bidopenpackage.equals("src_supplieropen")) {
                    SrcBidOpenFacade.addSupplierOpenFilter(tecFilter, false);
                }
                if (QueryServiceHelper.exists(bidopenpackage, tecFilter.toArray())) {
                    view.setVisible(true, button);
                    view.setVisible(false, "bar_submit", "batchdecision");
                }
                break;
            case "bar_bizopen":
                if (!"2".equals(openType) && !"4".equals(openType)) {
                    break;
                }
                bizFilter = new QFilter("billid", "=", pkValue).and("isbizopen", "=", "0");
                bizFilter.and("package", "in", validPkgIds);
                if (bidopenpackage.equals("src_supplieropen")) {
                    SrcBidOpenFacade.addSupplierOpenFilter(bizFilter, false);
                }
                if (QueryServiceHelper.exists(bidopenpackage, bizFilter.toArray())) {
                    view.setVisible(true, button);
                    view.setVisible(false, "bar_submit", "batchdecision");
                }
                break;
            default:
                break;
        }

    }
}

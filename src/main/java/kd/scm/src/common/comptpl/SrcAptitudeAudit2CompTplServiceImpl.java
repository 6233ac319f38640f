/*
 * Drives a component-template form for aptitude review. Before certain operations it saves the
 * form first and cancels the operation when that save fails. When supplier type or aptitude type
 * changes, it clears the loaded components and reloads them from the selected template.
 * isShowComponent decides, per component key, whether a package appears, using the data entity's
 * bid-open and tender settings or whether aptitude results exist. Each event override calls
 * initParam(context) before reading the model.
 */
package kd.scm.src.common.comptpl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.scm.pds.common.comptpl.PdsCompTplContext;
import kd.scm.pds.common.comptpl.PdsCompTplServiceImpl;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.src.common.util.SrcAptitudeUtils;

public class SrcAptitudeAudit2CompTplServiceImpl extends PdsCompTplServiceImpl {
    @Override
    public void beforeDoOperation(PdsCompTplContext context) {
        initParam(context);

        BeforeDoOperationEventArgs beforeDoOperation = context.getBeforeDoOperationEventArgs();

        // The event source is cast to AbstractOperate; a source of another type would throw
        // ClassCastException here.
        String opKey = ((AbstractOperate) beforeDoOperation.getSource()).getOperateKey();

        switch (opKey) {
            // "allopen" saves the data entities directly, then, with no break, falls through to
            // the save operation below, so the same cancel rule applies to it.
            case "allopen":
                // 全部开标同时保存
                PdsCommonUtils.saveDynamicObjects(getModel().getDataEntity(true));
            case "pushaptitude":
            case "repushaptitude":
            case "recalculate":
            case "publish":
                // 报名资格审查、重新推送资审结果、重算、发布之前，先保存
                boolean isSuccess = doOperation("save");
                // A failed save cancels the requested operation, so it does not run.
                if (!isSuccess) {
                    beforeDoOperation.setCancel(true);
                }
                break;
            // Only keys not listed above reach the parent's handling; the listed ones skip it.
            default:
                super.beforeDoOperation(context);
        }
    }

    /**
     * 字段值改变
     *
     * @param context CompTplContext对象，加载构建表单模版对象等
     */
    @Override
    public void propertyChanged(PdsCompTplContext context) {
        initParam(context);

        PropertyChangedArgs e = context.getPropertyChangeArgs();
        String key = e.getProperty().getName();
        switch (key) {

            case "suppliertype":
            // Either field change rebuilds the component set from the current template; with no
            // template chosen, nothing is cleared.
            case "aptitudetype":
				Object template = this.getModel().getValue("template");
				if (template != null) {
					DynamicObject templateObj = (DynamicObject) template;
					this.clearComponents();
					loadComponents(templateObj);
				}
				break;
			default: break;
        }
        // Runs for every property, including the two handled above, after any reload.
        super.propertyChanged(context);
    }

    /**
     * 判断该模板是否需要加载某个组件包
     *
     * @param compKey 单据模板key
     * @return 是否需要加载该对应的组件包
     */
    @Override
    public boolean isShowComponent(String compKey) {
        // Returning true shows the component package; false leaves it out.
        switch (compKey) {
            case "src_bidopen_tender":
            case "src_tenderinfo_summary":
            case "src_tender_quick":
            case "src_tenderinfo":
            case "src_biddiscard":
                // 开标前，显示单据模板设置中“供应商投标单”标签的包；开标后，如果允许投标前开标，则显示
                return PdsCommonUtils.isShowTenderBeforeBidOpen(getModel().getDataEntity());
            case "src_bidopen_open":
                // “供应商开标”=否，则显示开标包
                return !PdsCommonUtils.isOpenBySupplier(getModel().getDataEntity());
            // This key and src_bidopen_open use opposite answers from isOpenBySupplier, so at most
            // one of the two opening packages is shown.
            case "src_supplier_open":
                // “供应商开标”=是，则显示开标包
                return PdsCommonUtils.isOpenBySupplier(getModel().getDataEntity());
            case "src_purlist_item":
                return PdsCommonUtils.isShowPurlistItemBeforeOpen(getModel().getDataEntity());
            // The aptitude detail, result and score-suggestion packages appear only when
            // SrcAptitudeUtils reports an aptitude result for this view.
            case "src_aptitudedetail2":
            case "src_aptituderesult2":
            case "src_scoresuggestion":
                return SrcAptitudeUtils.isExistsAptitudeResult(getView());
            // Unlisted keys follow the parent's rule.
            default:
                return super.isShowComponent(compKey);
        }
    }

}

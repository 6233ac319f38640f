/*
 * Blocks the comprehensive calculation until bid opening has taken place, and reports a failure
 * through the context's success flag and message. When bidding is not opened by supplier and the
 * template has the bid-open component, the check depends on how the project is published. If it is
 * not published by package, no valid package may still be unopened; if it is, at least one package
 * must be opened. When bidding is opened by supplier and the template has the supplier-open
 * component, at least one opened supplier-open record must exist.
 */
package kd.scm.src.common.calc.verify;

import java.util.List;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.TemplateUtil;
import kd.scm.src.common.util.SrcPurListUtil;

/**
 * @Description: 开标校验
 **/
public class SrcSynthCalcVerifyBidOpen implements IExtPluginHandler {
    private static final long serialVersionUID = 1L;

    @Override
    public void process(ExtPluginContext context){
        /** 是否按标段发布，按标段发布时需要校验是否已经开标*/
        boolean isOpenByPackage = context.getProjectObj().getBoolean("projectf7.isbypackage");
        /** 是否按供应商开标 */
        boolean isOpenBySupplier = PdsCommonUtils.isOpenBySupplier(context.getProjectObj());
        /** 有效标段 */
        Set<Long> validPkgIds = SrcPurListUtil.getValidPackageIds(context.getProjectId());

        List<String> compKeys = TemplateUtil.getAllCompKeyListByTplEntry(context.getProjectObj());

        // A record counts as opened when either the technical or the business opening flag is set.
        QFilter openFilter = new QFilter("billid", "=", context.getProjectId());
        openFilter.and(new QFilter("istecopen", "=", "1").or("isbizopen", "=", "1"));

        // A package counts as unopened when either flag is still unset, and only valid packages
        // are checked; e.g. a valid package opened technically but not commercially still blocks.
        QFilter unOpenFilter = new QFilter("billid", "=", context.getProjectId());
        unOpenFilter.and(new QFilter("istecopen", "=", "0").or("isbizopen", "=", "0"));
        unOpenFilter.and("package", "in", validPkgIds);

        if (!isOpenBySupplier) {// 未按供应商开标，检查包是否开标
            if (compKeys.contains("src_bidopen_open")) {
                if (!isOpenByPackage) {// 未按标段发布，需要所有包都开标
                    if (QueryServiceHelper.exists("src_bidopenpackage", unOpenFilter.toArray())) {
                        context.setSucced(false);
                        context.setMessage(ResManager.loadKDString("还有未开标的项目或标段，不允许综合计算。", "SrcSynthCalcVerifyBidOpen_0", "scm-src-common"));
                        return;
                    }
                } else {// 按标段发布，只允许有开标的包
                    if (!QueryServiceHelper.exists("src_bidopenpackage", openFilter.toArray())) {
                        context.setSucced(false);
                        context.setMessage(ResManager.loadKDString("没有已开标的项目或标段，不允许综合计算。", "SrcSynthCalcVerifyBidOpen_1", "scm-src-common"));
                        return;
                    }
                }

            }
        }

        // This block and the one above test opposite values of isOpenBySupplier, so at most one of
        // them runs.
        if (isOpenBySupplier && compKeys.contains("src_supplier_open")) {// 存在供应商开标
            if (!QueryServiceHelper.exists("src_supplieropen", openFilter.toArray())) {
                context.setSucced(false);
                context.setMessage(ResManager.loadKDString("没有已开标的项目或标段，不允许综合计算。", "SrcSynthCalcVerifyBidOpen_1", "scm-src-common"));
                return;
            }
        }
    }
}

/*
 * Scoring helpers. setPackageStatus marks each bid-opening package's technical and business
 * evaluation as done once its score tasks are scored, and saves the changed packages in one call.
 * openSchemeRuleF7 opens a modal picker of scoring rules for the selected score row, looking first
 * in the scoring scheme and otherwise in the index library. The picker's close callback uses the
 * picker entity name as its action id, and the given cache key is stored in the page cache under
 * that same name so the callback can read it.
 */
package kd.scm.src.common.util;

import java.util.Arrays;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.enums.SrmScoreStatusEnum;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.util.OpenFormUtils;

/**
 * 评分相关公共类
 *
 */
public class SrcScoreUtil {
	
	
	/**
	 * 设置包的评标阶段是否完成
	 * @param billIds
	 */
	public static void setPackageStatus(Set<Long> billIds) {
		DynamicObject[] packagebills = BusinessDataServiceHelper.load("src_bidopenpackage", "billid,package,istecassess,tecassessdate,isbizassess,bizassessdate", new QFilter[] { new QFilter("billid", "in", billIds) });
		if (packagebills == null || packagebills.length == 0)return;
		boolean haveChange = false;

		for (DynamicObject packagebill : packagebills) {
			// 获取状态不为E的评分任务，只要有一条未完成就不将该包的评标完成
			long projectId = packagebill.getLong("billid");
			long packagId = SrmCommonUtil.getPkValue(packagebill.getDynamicObject("package"));
			QFilter qFilter = new QFilter("project.id", "=", projectId).and("package.id", "=", packagId);
			qFilter.and("bizstatus", "!=", "E");
			DynamicObject[] scoreRows = BusinessDataServiceHelper.load("src_scoretask", "bizstatus,indextype", new QFilter[] { qFilter });
			// A package whose tasks all have status E loads no rows and is skipped, so its flags
			// are left as they are.
			if (scoreRows == null || scoreRows.length == 0)continue;
			// Tasks whose index type is not SYS002 count as technical and the rest as business.
			// allMatch is true on an empty stream, so if the unfinished tasks are, say, two
			// business tasks and no technical ones, the technical flag is set.
			boolean isTecScore = Arrays.stream(scoreRows).filter(obj-> !Objects.equals("SYS002", obj.getString("indextype.number"))).allMatch(obj-> SrmScoreStatusEnum.SCORED.getValue().equals(obj.getString("bizstatus")));
			// The flag and date are set only once; a package that is already marked keeps its
			// first date.
			if (isTecScore && !packagebill.getBoolean("istecassess")) {
				packagebill.set("istecassess", "1");
				packagebill.set("tecassessdate", TimeServiceHelper.now());
				haveChange = true;
			}
			boolean isBizScore = Arrays.stream(scoreRows).filter(obj-> Objects.equals("SYS002", obj.getString("indextype.number"))).allMatch(obj-> SrmScoreStatusEnum.SCORED.getValue().equals(obj.getString("bizstatus")));
			if (isBizScore && !packagebill.getBoolean("isbizassess")) {
				packagebill.set("isbizassess", "1");
				packagebill.set("bizassessdate", TimeServiceHelper.now());
				haveChange = true;
			}
		}
		// All loaded packages are saved together, and only when at least one flag changed.
		if (haveChange)SaveServiceHelper.save(packagebills);
	}
	
	/**
	 *根据指标设置评分规则f7
	 * @param view
	 * @param callbackClassName 回调afterClosedCallback方法所在类名
	 * @param key 指标库指标和评分方案的选中指标的缓存key
	 */
	public static void openSchemeRuleF7(IFormView view, String callbackClassName,String key) {
		EntryGrid entryentity = view.getControl("score_entry");
		int[] selectRows = entryentity.getSelectRows();
		QFilter qfilters = null;
		if (selectRows.length == 0) {
			return;
		}
		// Only the first selected row is used when several are selected.
		DynamicObject indexObj = (DynamicObject) view.getModel().getEntryEntity("score_entry")
				.get(selectRows[0]).getDynamicObject("index");
		// 查询该指标是否在评分方案中设置过评分规则
		qfilters = new QFilter("entryid", "=", indexObj.getPkValue());
		// The index may come from a source index; rules stored under either id count.
		if (indexObj.getLong("srcindexid") > 0) {
			qfilters.or("entryid", "=", indexObj.getLong("srcindexid"));
		}

		if (QueryServiceHelper.exists("src_schemerulef7", qfilters.toArray())) {
			// 弹出评分方案评分规则F7
			OpenFormUtils.openBaseF7Page(view, "src_schemerulef7", ShowType.Modal, null, qfilters,
					new CloseCallBack(callbackClassName,
							"src_schemerulef7"),
					false);
			view.getPageCache().put("src_schemerulef7", key);// 指标库指标缓存key
		} else {
			// 该评分指标设置具体的规则
			long billId =indexObj.getLong("indexlib.id");
			// The library id falls back to srcindexlibid when indexlib is empty; if both are 0,
			// the tip is shown without a query.
			if(billId == 0) {
				billId= indexObj.getLong("srcindexlibid");
			}
			if (billId > 0) {
				qfilters = new QFilter("billid", "=", billId);
				if (QueryServiceHelper.exists("src_indexentryf7", qfilters.toArray())) {
					// 弹出指标库评分规则数据
					OpenFormUtils.openBaseF7Page(view, "src_indexentryf7", ShowType.Modal, null, qfilters,
							new CloseCallBack(callbackClassName, 
									"src_indexentryf7"),
							false);
					view.getPageCache().put("src_indexentryf7", key);// 指标库指标缓存key
				} else {
					view.showTipNotification(ResManager
							.loadKDString("该指标未设置评分规则，请到评分方案或指标库中设置评分规则。", "SrcScoreUtil_0", "scm-src-common", new Object[0]));
				}
			} else {
				view.showTipNotification(ResManager
						.loadKDString("该指标未设置评分规则，请到评分方案或指标库中设置评分规则。", "SrcScoreUtil_0", "scm-src-common", new Object[0]));
			}

		}
	}
	
}

/*
 * Saves the supplier-open opening-status page and copies each entry's rank onto the matching
 * src_bidopensupplier row of the project. The child page is found through SrcAppCache and its data
 * is saved first. Then the project's supplier rows are loaded and matched by id against the
 * entries' srcentryid, and only the matched rows are saved again.
 */
package kd.scm.src.common.bidopen.bidopencomm;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.extplugin.IExtendPlugin;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.src.common.util.SrcAppCache;

/**
 * 供应商开标业务中“开标情况”保存数据的插件
 */
public class SrcBidOpenSaveSupOpenData implements IExtendPlugin {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * 保存开标情况页面的数据，并将分录排名同步到src_bidopensupplier
	 * @param view：开标主界面的view页面
	 */
	public void saveSupOpenData(IFormView view) {
		String compPageId = SrcAppCache.get("src_supplier_open", String.class, view);
		IFormView compView = view.getView(compPageId);
		// A closed or missing child page means nothing is saved.
		if (Objects.isNull(compView)) {
			return;
		}
		DynamicObject compObj = compView.getModel().getDataEntity();
		PdsCommonUtils.saveDynamicObjects(compObj);

		// 查询src_bidopensupplier的数据,与src_supplier_open的分录对比，同步排名
		DynamicObject[] rows = getTenderSupplierRows(view); // 根据项目id查询src_bidopensupplier
		if (rows.length == 0) { // 该项目开标清单中没有供应商
			return;
		}
		Map<Long, DynamicObject> entryMap = getCompEntryMap(compView);
		if (CollectionUtils.isEmpty(entryMap)) {
			return;
		}
		List<DynamicObject> objList = new ArrayList<DynamicObject>(entryMap.size());
		// entryMap中没有的行不处理
		for (DynamicObject row : rows) {
			long billId = row.getLong("id");
			DynamicObject billObj = entryMap.get(billId);
			if (null != billObj) {
				row.set("rank", billObj.getBigDecimal("rank"));
				objList.add(row);
			}
		}
		PdsCommonUtils.saveDynamicObjects(objList);
	}

	private Map<Long, DynamicObject> getCompEntryMap(IFormView compView) {
		DynamicObjectCollection rows = compView.getModel().getEntryEntity("entryentity");
		// Entries are keyed by srcentryid; when two entries share a key, the first in entry order
		// wins.
		return rows.stream().collect(
				Collectors.groupingBy(e -> e.getLong("srcentryid"),
						Collectors.collectingAndThen(Collectors.toList(), v -> v.get(0))));
	}

	private DynamicObject[] getTenderSupplierRows(IFormView view) {
		QFilter qfilters = getProjectFilter(view);
		String selectFields = DynamicObjectUtil.getSelectfields("src_bidopensupplier", false);
		return BusinessDataServiceHelper.load("src_bidopensupplier", selectFields, qfilters.toArray());
	}	
	
	private QFilter getProjectFilter(IFormView view) {
		DynamicObject dataEntity = view.getModel().getDataEntity();
		// Supplier rows are picked by the main page's primary key stored in their billid.
		return new QFilter("billid", "=", SrmCommonUtil.getPkValue(dataEntity));
	}
	
}

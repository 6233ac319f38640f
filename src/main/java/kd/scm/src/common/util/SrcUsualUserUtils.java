/*
 * Manages the per-user list of frequently used people and copies chosen people into a parent form.
 * getBillId finds or creates the current user's list header for a page key, after purging disabled
 * experts. addToUsualUser and addToUsualScorer read the form's rows and append people not yet in
 * that list as new entries built by createNewEntry. createMemberEntryData and
 * createScorerEntryData run in a picker view, write the selected rows into the parent view's
 * "entryentity" grid and push the change to the parent, while getUserInfo refills a row's contact
 * fields from the user record.
 */
package kd.scm.src.common.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.control.EntryGrid;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.pds.common.expertfilter.selecttool.ExpertContext;
import kd.scm.pds.common.expertfilter.selecttool.PdsExpertSelectUtils;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.SrcClarifyUtils;

public class SrcUsualUserUtils {
	/**
	 * 根据页面标识和当前创建人查询当前页面是否已经有常用引用人数据
	 * 
	 * @param compkey
	 * @return
	 */
	public static long getBillId(String compkey) {
		// 初始化常用引用人数据
		DynamicObject billObj = null;
		// 删除已禁用的评审专家
		Set<Long> userIds = getUnEnabledScorerIds();
		if (null != userIds && userIds.size() > 0) {
			DeleteServiceHelper.delete("src_usualuser_meta",
					new QFilter[] { new QFilter("bidder", "in", userIds) });
		}
		// 这几个页面标识统一为一笔数据
		if (StringUtils.equals(compkey, "src_project_man") || StringUtils.equals(compkey, "src_project_reference")
				|| StringUtils.equals(compkey, "src_bidopen_config")) {
			compkey = "src_project_man";
		}
		QFilter qFilter = new QFilter("compkey", "=", compkey).and("creator",
				"=", RequestContext.get().getCurrUserId());
		billObj = BusinessDataServiceHelper.loadSingle("src_usualuser", "id", qFilter.toArray());
		if (billObj != null) {
			return Long.class.cast(billObj.getPkValue());
		} else {
			// 否则则根据当前页面标识，创建一笔常用引用人
			billObj = BusinessDataServiceHelper.newDynamicObject("src_usualuser");
			billObj.set("creator", RequestContext.get().getCurrUserId());
			billObj.set("compkey", compkey);

			SaveServiceHelper.save(new DynamicObject[] { billObj });

			return Long.class.cast(billObj.getPkValue());
		}
	}

	/**
	 * 获取选中组成员，生成到项目组成员页面上
	 * 
	 * @param view
	 */
	public static void createMemberEntryData(IFormView view) {
		IFormView parentView = view.getParentView();
		if (parentView == null) {
			return;
		}
		IDataModel model;
		// Target rows start at the parent's current row (or the first row when none is current)
		// and advance by one per selected row, overwriting rows that already exist.
		int index = parentView.getModel().getEntryCurrentRowIndex("entryentity");
		if (index < 0) {
			index = 0;
		}
		EntryGrid grid = view.getControl("entryentity");
		int[] rows = grid.getSelectRows();
		// 生成选择数据
		if (rows != null && rows.length != 0) {
			DynamicObjectCollection entrys = view.getModel().getEntryEntity("entryentity");
			// The property list is taken from the first selected row and applied to every selected
			// row.
			List<String> properties = DynamicObjectUtil
					.getDynamicAllProperties(entrys.get(rows[0]));
			model = parentView.getModel();
			// Values are written between beginInit and endInit; afterwards the parent grid is
			// refreshed and the form action sent so the parent client shows them.
			model.beginInit();
			for (int i = 0; i < rows.length; i++) {
				// A new row is created when no row exists at the target index.
				if (null == model.getEntryRowEntity("entryentity", index)) {
					model.createNewEntryRow("entryentity");
				}
				for (String property : properties) {
					// Reference fields are written by their id, and the seq field is skipped so
					// the parent keeps its own numbering.
					if (entrys.get(rows[i]).get(property) instanceof DynamicObject) {
						model.setValue(property, entrys.get(rows[i]).get(property + "." + "id"),
								index);
					} else {
						if (StringUtils.equals(property, "seq")) {
							continue;
						}
						model.setValue(property, entrys.get(rows[i]).get(property), index);
					}
				}
				index++;
			}
			model.endInit();
			view.getParentView().updateView("entryentity");
			view.sendFormAction(view.getParentView());
		} else {
			return;
		}
	}

	/**
	 * 获取选中的评分专家部分字段，生成到主操作页面上评分专家组上
	 * 
	 * @param view
	 */
	public static void createScorerEntryData(IFormView view) {
		IFormView parentView = view.getParentView();
		if (parentView == null) {
			return;
		}
		IDataModel model;
		EntryGrid grid = view.getControl("entryentity");
		int[] rows = grid.getSelectRows();
		if (rows == null || rows.length == 0) {
			return;
		}
		// 循环每个选择的评分组
		List<Integer> selectList = new ArrayList<>(8);
		EntryGrid parentGrid = parentView.getControl("entryentity");
		int[] parentViewRows = parentGrid.getSelectRows();
		// With no selected parent rows, the first parent row is the target.
		if (parentViewRows == null || parentViewRows.length == 0) {
			selectList.add(0);
		} else {
			for (int i = 0; i < parentViewRows.length; i++) {
				selectList.add(parentViewRows[i]);
			}
		}
		for (Integer integer : selectList) {
			int i = integer;
			// 获取排除专家
			ExpertContext context = new ExpertContext();
			context.setProjectId(PdsCommonUtils.object2Long(parentView.getModel().getDataEntity().getPkValue()));
			// Excluded experts for the parent project are fetched for each target row and filtered
			// out of the selected people.
			Set<Long> expertIds = PdsExpertSelectUtils.getExcludedUserIds(context);
			List<Long> userIds = new ArrayList<>(rows.length);
			// 生成选择数据
			for (int j = 0; j < rows.length; j++) {
				DynamicObject row = (DynamicObject) view.getModel().getEntryRowEntity("entryentity",
						rows[j]);
				long userId = row.getLong("bidder.id");
				if (!expertIds.contains(userId)) {
					userIds.add(userId);
				}
			}
			// If every selected person is excluded, the method returns at once, so later target
			// rows are not filled and no form action is sent.
			if (userIds.size() == 0) {
				return;
			}
			Object[] basedataIds = userIds.toArray();

			model = parentView.getModel();
			if (model.getValue("scorer", i) == null) {
				model.createNewEntryRow("entryentity");
			}
			// All kept user ids go into the single scorer field of row i.
			model.setValue("scorer", basedataIds, i);
		}
		view.sendFormAction(view.getParentView());
	}

	public static void getUserInfo(IFormView view, int index) {
		DynamicObject currRow = view.getModel().getEntryRowEntity("entryentity", index);
		if (currRow != null) {
			// The user is looked up by the row's bidder id. No match clears number, position,
			// phone and email to empty text and sets dept to null.
			DynamicObjectCollection userRows = QueryServiceHelper.query("bos_user",
					"id,number,entryentity.dpt dept,entryentity.position position,phone,email",
					new QFilter[] { new QFilter("id", "=", currRow.getLong("bidder.id")) });
			if (userRows != null && userRows.size() > 0) {
				view.getModel().setValue("number", userRows.get(0).get("number"), index);
				view.getModel().setValue("dept", userRows.get(0).get("dept"), index);
				view.getModel().setValue("position", userRows.get(0).get("position"), index);
				view.getModel().setValue("phone", userRows.get(0).get("phone"), index);
				view.getModel().setValue("email", userRows.get(0).get("email"), index);
			} else {
				view.getModel().setValue("number", "", index);
				view.getModel().setValue("dept", null, index);
				view.getModel().setValue("position", "", index);
				view.getModel().setValue("phone", "", index);
				view.getModel().setValue("email", "", index);
			}
		}
	}

	/**
	 * 添加项目组人员记录到常用引用人中
	 * 
	 * @param view
	 */
	public static void addToUsualUser(IFormView view) {
		// 获取项目组列表
		DynamicObjectCollection memberRows = view.getModel().getEntryEntity("entryentity");
		// 如果没有项目组数据
		if (memberRows == null || memberRows.size() == 0) {
			return;
		} else {
			// 获取该组件下的常用引用人数据ID
			long billId = getBillId(view.getEntityId());
			if (billId == 0) {
				return;
			}
			// 获取该组件下的常用引用人数据
			DynamicObject userObj = BusinessDataServiceHelper.loadSingle(billId, "src_usualuser");
			if (userObj == null) {
				return;
			}
			// New entries are numbered from the current entry count; for example, 3 existing
			// entries give 3, 4 and so on. userSet holds existing bidder ids as text, so each
			// person is added at most once, even when the form has duplicate rows.
			int index = 0;
			Set<String> userSet = new HashSet<>();
			DynamicObjectCollection userRows = userObj.getDynamicObjectCollection("entryentity");
			if (userRows != null && userRows.size() > 0) {
				index = userRows.size();
				for (DynamicObject userRow : userRows) {
					userSet.add(userRow.getString("bidder.id"));
				}
			}
			// 获取常用引用人分录实体以及所有属性
			List<String> properties = DynamicObjectUtil.getDynamicAllProperties(
					BusinessDataServiceHelper.newDynamicObject("src_usualuser_meta"));
			List<DynamicObject> userObjs = new ArrayList<>();
			// 遍历所有选中的记录
			for (DynamicObject memberRow : memberRows) {
				String key = memberRow.getString("bidder.id");
				if (userSet.add(key)) {
					createNewEntry(properties, memberRow, userObjs, billId, index++);
				}

			}
			if (userObjs != null && userObjs.size() > 0) {
				SaveServiceHelper.save(userObjs.toArray(new DynamicObject[userObjs.size()]));
			}
		}
	}

	/**
	 * 添加评分专家到常用引用人中
	 * 
	 * @param view
	 */
	public static void addToUsualScorer(IFormView view) {
		// 获取评分专家列表
		DynamicObjectCollection scorerRows = view.getModel().getEntryEntity("entryentity");
		// 如果没有评分专家数据
		if (scorerRows == null || scorerRows.size() == 0) {
			return;
		} else {
			// 获取该组件下的常用引用人数据ID
			long billId = getBillId(view.getEntityId());
			if (billId == 0) {
				return;
			}
			// 获取该组件下的常用引用人数据
			DynamicObject userObj = BusinessDataServiceHelper.loadSingle(billId, "src_usualuser");
			if (userObj == null) {
				return;
			}
			// Numbering starts at 1 for an empty list and at the entry count otherwise.
			int index = 1;
			Set<String> userSet = new HashSet<>();
			DynamicObjectCollection userRows = userObj.getDynamicObjectCollection("entryentity");
			if (userRows != null && userRows.size() > 0) {
				index = userRows.size();
				for (DynamicObject userRow : userRows) {
					userSet.add(userRow.getString("bidder.id"));
				}
			}
			// 获取常用引用人分录实体以及部分属性
			List<String> properties = new ArrayList<>(Arrays.asList("scorer",
					"billid", "fseq", "entryparentid"));
			List<DynamicObject> userObjs = new ArrayList<>();
			// 遍历所有选中的记录
			for (DynamicObject scorerRow : scorerRows) {
				// Each form row holds several scorers. Each scorer's fbasedataid is a user,
				// compared by id as text against the list.
				DynamicObjectCollection rows = scorerRow.getDynamicObjectCollection("scorer");
				for (DynamicObject row : rows) {
					DynamicObject basedataObj = row.getDynamicObject("fbasedataid");
					long basedataId = Long.class.cast(basedataObj.getPkValue());
					String key = String.valueOf(basedataId);
					if (userSet.add(key)) {
						createNewEntry(properties, row, userObjs, billId, index++);
					}
				}
			}
			if (userObjs != null && userObjs.size() > 0) {
				SaveServiceHelper.save(userObjs.toArray(new DynamicObject[userObjs.size()]));
			}
		}
	}

	/**
	 * 创建一行新的常用引用人分录数据
	 *
	 * @param properties
	 * @param memberRow
	 * @param userObjs
	 * @param billId
	 * @param index
	 */
	private static void createNewEntry(List<String> properties, DynamicObject memberRow,
			List<DynamicObject> userObjs, long billId, int index) {
		// billid and entryparentid link the entry to the list header, and fseq takes the passed
		// index. scorer maps the fbasedataid user to bidder and fills in that user's details. note
		// is skipped, reference fields copy their id, and all other fields copy the value.
		DynamicObject userObj = BusinessDataServiceHelper.newDynamicObject("src_usualuser_meta");
		for (String property : properties) {
			// Any exception while setting one property is caught and ignored, so that property
			// stays unset and the rest are still copied.
			try {
				// 所属单据id
				if (property.equals("billid")) {
					userObj.set(property, billId);
				}
				// 序号
				else if (property.equals("fseq")) {
					userObj.set(property, index);
				} else if (property.equals("entryparentid")) {
					userObj.set(property, billId);
				}
				// 人员id
				else if (property.equals("scorer")) {
					DynamicObject basedataObj = memberRow.getDynamicObject("fbasedataid");
					long basedataId = Long.class.cast(basedataObj.getPkValue());
					userObj.set("bidder", basedataId);
					// 设置用户的所属部门和职称等信息
					SrcClarifyUtils.setUserInfo(userObj, basedataId);
				} else if (property.equals("note")) {
					continue;
				} else if (memberRow.get(property) instanceof DynamicObject) {
					userObj.set(property, memberRow.get(property + "." + "id"));
				}

				else {
					userObj.set(property, memberRow.get(property));
				}

			} catch (Exception e) {

			}
		}
		// The entry is only collected here; callers save the whole batch.
		userObjs.add(userObj);
	}

	/**
	 * 获取未启用的评审专家的集合
	 * 
	 * @return
	 */
	public static Set<Long> getUnEnabledScorerIds() {
		// 查询所有未启用的评审专家
		DynamicObjectCollection rows = QueryServiceHelper.query("src_expert", "user.id",
				new QFilter[] { new QFilter("enable", "=", "0") });
		// 不为空则获取各个评审专家的userid
		if (rows.size() > 0) {
			// The set holds the user ids of experts whose enable flag is 0; an empty result
			// returns null rather than an empty set.
			return rows.stream().map(e -> e.getLong("user.id")).collect(Collectors.toSet());
		}
		return null;

	}
}

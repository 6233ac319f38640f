/*
 * Applies a supplier-replenishment change bill to its sourcing project. When the project's manage
 * type is "3", handle first rebuilds the change bill's invite-supplier rows from its item-supplier
 * rows and copies each item's suppliers onto the project's item rows. It then merges the change
 * bill's invite rows into the project's invite and enrollment records and adds any new bid-open
 * supplier rows. After that it creates payment entries and writes a log. The change bill's invite
 * component is shared state: the item step rewrites it before the two invite steps read it, so the
 * call order in handle matters.
 */
package kd.scm.src.common.change;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.change.HandleEvent;
import kd.scm.pds.common.change.HandleResult;
import kd.scm.pds.common.change.IDataHandleService;
import kd.scm.pds.common.feemanage.FeeManageUtils;
import kd.scm.pds.common.util.MultiBasedataUtils;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.SupplierUtil;
import kd.scm.pds.common.util.TemplateUtil;
import kd.scm.src.common.util.SrcBidChangeUtil;
import kd.scm.src.common.util.SrcPurListUtil;

public class SrcBidReplenishSupplierService implements IDataHandleService {


  /**
   * 处理服务
   *
   * @param handleEvent 处理事件
   * @return 处理结果
   */
  public HandleResult handle(HandleEvent handleEvent) {
    HandleResult result = new HandleResult();
    //变更单据
    DynamicObject bidChangeObj = handleEvent.getObj();
    // The project reference is read without a null check, so a change bill must always carry a
    // project.
    String manageType = bidChangeObj.getDynamicObject("project").getString("managetype");
    //按条目邀请时，把条目邀请供应商暂存数据同步到项目邀请供应商暂存
    if ("3".equals(manageType)) {
      //按条目邀请 修改条目邀请供应商的供应商  ->项目邀请供应商同步
      createInviteSupplierByItemSupplier(bidChangeObj);
      // 项目条目邀请供应商同步到项目
      updateProjectItemSupplier(bidChangeObj);
    }
    //项目邀请供应商变更同步到原项目邀请供应商单据
    updateProjectInviteSupplier(bidChangeObj);
    //项目邀请供应商变更同步到项目递交供应商
    updateProjectTenderSupplier(bidChangeObj);

    // Payment entries are created after every sync step has saved, whatever the manage type.
    long projectId = SrmCommonUtil.getPkValue(bidChangeObj.getDynamicObject("project"));
    FeeManageUtils.createPaymentEntry(projectId);

    String message = ResManager.loadKDString("变更成功", "SrcBidReplenishSupplierService_0", "scm-src-common", new Object[0]);
    // handle itself never reports failure; any exception thrown by a lookup or save call
    // propagates to the caller instead of producing a false result.
    result.setSuccess(true);
    result.setMessage(message);
    //日志打印
    this.handleLog(handleEvent, message);
    return result;
  }

  /**
   * 根据变更后的项目条目邀请供应商 创建项目邀请供应商
   *
   * @param bidChangeObj 变更单据
   */
  private void createInviteSupplierByItemSupplier(DynamicObject bidChangeObj) {
    // The component is looked up by the change bill's id, not by the project's id.
    DynamicObject chgItemSupObj = TemplateUtil.getComponentData(bidChangeObj.getString("id"), "src_itemsupplier_chg");
    if (null == chgItemSupObj) {
      return;
    }
    DynamicObjectCollection chgItemSupRows = chgItemSupObj.getDynamicObjectCollection("entryentity");

    if ((chgItemSupRows == null) || (chgItemSupRows.size() == 0)) {
      return;
    }
    // 变更后项目邀请供应商暂存单据
    DynamicObject chgInviteSupObj = getInviteSupplierObj(bidChangeObj);
    if (null == chgInviteSupObj) {
      return;
    }
    // 变更后项目邀请供应商明细
    DynamicObjectCollection chgInviteSupRows = chgInviteSupObj.getDynamicObjectCollection("entrysupplier");
    // Existing rows are removed and saved first so the invite list is rebuilt from the item rows.
    // Without this, earlier invites would remain next to the new ones.
    if (chgInviteSupRows != null && chgInviteSupRows.size() > 0) {
      chgInviteSupRows.removeAll(chgInviteSupRows);
      SaveServiceHelper.save(new DynamicObject[]{chgInviteSupObj});
    }

    // This empty supplier object is only used for its data entity type when loading suppliers
    // below.
    DynamicObject supplierObj = BusinessDataServiceHelper.newDynamicObject("bd_supplier");
    List<DynamicObject> chgInviteSupObjs = new ArrayList(8);
    // Each item row yields one invite row per supplier, tagged with that row's package. Example: a
    // row for package A with suppliers S1 and S2 plus a row for package B with S1 gives three
    // invite rows.
    for (DynamicObject chgItemSupRow : chgItemSupRows) {
      long packageId = chgItemSupRow.getLong("purlist.package.id");
      Set<Long> supplierIdSet = MultiBasedataUtils.getBasedataIdSet(chgItemSupRow, "supplier");
      // 变更后项目邀请供应商
      DynamicObject[] supplierObjs = (DynamicObject[]) BusinessDataServiceHelper.load(supplierIdSet.toArray(new Object[] {}),
          supplierObj.getDataEntityType());
      for (DynamicObject supplier : supplierObjs) {
        DynamicObject chgInviteSupRow = BusinessDataServiceHelper.newDynamicObject("src_supplierinvite");
        SupplierUtil.setInviteSupplierEntry(chgInviteSupRow, supplier, SrmCommonUtil.getPkValue(chgInviteSupObj), packageId);
        chgInviteSupObjs.add(chgInviteSupRow);
      }
    }
    if (chgInviteSupObjs.size() > 0) {
      // The new rows are saved as separate src_supplierinvite objects, linked to the change
      // component through the parent id passed to setInviteSupplierEntry.
      SaveServiceHelper.save(chgInviteSupObjs.toArray(new DynamicObject[chgInviteSupObjs.size()]));
    }
  }

  /**
   * 项目条目邀请供应商变更同步到项目
   *
   * @param bidChangeObj 变更单据
   */
  private void updateProjectItemSupplier(DynamicObject bidChangeObj) {
    // 变更后条目邀请供应商暂存单据
    DynamicObject chgItemSupObj = TemplateUtil.getComponentData(bidChangeObj.getString("id"), "src_itemsupplier_chg");
    if (null == chgItemSupObj) {
      return;
    }
    // 变更后条目邀请供应商明细
    DynamicObjectCollection chgItemSupRows = chgItemSupObj.getDynamicObjectCollection("entryentity");
    if ((chgItemSupRows == null) || (chgItemSupRows.size() == 0)) {
      return;
    }
    DynamicObject projectObj = bidChangeObj.getDynamicObject("project");
    // 项目条目邀请供应商暂存单据
    DynamicObject proItemSupObj = TemplateUtil.getComponentData(projectObj.getString("id"), "src_itemsupplier");
    if (null == proItemSupObj) {
      return;
    }
    // 项目条目邀请供应商明细
    DynamicObjectCollection proItemSupRows = proItemSupObj.getDynamicObjectCollection("entryentity");
    if ((proItemSupRows == null) || (proItemSupRows.size() == 0)) {
      return;
    }

    // Rows are matched on purlist id. Only the first matching project row is updated because of
    // the break, and change rows with no match are ignored.
    for (DynamicObject chgItemSupRow : chgItemSupRows) {
      long chgPurlistId = chgItemSupRow.getLong("purlist.id");
      for (DynamicObject proItemSupRow : proItemSupRows) {
        long proPurlistId = proItemSupRow.getLong("purlist.id");
        if (chgPurlistId == proPurlistId) {
          Set<Long> supplierIds = MultiBasedataUtils.getBasedataIdSet(chgItemSupRow, "supplier");
          // 把变更后的供应商给项目条目邀请供应商
          MultiBasedataUtils.setMultiBasedataForEntryRow(proItemSupRow, supplierIds, "supplier");
          break;
        }
      }
    }
    // The project component is saved even when no row matched.
    SaveServiceHelper.save(new DynamicObject[]{proItemSupObj});
  }

  /**
   * 项目邀请供应商变更同步到项目供应商暂存
   *
   * @param bidChangeObj 变更单据
   */
  private void updateProjectInviteSupplier(DynamicObject bidChangeObj) {
    // 变更后项目邀请供应商暂存单据
    DynamicObject chgInviteSupObj = TemplateUtil.getComponentData(bidChangeObj.getString("id"), "src_invitesupplier_chg");
    if (null == chgInviteSupObj) {
      return;
    }
    // 变更后项目邀请供应商明细
    DynamicObjectCollection chgInviteSupRows = chgInviteSupObj.getDynamicObjectCollection("entrysupplier");
    if ((chgInviteSupRows == null) || (chgInviteSupRows.size() == 0)) {
      return;
    }
    DynamicObject projectObj = bidChangeObj.getDynamicObject("project");
    // 项目邀请供应商暂存单据
    DynamicObject proInviteSupObj = TemplateUtil.getComponentData(projectObj.getString("id"), "src_supplier_invite");
    if (null == proInviteSupObj) {
      return;
    }
    // 项目邀请供应商明细供应商数据
    DynamicObjectCollection proInviteSupRows = proInviteSupObj.getDynamicObjectCollection("entrysupplier");
    // Both structures use the key "packageId|supplierId", for example "101|205". The map keeps
    // only the first project row for each key.
    Map<String, DynamicObject> proInviteSupMap = new HashMap(16);
    Set<String> proInviteSupSet = new HashSet(16);
    if (proInviteSupRows != null && proInviteSupRows.size() > 0) {
      proInviteSupMap = proInviteSupRows.stream().collect(
          Collectors.groupingBy(e -> e.getString("package.id") + '|' + e.getString("supplier.id"),
              Collectors.collectingAndThen(Collectors.toList(), value -> value.get(0))));
      proInviteSupSet = proInviteSupRows.stream().map(e -> e.getString("package.id") + '|' + e.getString("supplier.id")).collect(Collectors.toSet());
    }

    // The project's packages are queried so that change rows without a package can fall back to
    // the first one.
    QFilter pkgfilter = new QFilter("project.id", "=", SrmCommonUtil.getPkValue(projectObj));
    DynamicObjectCollection pkgRows = QueryServiceHelper.query("src_packagef7", "id", new QFilter[] {pkgfilter});
    List<DynamicObject> proInviteSupObjs = new ArrayList(8);
    List<DynamicObject> proEnrollSupObjs = new ArrayList(8);
    List<String> rowProperties = null;
    Set<String> excludedFields = Collections.emptySet();

    boolean isChanged = false;
    for (DynamicObject chgInviteSupRow : chgInviteSupRows) {
      DynamicObject supplierObj = chgInviteSupRow.getDynamicObject("supplier");
      long packageId = SrmCommonUtil.getPkValue(chgInviteSupRow.getDynamicObject("package"));
      // A package id of 0 means the row has no package. If the project has no packages either, the
      // id stays 0 and goes into the key that way.
      if (packageId == 0 && pkgRows != null && pkgRows.size() > 0) {
        packageId = pkgRows.get(0).getLong("id");
      }
      String key = String.valueOf(packageId) + '|' + supplierObj.getString("id");
      // add returns false both when the project already had this key and when an earlier change
      // row in this loop had it. In the second case the map has no entry, so the row is skipped
      // without changes.
      if (!proInviteSupSet.add(key)) { //修改了原邀请供应商的相关标签
        DynamicObject proSupObj = proInviteSupMap.get(key);
        // The five flags are copied only when at least one differs, and isChanged records that the
        // project component must be saved.
        if (null != proSupObj && isChanged(proSupObj, chgInviteSupRow)) {
          isChanged = true;
          proSupObj.set("isinvite", chgInviteSupRow.get("isinvite"));
          proSupObj.set("ispuragent", chgInviteSupRow.get("ispuragent"));
          proSupObj.set("isfeeagent", chgInviteSupRow.get("isfeeagent"));
          proSupObj.set("ispuraptitude", chgInviteSupRow.get("ispuraptitude"));
          proSupObj.set("isexemptapt", chgInviteSupRow.get("isexemptapt"));
        }
        continue;
      }
      // 把变更后的新增项目邀请供应商，插入到项目邀请供应商暂存单据
      DynamicObject proInviteSupRow = BusinessDataServiceHelper.newDynamicObject("src_supplierinvite");
      SupplierUtil.setInviteSupplierEntry(proInviteSupRow, supplierObj, SrmCommonUtil.getPkValue(proInviteSupObj), packageId);
      proInviteSupRow.set("isinvite", chgInviteSupRow.get("isinvite"));
      proInviteSupRow.set("ispuragent", chgInviteSupRow.get("ispuragent"));
      proInviteSupRow.set("isfeeagent", chgInviteSupRow.get("isfeeagent"));
      proInviteSupRow.set("ispuraptitude", chgInviteSupRow.get("ispuraptitude"));
      proInviteSupRow.set("isexemptapt", chgInviteSupRow.get("isexemptapt"));
      DynamicObjectCollection rows = chgInviteSupRow.getDynamicObjectCollection("supplieruser");
      if (null != rows && rows.size() > 0) {
        MultiBasedataUtils.setMultiBasedataForObject(proInviteSupRow, rows, "supplieruser");
      }

      // 把变更后的新增项目邀请供应商，插入到供应商报名暂存单据
      DynamicObject proEnrollSupRow = BusinessDataServiceHelper.newDynamicObject("src_enrollsupplier");
      // The enrollment property list is computed once on first use and reused for every later row.
      if (null == rowProperties) {
        rowProperties = DynamicObjectUtil.getDynamicAllProperties(proEnrollSupRow);
      }
      // Every property value of the new invite row is copied into the matching enrollment row,
      // with no fields excluded.
      PdsCommonUtils.copyDynamicObjectValue(proInviteSupRow, proEnrollSupRow, rowProperties, excludedFields, -1);
      proInviteSupObjs.add(proInviteSupRow);
      proEnrollSupObjs.add(proEnrollSupRow);
    }
    // The project component is saved only when an existing row's flags changed; new rows are saved
    // separately below.
    if (isChanged) {
      PdsCommonUtils.saveDynamicObjects(proInviteSupObj);
    }
    if (proInviteSupObjs.size() > 0) {
      // Invite rows are saved before enrollment rows, and both lists always have the same length.
      SaveServiceHelper.save(proInviteSupObjs.toArray(new DynamicObject[proInviteSupObjs.size()]));
      SaveServiceHelper.save(proEnrollSupObjs.toArray(new DynamicObject[proEnrollSupObjs.size()]));
    }
  }

  /**
   * 项目邀请供应商变更同步到项目递交供应商
   *
   * @param bidChangeObj 变更单据
   */
  private void updateProjectTenderSupplier(DynamicObject bidChangeObj) {
    // 变更后项目邀请供应商暂存单据
    DynamicObject inviteSupplierObj = TemplateUtil.getComponentData(bidChangeObj.getString("id"), "src_invitesupplier_chg");
    if (null == inviteSupplierObj) {
      return;
    }
    // 变更后项目邀请供应商明细
    DynamicObjectCollection supplierRows = inviteSupplierObj.getDynamicObjectCollection("entrysupplier");
    if ((supplierRows == null) || (supplierRows.size() == 0)) {
      return;
    }
    DynamicObject projectObj = bidChangeObj.getDynamicObject("project");
    //点选供应商
    QFilter tenderQFilter = new QFilter("billid", "=", SrmCommonUtil.getPkValue(projectObj));
    // The project's existing bid-open supplier rows are found through billid equal to the project
    // id.
    DynamicObjectCollection tenderSupRows = QueryServiceHelper.query("src_bidopensupplier", "package.id,supplier.id", tenderQFilter.toArray());
    Set<String> proTenderSupSet = tenderSupRows.stream().map(e -> e.getString("package.id") + '|' + e.getString("supplier.id")).collect(Collectors.toSet());

    DynamicObjectCollection newSupplierRows = new DynamicObjectCollection();
    for (DynamicObject supplierRow : supplierRows) {
      String key = supplierRow.getString("package.id") + '|' + supplierRow.getString("supplier.id");
      // Keys already present are skipped, which also drops duplicate package and supplier pairs
      // within the change bill.
      if (proTenderSupSet.add(key)) {
        newSupplierRows.add(supplierRow);
      }
    }
    if (newSupplierRows.size() > 0) {
      List<DynamicObject> objList = new ArrayList(8);
      // The full project is reloaded because createTenderSupEntry needs more than the change
      // bill's project reference.
      projectObj = BusinessDataServiceHelper.loadSingle(bidChangeObj.getDynamicObject("project").getPkValue(), "src_project");
      DynamicObject srcType = projectObj.getDynamicObject("srctype");
      if (Objects.nonNull(srcType)) {
        // The flag is set on the loaded copy before it is passed on. This method saves only what
        // createTenderSupEntry puts into objList.
        srcType.set("isneedinvite", false);
      }
      SrcPurListUtil.createTenderSupEntry(projectObj, newSupplierRows, objList);
      if (objList.size() > 0) {
        SaveServiceHelper.save(objList.toArray(new DynamicObject[0]));
      }
    }

  }


  /**
   * 获取变更后的项目邀请供应商暂存单据
   *
   * @param bidChangeObj 变更单据
   * @return 变更后的项目邀请供应商暂存单据
   */
  private DynamicObject getInviteSupplierObj(DynamicObject bidChangeObj) {
    DynamicObject chgInviteSupObj = TemplateUtil.getComponentData(bidChangeObj.getString("id"), "src_invitesupplier_chg");
    if (null == chgInviteSupObj) {
      // When the change bill has no invite component yet, one is created under the src_bidchange
      // entity using the change bill's primary key.
      chgInviteSupObj = TemplateUtil.createCompData("src_bidchange", SrmCommonUtil.getPkValue(bidChangeObj), "src_invitesupplier_chg");
    }
    return chgInviteSupObj;
  }


  /**
   * 处理日志
   *
   * @param handleEvent 事件
   * @param message     说明
   */
  public void handleLog(HandleEvent handleEvent, String message) {
    DynamicObject bidChange = handleEvent.getObj();
    SrcBidChangeUtil.log(bidChange, message);
  }

  /**
   * 检查供应商是否变更，新增不算
   * @param proSupObj 原供应商数据
   * @param chgInviteSupRow 变更后的邀请行
   * @return true-变更，false-未变更
   */
  public boolean isChanged(DynamicObject proSupObj, DynamicObject chgInviteSupRow) {
    // Returns true when any of the five flags differs. A supplier missing from the project is not
    // checked here; the caller handles that case as an addition.
    return proSupObj.getBoolean("isinvite") != chgInviteSupRow.getBoolean("isinvite") ||
        proSupObj.getBoolean("ispuragent") != chgInviteSupRow.getBoolean("ispuragent") ||
        proSupObj.getBoolean("isfeeagent") != chgInviteSupRow.getBoolean("isfeeagent") ||
        proSupObj.getBoolean("ispuraptitude") != chgInviteSupRow.getBoolean("ispuraptitude") ||
        proSupObj.getBoolean("isexemptapt") != chgInviteSupRow.getBoolean("isexemptapt");
  }

}

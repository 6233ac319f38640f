/*
 * Mutable holder for the inputs and results of the comparison-analysis setup. A caller sets a bill
 * id, a query filter or ready-made rows, and SrcAnalyFacade.initAnalyContext then fills the rows
 * and the id sets drawn from them. Every property is a plain getter and setter with no checks and
 * no copying, so the rows and sets are shared by reference with whoever set them.
 */
package kd.scm.src.common.calc.analy;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;

public class SrcAnalyContext {
	
	/**
	 * 上下文参数定义：
	 * 视图
	 */
	private IFormView view;
	
	/**
	 * 当前标源、供应商所在单据类型
	 */
	private String entityName;
	
	/**
	 * 当前标源、供应商所在单据ID
	 */
	private long billId;
	
	/**
	 * Single ids for the current item, kept apart from billId, which SrcAnalyFacade reads as the
	 * project id.
	 */
	private long projectId;
	private long purlistId;
	private long materialId;
	
	
	/**
	 * Analysis-tool rows. When left null, initAnalyContext queries them, and the filter query path
	 * sets null back when nothing matches.
	 */
	private DynamicObjectCollection rows;
	
	/**
	 * Caller-supplied filter. It is used for the row query only when billId is zero or below; a
	 * positive billId takes precedence.
	 */
	private QFilter qfilter;
	
	/**
	 * Distinct values gathered from the rows. After init each set holds at least one entry,
	 * because an empty result leaves a single 0 in each id set.
	 */
	private Set<Long> projectSet;
	private Set<Long> packageSet;
	private Set<Long> categorySet;
	private Set<Long> purlistSet;
	private Set<Long> materialSet;
	/**
	 * After init this is the same set instance as materialSet, and it is filled from the
	 * bid-material column.
	 */
	private Set<Long> bidmaterialSet;
	private Set<Long> supplierSet;
	private Set<String> compkeySet;
	
	public IFormView getView() {
		return view;
	}

	public void setView(IFormView view) {
		this.view = view;
	}

	public String getEntityName() {
		return entityName;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	public long getBillId() {
		return billId;
	}

	public void setBillId(long billId) {
		this.billId = billId;
	}

	
	public Set<Long> getProjectSet() {
		return projectSet;
	}

	public void setProjectSet(Set<Long> projectSet) {
		this.projectSet = projectSet;
	}
	
	public Set<Long> getPackageSet() {
		return packageSet;
	}

	public void setPackageSet(Set<Long> packageSet) {
		this.packageSet = packageSet;
	}

	public Set<Long> getCategorySet() {
		return categorySet;
	}

	public void setCategorySet(Set<Long> categorySet) {
		this.categorySet = categorySet;
	}

	public Set<Long> getPurlistSet() {
		return purlistSet;
	}

	public void setPurlistSet(Set<Long> purlistSet) {
		this.purlistSet = purlistSet;
	}

	public Set<Long> getMaterialSet() {
		return materialSet;
	}

	public void setMaterialSet(Set<Long> materialSet) {
		this.materialSet = materialSet;
	}

	public Set<Long> getBidmaterialSet() {
		return bidmaterialSet;
	}

	public void setBidmaterialSet(Set<Long> bidmaterialSet) {
		this.bidmaterialSet = bidmaterialSet;
	}

	public Set<Long> getSupplierSet() {
		return supplierSet;
	}

	public void setSupplierSet(Set<Long> supplierSet) {
		this.supplierSet = supplierSet;
	}

	public Set<String> getCompkeySet() {
		return compkeySet;
	}

	public void setCompkeySet(Set<String> compkeySet) {
		this.compkeySet = compkeySet;
	}
	
	public DynamicObjectCollection getRows() {
		return rows;
	}

	public void setRows(DynamicObjectCollection rows) {
		this.rows = rows;
	}

	public QFilter getQfilter() {
		return qfilter;
	}

	public void setQfilter(QFilter qfilter) {
		this.qfilter = qfilter;
	}

	public long getProjectId() {
		return projectId;
	}

	public void setProjectId(long projectId) {
		this.projectId = projectId;
	}

	public long getPurlistId() {
		return purlistId;
	}

	public void setPurlistId(long purlistId) {
		this.purlistId = purlistId;
	}

	public long getMaterialId() {
		return materialId;
	}

	public void setMaterialId(long materialId) {
		this.materialId = materialId;
	}

}

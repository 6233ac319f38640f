/*
 * When the project, package or isprice field changes on a form flagged isclarify, the
 * "entryentity" grid is reloaded from the "src_purlistf7" list and then each "_new" column is
 * filled from its matching base column. propertyChanged picks the fields that trigger a reload.
 * createPurlistEntryData builds the filter and loads the rows, then calls initEntryNewValue, which
 * runs setEntryNewValue once per row inside one beginInit/endInit pair and redraws the grid.
 * getPriceFields names the four price columns, which are copied only when isprice is ticked.
 */
package kd.scm.src.common.question.clarify;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.pds.common.enums.ProjectStatusEnums;
import kd.scm.pds.common.question.IPdsQuestionHandler;
import kd.scm.pds.common.question.PdsQuestionContext;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.PdsOrderByUtils;
import kd.scm.pds.common.util.TemplateUtil;

/**
 * @desc 表单属性值改变事件
 */
public class SrcQuestionPriceClarifyProChg implements IPdsQuestionHandler {
    private static final long serialVersionUID = 1L;

    @Override
    public void process(PdsQuestionContext context) {
        // 表单属性值改变
        propertyChanged(context);
    }

    /**
     * 表单属性值改变
     **/
    protected void propertyChanged(PdsQuestionContext context) {

        String key = context.getProChgArgs().getProperty().getName();

        // The three cases fall through to one reload, so a change to any of them gives the same
        // result; every other property is ignored.
        switch (key) {
            case "project":
                // 项目
            case "package":
                // 标段
            case "isprice":
                // 是否报价
                this.createPurlistEntryData(context);
                break;
            default:
                break;
        }
    }

    /**
     * 根据项目ID和标段ID 过滤招标清单数据
     **/
    public void createPurlistEntryData(PdsQuestionContext context) {
        // 是否澄清
        if (!context.getView().getModel().getDataEntity().getBoolean("isclarify"))
            return;
        // 项目
        long projectId = context.getView().getModel().getDataEntity().getLong("project.id");
        // The filter always starts from the project; with no project selected the id read is 0.
        QFilter qfilter = new QFilter("project", "=", projectId);
        // 标段
        long packageId = context.getView().getModel().getDataEntity().getLong("package.id");
        // A package id of 0 or less means none is chosen, so the rows stay filtered by project
        // alone.
        if (packageId > 0)
            qfilter.and("package", "=", packageId);
        // 寻源状态
        Set<String> entryStatus = PdsCommonUtils.buildSet(ProjectStatusEnums.OPENED.getValue());
        // Only rows whose entrystatus is in the single-value set built from
        // ProjectStatusEnums.OPENED are loaded.
        qfilter.and("entrystatus", "in", entryStatus);

        // 寻源清单f7组件
        String orderBy = PdsOrderByUtils.getOrderByString("orderby001");
        Set<String> excFields = PdsCommonUtils.buildSet("isnew");// 默认排除字段
        TemplateUtil.loadCompEntryData(context.getView(), "src_purlistf7", qfilter, excFields, "entryentity", orderBy, false);

        // Copying runs after the load, so it reads the rows just written into the grid.
        this.initEntryNewValue(context);
    }

    /**
     * 初始化分录新值
     **/
    public void initEntryNewValue(PdsQuestionContext context) {
        // 明细区
        int count = context.getView().getModel().getEntryRowCount("entryentity");
        // An empty grid is still redrawn, but there is no row to take the property list from.
        if (count == 0) {
            context.getView().updateView("entryentity");
            return;
        }
        // The property list is read from the first row and used for every row, since all rows of
        // "entryentity" share one structure.
        DynamicObject newObj = context.getView().getModel().getEntryRowEntity("entryentity", 0);
        List<String> properties = DynamicObjectUtil.getDynamicAllProperties(newObj);
        // 开始批量更新
        context.getView().getModel().beginInit();
        for (int index = 0; index < count; index++) {
            this.setEntryNewValue(context, properties, index);
        }
        context.getView().getModel().endInit();
        // 更新数据到界面
        context.getView().updateView("entryentity");
    }

    /**
     * 设置新值
     **/
    public void setEntryNewValue(PdsQuestionContext context, List<String> properties, int index) {
        // 是否参考投标报价
        boolean isCopyPrice = context.getView().getModel().getDataEntity().getBoolean("isprice");
        // 复制的字段
        String newField = "";
        // 价格字段集合
        Set<String> priceFields = this.getPriceFields();
        for (String fieldName : properties) {
            if (fieldName.contains("_new")) {
                // Non-price "_new" fields are always copied; the four price fields are copied only
                // when isprice is true.
                if (isCopyPrice || (!priceFields.contains(fieldName))) {
                    // The source is the name cut at its last underscore, so "taxprice_new" reads
                    // "taxprice" and "a_new_b" reads "a_new". If that underscore is at index 0,
                    // the whole name is kept.
                    newField = fieldName.substring(0, fieldName.lastIndexOf('_') <= 0 ? fieldName.length() :
                            fieldName.lastIndexOf('_'));
                    // The value is read from and written to the same row index.
                    context.getView().getModel().setValue(fieldName, context.getView().getModel().getValue(newField, index), index);
                }
            }
        }
    }

    /**
     * 获取价格字段
     **/
    public Set<String> getPriceFields() {
        // These are the names the isprice check in setEntryNewValue tests against.
        Set<String> fieldSet = new HashSet<String>(4);
        fieldSet.add("price_new");
        fieldSet.add("taxprice_new");
        fieldSet.add("amount_new");
        fieldSet.add("taxamount_new");
        return fieldSet;
    }
}

/*
 * Loads the bidding hall's purchase-list entry rows for the current project and registration
 * round. process builds a query filter and, depending on the context's vie_purlist mode, narrows
 * it to entry ids read from src_vie_detailf7 by getEntryIds. It then passes the filter and the
 * field names from setExcFields to PdsVieHelper.loadVieEntryData, which fills the "entryentity"
 * grid from src_purlistf7.
 */
package kd.scm.src.common.vie;

import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.util.PdsPurlistUtils;
import kd.scm.pds.common.vie.PdsVieContext;
import kd.scm.pds.common.vie.PdsVieHelper;

public class SrcVieInitPurlist implements ISrcVieInitStatic {

    @Override
    public void process(PdsVieContext context) {
        QFilter qfilter = new QFilter("project", "=", context.getProjectId());
        // Only rows with a positive supplier id are loaded, and billtype "2" restricts them
        // further to that one bill type.
        qfilter.and("supplier", ">", 0L);
        qfilter.and("turns", "=", context.getTurns());
        qfilter.and("billtype", "=", "2");

        // Purchase-list ids that PdsPurlistUtils returns for the project are excluded. The not-in
        // clause is added only when that set is non-empty.
        Set<Long> purListEndIds = PdsPurlistUtils.getPurilstEndIds(context.getProjectId());
        if (purListEndIds.size() > 0) {
            qfilter.and("purlist", "not in", purListEndIds);
        }
        // When vie_purlist is "1" or "2", only entries recorded in src_vie_detailf7 are kept. Any
        // other value loads every row that matches the base filter.
        if("1".equals(context.getVie_purlist())
                || "2".equals(context.getVie_purlist())){
            qfilter.and("id", "in", getEntryIds(context));
        }


        PdsVieHelper.loadVieEntryData(context, context.getView(),
                "src_purlistf7",
                qfilter,
                setExcFields(), "entryentity");
    }


    private Set<Long>   getEntryIds(PdsVieContext context){
        QFilter qfilter = new QFilter("project", "=", context.getProjectId())
                .and("supplier", ">",  0L)
                .and("turns", "=",  context.getTurns());
        // Mode "1" also requires the current bidding turn, so detail rows from other turns are
        // ignored. Mode "2" takes rows from every turn of this round.
        if ("1".equals(context.getVie_purlist())){
            qfilter.and("vieturns", "=",  context.getVieturns());
        }
        DynamicObjectCollection rows = QueryServiceHelper.query("src_vie_detailf7", "srcentryid",qfilter.toArray());
        if (null == rows || rows.size() == 0){
            return null;
        }

        // Each detail row contributes its srcentryid, and repeated ids collapse into one set
        // element.
        return rows.stream().map(e-> e.getLong("srcentryid")).collect(Collectors.toSet());
    }

    /**
     * This method is protected so subclasses can change the set. Its names go to loadVieEntryData
     * as fields to leave out of the load.
     */
    protected Set<String> setExcFields() {
        Set<String> excFields = new HashSet<>(16);
        // 最优中标都不是汇总字段，需要排除掉
        excFields.add("rank");
        excFields.add("optimalprice");
        excFields.add("optimaltaxprice");
        excFields.add("optimalamount");
        excFields.add("optimaltaxamount");
        excFields.add("optimalsupplier");
        // 上次核价记录
        excFields.add("lastvieratio");
        excFields.add("lastviediffer");
        excFields.add("lastprice");
        excFields.add("lasttaxprice");
        excFields.add("lasttaxitem");
        excFields.add("lastcurrency");
        excFields.add("lastispresent");
        excFields.add("lastisdiscarded");
        // 本位币字段
        excFields.add("locprice");
        excFields.add("loctaxprice");
        excFields.add("locamount");
        excFields.add("loctaxamount");

        excFields.add("note");// 备注
        excFields.add("quotedate");// 询价日期
        excFields.add("packagename");// 包件名称
        return excFields;
    }
}

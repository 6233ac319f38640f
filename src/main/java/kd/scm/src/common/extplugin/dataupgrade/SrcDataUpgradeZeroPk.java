/*
 * Backfills zero entry ids in extension object and extension node tables. It takes each distinct
 * entity name from SrcProjectUtil, skipping those that SrcBidCompTplUtil lists for special
 * handling, and queries bills that have an entry with id 0. It then runs one batch update on table
 * T_<name> through the "pur" route, which copies the bill id into fentryid. Per-entity counts are
 * gathered into one message that is shown after the loop.
 */
package kd.scm.src.common.extplugin.dataupgrade;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.form.MessageTypes;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.src.common.util.SrcBidCompTplUtil;
import kd.scm.src.common.util.SrcProjectUtil;

/**
 * 修复扩展对象和扩展节点中分录ID为0的数据，按单据ID回填分录ID。
 */
public class SrcDataUpgradeZeroPk implements IExtPluginHandler {

    private static final long serialVersionUID = 1L;

    @Override
    public void process(ExtPluginContext context) {
        updatePkZeroData(context);
    }

    private void updatePkZeroData(ExtPluginContext context) {
        List<String> extObjList = SrcProjectUtil.getAllExtObjs() ;
        List<String> extNodeList = SrcProjectUtil.getAllExtNode() ;
        extObjList.addAll(extNodeList) ;

        StringBuilder msg = new StringBuilder();
        // Used as a seen set, so a name returned by both lists is processed only once.
        Map<String, String> haveUpdatededMap = new HashMap<>(8) ;
        for(String extObj: extObjList) {
            if(null != haveUpdatededMap.get(extObj)) {
                continue;
            }
            haveUpdatededMap.putIfAbsent(extObj, extObj) ;

            Map<String, String> scpecialHandleExtObjMap = SrcBidCompTplUtil.getSpecialHandleExtObjs();
            //需特殊处理的对象跳过
            if(null != scpecialHandleExtObjMap.get(extObj)) {
                continue;
            }

            QFilter filter = new QFilter("entryentity.id", "=", 0L) ;
            DynamicObjectCollection cols = QueryServiceHelper.query(extObj, "id,entryentity.id entryid", filter.toArray());
            if(cols.size() == 0) {
                continue;
            }

            // A bill with several zero-id entries comes back as several rows, so ids are
            // deduplicated; rows (5,0),(5,0),(7,0) give two parameter pairs, [5,5] and [7,7].
            Set<Long> updatedIdSet = new HashSet<>(cols.size());

            List<Object[]> parms = new ArrayList<>(cols.size()) ;
            for(DynamicObject col : cols) {
                Long id = col.getLong("id");
                if(updatedIdSet.add(id)) {
                    Object[] param = new Object[2] ;
                    param[0] = id ;
                    param[1] = id ;
                    parms.add(param) ;
                }
            }

            DBRoute dbRoute = new DBRoute("pur");
            StringBuilder updateSql = new StringBuilder();
            // The first placeholder is the new entry id and the second the bill id; the fentryid =
            // 0 guard leaves already repaired rows alone on a rerun.
            updateSql.append("update T_").append(extObj).append(" set fentryid = ? where fid = ? and fentryid = 0");
            excuteSql(dbRoute, updateSql.toString(), parms);
            if(msg.length() > 0) {
                msg.append("\r\n");
            }
            // The reported count is the number of distinct bills, not the number of rows the
            // update changed.
            msg.append(extObj).append(":").append(parms.size()).append(".");
        }

        if(msg.length() > 0) {
            context.getView().showMessage(ResManager.loadKDString("执行成功，详情如下。", "SrcDataUpgradeZeroPk_0", "scm-src-common"), msg.toString(), MessageTypes.Default);
        }else{
            context.getView().showMessage(ResManager.loadKDString("执行成功，没有需要更新的数据。", "SrcDataUpgradeZeroPk_1", "scm-src-common"));
        }
    }

    private void excuteSql(DBRoute dbRoute, String sql, List<Object[]> parms){
        DB.executeBatch(dbRoute, sql, parms);
    }

}

/*
 * Queries the project's score analysis records flagged isoverthreshold. Records whose index base
 * type is "4" or "7", or whose bid status is "E", are excluded. The supplier ids found are stored
 * in the context's threshold map, under a key that depends on the sum type: "2" and "3" use
 * "project|package", and any other value uses the project alone. computeIfAbsent keeps any set
 * already stored under a key, so earlier entries are neither merged nor replaced.
 */
package kd.scm.src.common.calc.rank;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.src.common.calc.SrcCalcContext;

/*
 * 存储低于单价门槛值的供应商
 *项目（包） 关联信息进行存储
 */
public class SrcRankLowThresholdSup implements ISrcRankProcess{
	
	@Override
	public void process(SrcCalcContext context) {
		QFilter qFilter=new QFilter("project","=",context.getBillId());
		qFilter.and("isoverthreshold","=",true);//低于单价门槛
		qFilter.and("billid.indextype.basetype","!=","4");//不为其他因素指标
		qFilter.and("billid.indextype.basetype","!=","7");//不为硬性指标
		qFilter.and("billid.bizstatus","!=","E");//不为废标的
		//查询低于单价门槛的供应商
		String selectFields = "project,package,billid.supplier,billid.suppliertype";
		DynamicObjectCollection scoreanalyseCollection = QueryServiceHelper.query("src_scoreanalyse", selectFields, new QFilter[] {qFilter});
		//存储低于单价门槛的供应商
		if(context.getIsOverThresholdMap()==null){
			// The map is created only when missing, so entries from an earlier call stay.
			context.setIsOverThresholdMap(new HashMap<>(16));
		}
		// The sum type must not be null, since a switch on a null string throws.
		switch (context.getSumType()) {
		case "2":
		case "3":{
				//将项目加包作为key存储低于单价门槛值的供应商
				Map<String, List<DynamicObject>> sumtypePackageMap = scoreanalyseCollection.stream().collect(Collectors.groupingBy(e -> e.getString("project")+"|"+e.getString("package")));
				for (Map.Entry<String, List<DynamicObject>> sumtypePackage : sumtypePackageMap.entrySet()) {
					String entrykey = sumtypePackage.getKey();
					List<DynamicObject> entryValue = sumtypePackage.getValue();
					// Collecting into a set removes suppliers that appear under several indexes of
					// the same package.
					Set<Long> supIdSet = entryValue.stream().map(e->e.getLong("billid.supplier")).collect(Collectors.toSet());
					context.getIsOverThresholdMap().computeIfAbsent(entrykey, v->new HashSet<>(supIdSet));
				}
			break;
		}
		case "1":
		default:{
			//单独存储每个项目的供应商
			Map<String, List<DynamicObject>> sumtypeSupplierMap = scoreanalyseCollection.stream().collect(Collectors.groupingBy(e -> e.getString("project")));
			for (Map.Entry<String, List<DynamicObject>> sumtypeSupplier : sumtypeSupplierMap.entrySet()) {
				String entrykey = sumtypeSupplier.getKey();
				List<DynamicObject> entryValue = sumtypeSupplier.getValue();
				Set<Long> collect = entryValue.stream().map(e->e.getLong("billid.supplier")).collect(Collectors.toSet());
				// Here all packages of the project share one supplier set under the project key.
				context.getIsOverThresholdMap().computeIfAbsent(entrykey, v->new HashSet<>(collect));
			}
			break;
		}
		}
	}

}

/*
 * Sets a fixed numeric value of 5 and a matching localized note on the context on every call,
 * regardless of supplier or index.
 */
package kd.scm.src.common.score.autoscore;

import java.math.BigDecimal;

import kd.bos.dataentity.resource.ResManager;
import kd.scm.src.common.score.SrcScoreContext;

/*
 * 自动获取合作年份
 */
public class SrcAutoGetSupplyYears implements ISrcAutoGetValue {

	@Override
	public void process(SrcScoreContext context) {
		context.setNumValue(new BigDecimal("5"));
		context.setNote(ResManager.loadKDString("合作年限5年", "SrcAutoGetSupplyYears_0", "scm-src-common", new Object[0]));
	}

}

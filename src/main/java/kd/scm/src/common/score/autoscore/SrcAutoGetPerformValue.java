/*
 * Sets a fixed text value "C" and a matching localized note on the context, whatever supplier or
 * index is being scored.
 */
package kd.scm.src.common.score.autoscore;

import kd.bos.dataentity.resource.ResManager;
import kd.scm.src.common.score.SrcScoreContext;

/*
 * 自动获取绩效信息
 * 
 */
public class SrcAutoGetPerformValue implements ISrcAutoGetValue {

	@Override
	public void process(SrcScoreContext context) {
		context.setTxtValue("C");
		context.setNote(ResManager.loadKDString("绩效为C","SrcAutoGetPerformValue_0","scm-src-common", 
				new Object[0]));
	}

}

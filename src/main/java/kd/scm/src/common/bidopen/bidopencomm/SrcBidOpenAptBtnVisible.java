/*
 * Sets which qualification-related toolbar items are visible on a bid-open view. Push and repush
 * are always shown opposite to each other, based on whether any unpushed config or supplier
 * exists. On the two aptitude-audit pages, the helper and analysis items appear only after the
 * page's open flag is set; before that, both push items are hidden as well. Only the first audit
 * page shows its open button, and only while some package is still unopened. Later calls override
 * earlier ones, so their order decides the final state.
 */
package kd.scm.src.common.bidopen.bidopencomm;

import java.util.Objects;

import kd.bos.form.IFormView;
import kd.scm.src.common.bidopen.ISrcBidOpenHandler;
import kd.scm.src.common.bidopen.SrcBidOpenContext;
import kd.scm.src.common.util.SrcAptitudeUtils;

/**
 * @Description 源项目开标 资质开标按钮可见
 */
public class SrcBidOpenAptBtnVisible implements ISrcBidOpenHandler {
	private static final long serialVersionUID = 1L;

	@Override
	public void process(SrcBidOpenContext context) {
		// 设置资质开标按钮可见
		setAptOpenButtonVisible(context);
	}

	/**
	 * 根据配置设置开资审标按钮是否可见
	 */
	protected void setAptOpenButtonVisible(SrcBidOpenContext context) {
		final IFormView view = context.getView();
		// If either an unpushed config or an unpushed supplier exists, push is shown and repush
		// hidden; otherwise the reverse.
		final boolean isPushaptitude = SrcAptitudeUtils.isExistsUnPushConfig(view) || SrcAptitudeUtils.isExistsUnPushSupplier(view);
		view.setVisible(isPushaptitude, new String[] { "pushaptitude" });
		view.setVisible(!isPushaptitude, new String[] { "repushaptitude" });
		if (Objects.equals(view.getEntityId(), "src_aptitudeaudit")) {
			// 开标之后是否展示运行插件按钮，如果存在一个包未开标，则展示按钮
			view.setVisible(Boolean.FALSE, new String[] { "bar_aptopen", "aptitudehelper", "aptitudeanalyse" });
			if (SrcAptitudeUtils.isOpenApt(view, "isaptopen")) {
				view.setVisible(Boolean.TRUE, new String[] { "aptitudehelper", "aptitudeanalyse" });
			} else {
				// Before qualification opening, both push items are hidden, overriding the earlier
				// push/repush choice.
				view.setVisible(Boolean.FALSE, new String[] { "pushaptitude", "repushaptitude" });
			}
			if (SrcAptitudeUtils.isExistsUnOpenApt(view, "isaptopen")) {
				view.setVisible(Boolean.TRUE, new String[] { "bar_aptopen" });
			}
		} else if (Objects.equals(view.getEntityId(), "src_aptitudeaudit2")) {
			view.setVisible(Boolean.FALSE, new String[] { "aptitudehelper", "aptitudeanalyse" });
			// The second audit page checks "istecopen" instead of "isaptopen" and never shows the
			// open button.
			if (SrcAptitudeUtils.isOpenApt(view, "istecopen")) {
				view.setVisible(Boolean.TRUE, new String[] { "aptitudehelper", "aptitudeanalyse" });
			} else {
				view.setVisible(Boolean.FALSE, new String[] { "pushaptitude", "repushaptitude" });
			}
		}
	}
}

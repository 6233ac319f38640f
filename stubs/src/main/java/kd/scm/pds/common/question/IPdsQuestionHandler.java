// Replacement for a sibling module: one step of a question-bill chain, run on a shared context.
package kd.scm.pds.common.question;

import kd.scm.pds.common.extplugin.IExtendPlugin;

public interface IPdsQuestionHandler extends IExtendPlugin {

    void process(PdsQuestionContext context);
}

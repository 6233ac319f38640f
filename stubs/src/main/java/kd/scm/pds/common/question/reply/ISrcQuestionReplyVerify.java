// Replacement for a sibling module: the check run before question bills are replied to.
package kd.scm.pds.common.question.reply;

import kd.scm.pds.common.question.IPdsQuestionHandler;

public interface ISrcQuestionReplyVerify extends IPdsQuestionHandler {
}

// Replacement for a sibling module: one step of taking a reply to question bills back.
package kd.scm.pds.common.question.reply;

import kd.scm.pds.common.question.IPdsQuestionHandler;

public interface ISrcQuestionUnReplyHandler extends IPdsQuestionHandler {
}

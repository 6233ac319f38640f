// Replacement for a sibling module: the step that shows or hides the buttons of a question bill.
package kd.scm.pds.common.question;

public interface ISrcQuestionButtonVisible extends IPdsQuestionHandler {
}

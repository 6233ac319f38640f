/*
 * Builds a PdsVieContext either from a form view or from a long vieBill value, and implementations
 * must be Serializable.
 */
package kd.scm.src.common.vie;

import java.io.Serializable;

import kd.bos.form.IFormView;
import kd.scm.pds.common.vie.PdsVieContext;

public interface ISrcVieInitContext extends Serializable {

	PdsVieContext createVieContext(IFormView view);
	
	PdsVieContext createVieContext(long vieBill);

}

/*
 * Extends the shared validator data with a string-to-string map of must-input properties and the
 * form view a validator may use. Both are plain fields, stored and returned as given without
 * copying or checks.
 */
package kd.scm.src.common.validator;

import java.util.Map;

import kd.bos.form.IFormView;
import kd.scm.pds.common.validator.SrcValidatorData;

public class SrcMustInputValidatorData extends SrcValidatorData {
	private static final long serialVersionUID = 1L;
	
	Map<String, String> mustInputProMap;
	
	IFormView view;

	public Map<String, String> getMustInputProMap() {
		return mustInputProMap;
	}

	public void setMustInputProMap(Map<String, String> mustInputProMap) {
		this.mustInputProMap = mustInputProMap;
	}

	public IFormView getView() {
		return view;
	}

	public void setView(IFormView view) {
		this.view = view;
	}

}

/*
 * Runs the contract-push validator against the filter context's project and turns the outcome into
 * a string filter on "pushstatus". The filter value is "0" when validation succeeds and "1"
 * otherwise, and it is returned through getQFilterMap with no second argument.
 */
package kd.scm.src.common.validator;

import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.scm.pds.common.archive.schemefilter.IFileSchemeFilter;
import kd.scm.pds.common.extfilter.ExtFilterContext;
import kd.scm.pds.common.extfilter.ExtFilterUtils;
import kd.scm.pds.common.validator.ISrcValidator;
import kd.scm.pds.common.validator.SrcValidatorData;
import kd.scm.src.common.contract.SrcContractHasPushValidator;

public class ExtFilterByContractPush implements IFileSchemeFilter {
	
	
	private static final long serialVersionUID = 1L;

	@Override
	public Map<String, Object> getQFilter(ExtFilterContext ExtContext) {
		
		
        //推送校验
        SrcValidatorData context = new SrcValidatorData();
        context.setBillObj(ExtContext.getProjectObj());
        ISrcValidator validator = new SrcContractHasPushValidator();
        validator.validate(context);
        
        //定义一个推送校验结果,校验通过时为0
        String pushStatus = "1";
        // Any failed validation, whatever its message, maps to the same value "1".
        if (context.isSucced()) {
        	pushStatus = "0";
        	
		} 
        QFilter qfilter = ExtFilterUtils.getStringFilter("pushstatus", pushStatus);

		return getQFilterMap(qfilter, null);
	}
}

package kd.scm.src.common.negopen;

import kd.scm.pds.common.validator.ISrcValidator;

/**
 * 开标校验
 * 
 */
public interface ISrcNegOpenValidator extends ISrcValidator {

}

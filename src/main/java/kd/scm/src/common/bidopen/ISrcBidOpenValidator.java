package kd.scm.src.common.bidopen;

import kd.scm.pds.common.validator.ISrcValidator;

/**
 * <p>
 * 开标校验接口。<br/>
 */
public interface ISrcBidOpenValidator extends ISrcValidator {

}

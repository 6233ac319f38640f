package kd.scm.src.common.comptpl;

import kd.scm.pds.common.comptpl.PdsCompTplServiceImpl;

/**
 *开标信息录入——服务类
 */
public class SrcBidOpenCompTplServiceImpl extends PdsCompTplServiceImpl {
	
}

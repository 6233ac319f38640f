// Replacement for a sibling module: the steps that check suppliers' bidding IP addresses before opening.
package kd.scm.pds.common.conform.supplierip;

import kd.scm.pds.common.extplugin.IExtPluginHandler;

public interface IPdsSupplierIPVerify extends IExtPluginHandler {
}

/*
 * Creates a validator from the class name stored in the "validatorplugin" field of a
 * "pds_compconfig" record. A missing record or blank name gives a null validator, and callers must
 * handle that. Reflection failures from instantiation are rethrown as KDBizException carrying the
 * stack trace text.
 */
package kd.scm.src.common.validator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.util.ExceptionUtil;
import kd.scm.pds.common.validator.ISrcValidator;

public class SrcMustInputValidatorFactory {
    /**
     * 获取校验器
     *
     * @param configId 组件配置Id
     */
    public static ISrcValidator getService(Object configId) {
        String plugin = getValidatePluginByCompConfig(configId);
        ISrcValidator validator = null;

        if (plugin != null && plugin.trim().length() > 0) {
            try {
                // The named class needs an accessible no-argument constructor. A class that does
                // not implement ISrcValidator raises a ClassCastException here, which is not
                // caught.
                validator = (ISrcValidator)Class.forName(plugin).newInstance();
            } catch (InstantiationException e) {
                throw new KDBizException(ExceptionUtil.getStackTrace(e));
            } catch (IllegalAccessException e) {
                throw new KDBizException(ExceptionUtil.getStackTrace(e));
            } catch (ClassNotFoundException e) {
                throw new KDBizException(ExceptionUtil.getStackTrace(e));
            }
        }
        return validator;
    }


    /**
     * 获取组件配置的校验插件名称
     *
     * @param configId - 组件配置ID
     */
    public static String getValidatePluginByCompConfig(Object configId) {
        String plugin = null;
        // configId's string form must parse as a long, or NumberFormatException is thrown. A null
        // configId fails on toString. Only the single field is loaded.
        DynamicObject compConfigObj = BusinessDataServiceHelper.loadSingle(Long.parseLong(configId.toString()), "pds_compconfig", "validatorplugin");
        if (null != compConfigObj) {
            plugin = compConfigObj.getString("validatorplugin");
        }
        return plugin;
    }

}

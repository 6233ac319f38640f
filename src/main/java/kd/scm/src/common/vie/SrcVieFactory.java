/*
 * Resolves the pluggable steps of the src vie process through ExtPluginFactory's singleton,
 * looking each up by a key that is usually the interface's simple name, with an implementation
 * class name or null as the second argument. List getters return whatever the factory gives for
 * the key, while single getters cast one result to the interface. Both createVieContext overloads
 * build the PdsVieContext from a form view with the plugin from getSrcVieInitContext.
 */
package kd.scm.src.common.vie;

import java.util.List;

import kd.bos.form.IFormView;
import kd.scm.pds.common.extplugin.ExtPluginFactory;
import kd.scm.pds.common.vie.PdsVieContext;

/**
 * 业务工厂
 *
 */
public class SrcVieFactory {

    /**
     * 创建流程统一上下文
     */
    public static PdsVieContext createVieContext(PdsVieContext context) {
        // When the current view is the src_vie_exception page, the context is built from its
        // parent view instead; context.getView() must not be null either way.
        IFormView view = null ;
        // 异常页面取父页面创建上下文
        if("src_vie_exception".equals(context.getView().getEntityId())){
            view = context.getView().getParentView();
        }else{
            view = context.getView();
        }
        return SrcVieFactory.getSrcVieInitContext().createVieContext(view);
    }

    /**
     * Takes the same path as the other overload but uses the given view as it is, with no
     * src_vie_exception check.
     */
    public static PdsVieContext createVieContext(IFormView view) {
        return SrcVieFactory.getSrcVieInitContext().createVieContext(view);
    }

    /**
     * 完结校验算法
     */
    public static List<ISrcFinishVerify> getSrcFinishVerify() {
        // The list getters key the lookup on the interface's simple name, and the second argument
        // names an implementation class in this package.
        return ExtPluginFactory.getInstance().getExtPluginInstancesSingle(ISrcFinishVerify.class.getSimpleName(),
                SrcFinishVerify.class.getName());
    }

    /**
     * 从数据库获取报价排名
     */
    public static ISrcQuoteRankFromDB getSrcQuoteRankFromDB() {
        // The result is cast, so an object of another type under this key would fail here with
        // ClassCastException.
        return (ISrcQuoteRankFromDB) ExtPluginFactory.getInstance().getExtPluginInstanceSingle(
                ISrcQuoteRankFromDB.class.getSimpleName(), SrcQuoteRankFromDB.class.getName());
    }

    public static ISrcQuoteRefreshFromDB getSrcQuoteRefreshFromDB() {
        return (ISrcQuoteRefreshFromDB) ExtPluginFactory.getInstance().getExtPluginInstanceSingle(
                ISrcQuoteRefreshFromDB.class.getSimpleName(), SrcQuoteRefreshFromDB.class.getName());
    }

    public static ISrcRedisUpdateFromDB getSrcRedisUpdateFromDB() {
        return (ISrcRedisUpdateFromDB) ExtPluginFactory.getInstance().getExtPluginInstanceSingle(
                ISrcRedisUpdateFromDB.class.getSimpleName(), SrcRedisUpdateFromDB.class.getName());
    }

    /**
     * 加时操作
     */
    public static List<ISrcVieAddtime> getSrcVieAddtimes() {
        // The implementation is named by a string literal rather than a Class reference, so the
        // compiler will not catch a rename or move of that class.
        return ExtPluginFactory.getInstance()
                .getExtPluginInstancesSingle(
                        ISrcVieAddtime.class.getSimpleName(), "kd.scm.src.common.vie.SrcVieAddtime");
    }

    /**
     * 延时操作
     */
    public static List<ISrcVieDelaytime> getSrcVieDelaytimes() {
        return ExtPluginFactory.getInstance()
                .getExtPluginInstancesSingle(
                        ISrcVieDelaytime.class.getSimpleName(), "kd.scm.src.common.vie.SrcVieDelaytime");
    }

    /**
     * 刷新时倒计时处理
     */
    public static List<ISrcVieCDByRefresh> getSrcVieCDByRefresh() {
        return ExtPluginFactory.getInstance().getExtPluginInstancesSingle(ISrcVieCDByRefresh.class.getSimpleName(),
                SrcVieCDByRefresh.class.getName());
    }

    /**
     * 倒计时超时处理算法
     */
    public static ISrcVieCDByTimeOut getSrcVieCDByTimeOut() {
        return (ISrcVieCDByTimeOut) ExtPluginFactory.getInstance()
                .getExtPluginInstanceSingle(ISrcVieCDByTimeOut.class.getSimpleName(),
                        SrcVieCDByTimeOut.class.getName());
    }

    /**
     * 倒计时超时处理算法（守护）
     */
    public static ISrcVieCDByTimeOut getSrcVieCDByTimeOutDaemon() {
        // Keyed on SrcVieCDByTimeOutDaemon's simple name rather than the interface name, so this
        // lookup stays separate from getSrcVieCDByTimeOut even though both return
        // ISrcVieCDByTimeOut.
        return (ISrcVieCDByTimeOut) ExtPluginFactory.getInstance()
                .getExtPluginInstanceSingle(SrcVieCDByTimeOutDaemon.class.getSimpleName(),
                        SrcVieCDByTimeOutDaemon.class.getName());
    }

    /**
     * 完结
     */
    public static List<ISrcVieFinish> getSrcVieFinishs() {
        return ExtPluginFactory.getInstance().getExtPluginInstancesSingle(ISrcVieFinish.class.getSimpleName(),
                "kd.scm.src.common.vie.SrcVieFinish");
    }

    /**
     * 初始化上下文
     */
    public static ISrcVieInitContext getSrcVieInitContext() {
        // The only getter that calls getExtPluginInstance rather than a Single variant, and both
        // createVieContext overloads depend on it.
        return (ISrcVieInitContext) ExtPluginFactory.getInstance()
                .getExtPluginInstance(
                        ISrcVieInitContext.class.getSimpleName(), SrcVieInitContext.class.getName());
    }

    /**
     * 流程初始化-动态属性
     */
    public static List<ISrcVieInitDynamic> getSrcVieInitDynamics() {
        // No implementation class name is given, unlike most getters, so the result rests on what
        // ExtPluginFactory returns for the key alone.
        return ExtPluginFactory.getInstance().getExtPluginInstancesSingle(ISrcVieInitDynamic.class.getSimpleName(),
               null);
    }

    /**
     * 流程初始化-静态属性
     */
    public static List<ISrcVieInitStatic> getSrcVieInitStatics() {
        // Also passes null as the implementation name, as getSrcVieInitDynamics does.
        return ExtPluginFactory.getInstance().getExtPluginInstancesSingle(ISrcVieInitStatic.class.getSimpleName(),
               null);
    }

    /**
     * 暂停
     */
    public static List<ISrcViePause> getSrcViePauses() {
        return ExtPluginFactory.getInstance()
                .getExtPluginInstancesSingle(
                        ISrcViePause.class.getSimpleName(), "kd.scm.src.common.vie.SrcViePause");
    }

    /**
     * 重启
     */
    public static List<ISrcVieRestart> getSrcVieRestarts() {
        return ExtPluginFactory.getInstance()
                .getExtPluginInstancesSingle(
                        ISrcVieRestart.class.getSimpleName(), "kd.scm.src.common.vie.SrcVieRestart");
    }

    /**
     * 终止
     */
    public static List<ISrcVieTerminate> getSrcVieTerminates() {
        return ExtPluginFactory.getInstance()
                .getExtPluginInstancesSingle(
                        ISrcVieTerminate.class.getSimpleName(), "kd.scm.src.common.vie.SrcVieTerminate");
    }
    /**
     * 流程校验权限
     */
    public static List<ISrcVieAuthorityVerify> getSrcVieAuthorityVerify() {
        // Also passes null as the implementation name, so only what the factory holds for this key
        // comes back.
        return ExtPluginFactory.getInstance().getExtPluginInstancesSingle(ISrcVieAuthorityVerify.class.getSimpleName(),
                null);
    }
}

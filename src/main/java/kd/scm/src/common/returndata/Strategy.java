package kd.scm.src.common.returndata;

/**
 * 策略方法，返回数据时（比如，驳回、作废等）进行的操作，如返回数据，清除上一次数据等
 */
public interface Strategy {
    /**
     * 返回数据
     * @param obj 传进来的参数对象
     */
    public void returnData(Object obj);
}

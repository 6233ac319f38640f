/*
 * Runs a change as validation followed by optional handling, and collects both outcomes in one
 * DataChangeResult.
 */
package kd.scm.src.common.change;

import kd.scm.pds.common.change.DataChangeResult;
import kd.scm.pds.common.change.DataHandleFactory;
import kd.scm.pds.common.change.DataValidateFactory;
import kd.scm.pds.common.change.HandleResult;
import kd.scm.pds.common.change.ValidateResult;

/**
 * 变更数据处理构造器
 *
 */
public class SrcDataChangeBuilder {

    private DataValidateFactory dataValidateFactory;

    private DataHandleFactory dataHandleFactory;

    public SrcDataChangeBuilder(DataValidateFactory validateFactory, DataHandleFactory handleFactory) {

        this.dataValidateFactory = validateFactory;
        this.dataHandleFactory = handleFactory;
    }

    /**
     * Leaves the handle factory null, so execute only validates.
     */
    public SrcDataChangeBuilder(DataValidateFactory validateFactory) {

        this.dataValidateFactory = validateFactory;
    }

    /**
     * 执行数据变更
     * @return DataChangeResult
     */
    public DataChangeResult execute(){

        DataChangeResult result = new DataChangeResult();

        // Without a validate factory nothing runs, and the result holds neither outcome.
        if(null != dataValidateFactory){

            ValidateResult validateResult = dataValidateFactory.doValidate();
            result.setValidateResult(validateResult);

            // Handling runs only after validation succeeds, so a failed validation comes back with
            // no handle result.
            if(validateResult.isSuccess() && null != dataHandleFactory){

                HandleResult handleResult = dataHandleFactory.doHandle();
                result.setHandleResult(handleResult);
            }
        }

        return result;
    }

}

/*
 * Keeps a purchase list row's confirmed quantity and order ratio in step. When the edited field,
 * taken from the context's operation key, is cfmqty, it recomputes orderratio as a percentage of
 * qty. When it is orderratio, it recomputes cfmqty instead, and any other key changes nothing. The
 * result is written back to the same row index and that cell is refreshed.
 */
package kd.scm.src.common.extplugin.purlist;

import java.math.BigDecimal;
import java.math.RoundingMode;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.pds.common.util.PdsCalculateUtils;

public class SrcPurlistEntryEditHandler implements IExtPluginHandler {

    private static final long serialVersionUID = 1L;

    @Override
    public void process(ExtPluginContext context) {
        calcCfmqtyOrderratio(context);
    }

    public void calcCfmqtyOrderratio(ExtPluginContext context) {
        IFormView view = context.getView();
        IDataModel model = view.getModel();
        DynamicObject row = context.getSourceRow();
        int rowIndex = context.getIndex();
        String fieldKey = context.getOperationKey();


        DynamicObject unitObj = row.getDynamicObject("unit");

        BigDecimal qty = row.getBigDecimal("qty");
        BigDecimal cfmqty = row.getBigDecimal("cfmqty");
        BigDecimal orderratio = row.getBigDecimal("orderratio");
        BigDecimal hundred = new BigDecimal("100");

        switch (fieldKey) {
        case "cfmqty":
            if (cfmqty.compareTo(BigDecimal.ZERO) > 0 && qty.compareTo(BigDecimal.ZERO) > 0) {
                // Percentage to two decimals: qty 200 and cfmqty 50 give 50*100/200 = 25.00; a
                // zero or negative value on either side gives 0.
                orderratio = cfmqty.multiply(hundred).divide(qty, 2, RoundingMode.HALF_DOWN);
            } else {
                orderratio = BigDecimal.ZERO;
            }
            // The value is set inside the model's init block and then pushed to the cell
            // explicitly with updateView.
            model.beginInit();
            model.setValue("orderratio", orderratio, rowIndex);
            model.endInit();
            view.updateView("orderratio", rowIndex);
            break;
        case "orderratio":
            if (orderratio.compareTo(BigDecimal.ZERO) > 0 && qty.compareTo(BigDecimal.ZERO) > 0) {
                // Dividing by 100 always terminates, so divide without a scale cannot throw; ratio
                // 25 on qty 200 gives 50, which is then scaled to the unit's precision.
                cfmqty = PdsCalculateUtils.setScaleByUnit(unitObj, orderratio.multiply(qty).divide(hundred));
            } else {
                cfmqty = BigDecimal.ZERO;
            }
            model.beginInit();
            model.setValue("cfmqty", cfmqty, rowIndex);
            model.endInit();
            view.updateView("cfmqty", rowIndex);
            break;
        default:
            break;
        }
    }
}

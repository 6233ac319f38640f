/*
 * Standard purchase-list push that follows the same order as the project flow. It builds the push
 * arguments, runs the conversion, updates the purchase list and then saves the generated targets.
 */
package kd.scm.src.common.srcbotp;

public class SrcPurlistBotpStand implements IPurlistBotp {

    @Override
    public void beforeBotpOperation(final SrcBotpContext context) {
        SrcBotpUtils.purlistPushArgs(context);
    }

    @Override
    public void doBotpOperation(final SrcBotpContext context) {
        SrcBotpUtils.doConvertService(context);
        SrcBotpUtils.updatePurlist(context);
    }

    @Override
    public void afterBotpOperation(SrcBotpContext context) {
        SrcBotpUtils.saveTargetObjs(context);
    }
  

}

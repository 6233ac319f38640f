/*
 * Standard project push flow built on SrcBotpUtils with one shared SrcBotpContext. It builds the
 * push arguments first, then runs the conversion and updates the project, and finally saves the
 * target objects.
 */
package kd.scm.src.common.srcbotp;

public class SrcProjectBotpStand implements IProjectBotp {

    private static final long serialVersionUID = 1L;

    @Override
    public void beforeBotpOperation(final SrcBotpContext context) {
        SrcBotpUtils.projectPushArgs(context);
    }

    @Override
    public void doBotpOperation(final SrcBotpContext context) {
        SrcBotpUtils.doConvertService(context);
        SrcBotpUtils.updateProject(context);
    }

    @Override
    public void afterBotpOperation(final SrcBotpContext context) {
        SrcBotpUtils.saveTargetObjs(context);
    }

}

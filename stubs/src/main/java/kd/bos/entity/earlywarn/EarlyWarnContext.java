// Stand-in for the host platform: the early-warning run that calls a warning's handlers.
package kd.bos.entity.earlywarn;

public class EarlyWarnContext {

    private EarlyWarn earlyWarn;

    public EarlyWarn getEarlyWarn() {
        return earlyWarn;
    }

    public void setEarlyWarn(EarlyWarn earlyWarn) {
        this.earlyWarn = earlyWarn;
    }
}

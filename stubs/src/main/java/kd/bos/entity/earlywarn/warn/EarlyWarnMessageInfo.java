// Stand-in for the host platform: the message an early-warning sends (its links).
package kd.bos.entity.earlywarn.warn;

public class EarlyWarnMessageInfo {

    private String contentUrl;

    private String mobContentUrl;

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public void setMobContentUrl(String mobContentUrl) {
        this.mobContentUrl = mobContentUrl;
    }
}

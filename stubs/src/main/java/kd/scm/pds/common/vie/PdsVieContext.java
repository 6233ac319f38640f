// Replacement for a sibling module: shared state of one bidding-hall (vie) action.
package kd.scm.pds.common.vie;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;

/**
 * Times: bidtimes in seconds, delayTimes in minutes, timeoutTimes the end of bidding in epoch
 * milliseconds; quoteDatas holds the latest quote per purchase list and supplier, quoteRank the
 * ranking by "purlistId|supplierId".
 */
public class PdsVieContext implements Serializable {

    private static final long serialVersionUID = 1L;

    private IFormView view;
    private DynamicObject vieBillObj;
    private long projectId;
    private long billId;
    private long supplierId;
    private long orgId;
    private long locCurrencyId;
    private String turns;
    private String vieturns;
    private String bidStatus;
    private String bidName;
    private String viePattern;
    private String vieTechScheme = "1";
    private String vie_purlist;
    private String bidCountType;
    private String handleType;
    private String opinion;
    private String reduceType;
    private BigDecimal reducePct;
    private String message;
    private boolean succed = true;
    private boolean verify = true;
    private boolean authority = true;
    private boolean addTime;
    private boolean bidCountByTurns;
    private int bidtimes;
    private long delayTimes;
    private long timeoutTimes;
    private int srcRefreshTimes = 5;
    private int tndRefreshTimes = 5;
    private int autoSaveTimes = 60;
    private List<String> extProperties;
    private Map<String, DynamicObject[]> finishData;
    private List<DynamicObject> quoteDatas;
    private Map<String, Map<String, Object>> quoteRank;

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
    }

    public DynamicObject getVieBillObj() {
        return vieBillObj;
    }

    public void setVieBillObj(DynamicObject vieBillObj) {
        this.vieBillObj = vieBillObj;
    }

    public long getProjectId() {
        return projectId;
    }

    public void setProjectId(long projectId) {
        this.projectId = projectId;
    }

    public long getBillId() {
        return billId;
    }

    public void setBillId(long billId) {
        this.billId = billId;
    }

    public long getSupplierId() {
        return supplierId;
    }

    public void setSupplierId(long supplierId) {
        this.supplierId = supplierId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public long getLocCurrencyId() {
        return locCurrencyId;
    }

    public void setLocCurrencyId(long locCurrencyId) {
        this.locCurrencyId = locCurrencyId;
    }

    public String getTurns() {
        return turns;
    }

    public void setTurns(String turns) {
        this.turns = turns;
    }

    public String getVieturns() {
        return vieturns;
    }

    public void setVieturns(String vieturns) {
        this.vieturns = vieturns;
    }

    public String getBidStatus() {
        return bidStatus;
    }

    public void setBidStatus(String bidStatus) {
        this.bidStatus = bidStatus;
    }

    public String getBidName() {
        return bidName;
    }

    public void setBidName(String bidName) {
        this.bidName = bidName;
    }

    public String getViePattern() {
        return viePattern;
    }

    public void setViePattern(String viePattern) {
        this.viePattern = viePattern;
    }

    public String getVieTechScheme() {
        return vieTechScheme;
    }

    public void setVieTechScheme(String vieTechScheme) {
        this.vieTechScheme = vieTechScheme;
    }

    public String getVie_purlist() {
        return vie_purlist;
    }

    public void setVie_purlist(String vie_purlist) {
        this.vie_purlist = vie_purlist;
    }

    public void setBidCountType(String bidCountType) {
        this.bidCountType = bidCountType;
    }

    public String getHandleType() {
        return handleType;
    }

    public void setHandleType(String handleType) {
        this.handleType = handleType;
    }

    public String getOpinion() {
        return opinion;
    }

    public void setOpinion(String opinion) {
        this.opinion = opinion;
    }

    public void setReduceType(String reduceType) {
        this.reduceType = reduceType;
    }

    public void setReducePct(BigDecimal reducePct) {
        this.reducePct = reducePct;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isSucced() {
        return succed;
    }

    public void setSucced(boolean succed) {
        this.succed = succed;
    }

    public boolean isVerify() {
        return verify;
    }

    public void setVerify(boolean verify) {
        this.verify = verify;
    }

    public boolean isAuthority() {
        return authority;
    }

    public void setAuthority(boolean authority) {
        this.authority = authority;
    }

    public boolean isAddTime() {
        return addTime;
    }

    public void setAddTime(boolean addTime) {
        this.addTime = addTime;
    }

    public boolean isBidCountByTurns() {
        return bidCountByTurns;
    }

    public void setBidCountByTurns(boolean bidCountByTurns) {
        this.bidCountByTurns = bidCountByTurns;
    }

    public void setBidtimes(int bidtimes) {
        this.bidtimes = bidtimes;
    }

    public long getDelayTimes() {
        return delayTimes;
    }

    public void setDelayTimes(long delayTimes) {
        this.delayTimes = delayTimes;
    }

    public long getTimeoutTimes() {
        return timeoutTimes;
    }

    public void setTimeoutTimes(long timeoutTimes) {
        this.timeoutTimes = timeoutTimes;
    }

    public int getSrcRefreshTimes() {
        return srcRefreshTimes;
    }

    public void setSrcRefreshTimes(int srcRefreshTimes) {
        this.srcRefreshTimes = srcRefreshTimes;
    }

    public void setTndRefreshTimes(int tndRefreshTimes) {
        this.tndRefreshTimes = tndRefreshTimes;
    }

    public void setAutoSaveTimes(int autoSaveTimes) {
        this.autoSaveTimes = autoSaveTimes;
    }

    public List<String> getExtProperties() {
        return extProperties;
    }

    public void setExtProperties(List<String> extProperties) {
        this.extProperties = extProperties;
    }

    public Map<String, DynamicObject[]> getFinishData() {
        return finishData;
    }

    public void setFinishData(Map<String, DynamicObject[]> finishData) {
        this.finishData = finishData;
    }

    public List<DynamicObject> getQuoteDatas() {
        return quoteDatas;
    }

    public void setQuoteDatas(List<DynamicObject> quoteDatas) {
        this.quoteDatas = quoteDatas;
    }

    public Map<String, Map<String, Object>> getQuoteRank() {
        return quoteRank;
    }

    public void setQuoteRank(Map<String, Map<String, Object>> quoteRank) {
        this.quoteRank = quoteRank;
    }
}

/*
 * Marks bid documents as opened while a bid is being opened. openBidDoc turns the context's open
 * type into a list of document type values. It joins a packfiletype "in" condition to a copy of
 * the matching base filter and stores the result on the context. setBidDocStatus then loads the
 * matching src_biddoctplf7 rows, sets their entrystatus to the OPENED value, saves them and puts
 * the save result on the context. An unknown open type returns before any filter is stored, and a
 * filter that matches no rows leaves the result map untouched.
 */
package kd.scm.src.common.bidopen.handle;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.enums.BidDocTypeEnums;
import kd.scm.pds.common.enums.ProjectStatusEnums;
import kd.scm.pds.common.util.ComboEditUtils;
import kd.scm.src.common.bidopen.ISrcBidOpenHandler;
import kd.scm.src.common.bidopen.SrcBidOpenContext;

/**
 * <p>开启报价（报名）计划开启标书</p>
 * 
 */
public class SrcBiddocOpenHandler implements ISrcBidOpenHandler {

    /**
     * 序列化ID
     */
    private static final long serialVersionUID = 1l;

    @Override
    public void process(SrcBidOpenContext context) {
        openBidDoc(context);
    }
    
    /**
     * <p>开标时，允许开启标书，并根据标书类别，筛选不同标书，并将状态置为已开标</p>
     * 
     * @param context 开标上下文
     */
    protected void openBidDoc(SrcBidOpenContext context) {
        List<String> docTypeList = null;
        QFilter docTypeFilter = null;
        QFilter bidDocFilter = null;
        String openType = context.getOpenType();
        
        // Each branch builds its own type list. Full and technical opening start from the tec
        // filter, business opening from the biz filter and aptitude opening from the apt filter.
        switch (openType) {
            case "allopen" :
                // For full opening the allowed types are every key of the packfiletype combo in
                // the src_biddoc_tnd entry entity, not a fixed list.
                Map<String, Object> fileTypeNameMap = ComboEditUtils.getComboKeyValueMapFromEntry(
                        "src_biddoc_tnd", "entryentity", "packfiletype");
                docTypeList = fileTypeNameMap.keySet().stream().collect(Collectors.toList());
                docTypeFilter = new QFilter("packfiletype", "in", docTypeList);
                // The base filter is copied before and(), so the type condition is added to the
                // copy and not to the filter the context holds.
                bidDocFilter = context.getTecFilter().copy().and(docTypeFilter);
                break;
            case "tecopen" :
                // Technical opening also covers other, COM and aptitude documents, so the aptitude
                // type appears in the technical, business and aptitude cases alike.
                docTypeList = Arrays.asList(BidDocTypeEnums.TEC_DOC.getValue(), BidDocTypeEnums.OTH_DOC.getValue(), BidDocTypeEnums.COM_DOC.getValue(), BidDocTypeEnums.APT_DOC.getValue());
                docTypeFilter = new QFilter("packfiletype", "in", docTypeList);
                bidDocFilter = context.getTecFilter().copy().and(docTypeFilter);
                break;
            case "bizopen" :
                docTypeList = Arrays.asList(BidDocTypeEnums.BIZ_DOC.getValue(), BidDocTypeEnums.APT_DOC.getValue());
                docTypeFilter = new QFilter("packfiletype", "in", docTypeList);
                bidDocFilter = context.getBizFilter().copy().and(docTypeFilter);
                break;
            case "aptopen" :
                docTypeList = Collections.singletonList(BidDocTypeEnums.APT_DOC.getValue());
                docTypeFilter = new QFilter("packfiletype", "in", docTypeList);
                bidDocFilter = context.getAptFilter().copy().and(docTypeFilter);
                break;
            // Any other open type returns here, before the context's bid doc filter or result map
            // is set.
            default:
                return;
        }
        // The filter is stored on the context first because setBidDocStatus reads it back from
        // there.
        context.setBidDocFilter(bidDocFilter);
        setBidDocStatus(context);
    }
    
    private void setBidDocStatus(SrcBidOpenContext context) {
        DynamicObject[] bidDocObjs = BusinessDataServiceHelper.load("src_biddoctplf7",
                "project,entrystatus", context.getBidDocFilter().toArray());
        // 如果列表为空，提前返回       
        if(null == bidDocObjs ||  bidDocObjs.length == 0) {
        	return;
        }
        for (DynamicObject bidDocObj : bidDocObjs) {
            bidDocObj.set("entrystatus", ProjectStatusEnums.OPENED.getValue());
        }
        Map<String, Object> resultMap = SrmCommonUtil.saveDynamicObject(
                "src_biddoctplf7", bidDocObjs);
        
        // The save result replaces any result map the context held.
        context.setResultMap(resultMap);
    }
    
}

/*
 * Refreshes the bidding grid in three chained steps. getData and handleData hand loading and
 * ranking to the quote-rank object from SrcVieFactory, and refreshData writes the results into the
 * view. Each entryentity row is matched to a context quote-rank entry by the key "purlist
 * id|supplier id". The matched row receives rank, optimal-quote and own-quote values, plus any
 * extended properties, and then the grid is redrawn. refreshData only reads
 * vieContext.getQuoteRank(), so it shows nothing new unless that map has already been filled.
 */
package kd.scm.src.common.vie;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.vie.IPdsQuoteRefresh;
import kd.scm.pds.common.vie.PdsVieContext;

public class SrcQuoteRefreshFromDB implements ISrcQuoteRefreshFromDB {

	@Override
	public IPdsQuoteRefresh getData(PdsVieContext vieContext) {
		
		// A fresh factory lookup happens on each call, which works because the shown
		// SrcQuoteRankFromDB keeps its results in the context, not in fields.
		SrcVieFactory.getSrcQuoteRankFromDB().getData(vieContext);
		return this;
	}

	@Override
	public IPdsQuoteRefresh handleData(PdsVieContext vieContext) {
		
		SrcVieFactory.getSrcQuoteRankFromDB().rankData(vieContext);
		return this;
	}

	@Override
	public void refreshData(PdsVieContext vieContext) {
		
		refreshQuoteRank(vieContext);
	}
	
	protected void refreshQuoteRank(PdsVieContext vieContext) {
		
		Map<String, Map<String, Object>> resultQuoteRank = vieContext.getQuoteRank();
		// A null or empty map leaves the model untouched and skips updateView.
		if (resultQuoteRank == null || resultQuoteRank.size() == 0) {
			return;
		}

		// rowIndex follows the position in entryDatas and is increased for unmatched rows too, so
		// setValue always targets the row being read.
		int rowIndex = 0;
		AbstractFormDataModel dataModel = (AbstractFormDataModel) vieContext.getView().getModel();
		DynamicObjectCollection entryDatas = dataModel.getEntryEntity("entryentity");

		// These extended property names are copied from the supplier's quote onto the row; the
		// excludeds set passed along stays empty.
		List<String> properties = vieContext.getExtProperties();
		Set<String> excludeds = new HashSet<>();

		// All setValue calls fall between beginInit and endInit, and updateView afterwards pushes
		// the changes to the grid.
		dataModel.beginInit();
		for (DynamicObject entryData : entryDatas) {

			// Example: purlist id 1001 and supplier id 2002 give the key "1001|2002", which must
			// match how the quote-rank map is keyed.
			StringBuilder key = new StringBuilder();
			key.append(entryData.getString("purlist.id"));
			key.append('|');
			key.append(entryData.getString("supplier.id"));

			Map<String, Object> data = resultQuoteRank.get(key.toString());
			if (data != null && data.size() > 0) {

				setOptimalValue(dataModel, data, rowIndex);

				setOtherValue(dataModel, data, rowIndex);

				//复制扩展属性；
				if (null != properties && properties.size() > 0) {
					PdsCommonUtils.copyDynamicObjectValue((DynamicObject) data.get("supplierquote"), properties,
							excludeds, dataModel, rowIndex);
				}
			}
			rowIndex++;
		}
		dataModel.endInit();

		vieContext.getView().updateView("entryentity");
	}
	
	/**
	 * Copies the rank and package/project totals, then the best quote's figures and supplier; the
	 * map entry must hold a non-null "optimalquote".
	 */
	protected void setOptimalValue(IDataModel dataModel, Map<String, Object> data, int rowIndex) {
		
		dataModel.setValue("rank", data.get("rank"), rowIndex);
		dataModel.setValue("pkgrank", data.get("pkgrank"), rowIndex);
		dataModel.setValue("pkgamount", data.get("pkgamount"), rowIndex);
		dataModel.setValue("pkgtaxamount", data.get("pkgtaxamount"), rowIndex);
		dataModel.setValue("prorank", data.get("prorank"), rowIndex);
		dataModel.setValue("proamount", data.get("proamount"), rowIndex);
		dataModel.setValue("protaxamount", data.get("protaxamount"), rowIndex);

		DynamicObject optimalQuote = (DynamicObject) data.get("optimalquote");
		// The optimal* columns read the loc-prefixed fields of the optimal quote, while
		// setOtherValue reads the unprefixed fields of the supplier's own quote.
		dataModel.setValue("optimalprice", optimalQuote.get("locprice"), rowIndex);
		dataModel.setValue("optimaltaxprice", optimalQuote.get("loctaxprice"), rowIndex);
		dataModel.setValue("optimalamount", optimalQuote.get("locamount"), rowIndex);
		dataModel.setValue("optimaltaxamount", optimalQuote.get("loctaxamount"), rowIndex);
		dataModel.setValue("optimalsupplier", optimalQuote.get("supplier"), rowIndex);
	}

	/**
	 * Copies the supplier's own quote onto the row; the map entry must hold a non-null
	 * "supplierquote".
	 */
	protected void setOtherValue(IDataModel dataModel, Map<String, Object> data, int rowIndex) {
		
		DynamicObject supplierQuote = (DynamicObject) data.get("supplierquote");
		dataModel.setValue("price", supplierQuote.get("price"), rowIndex);
		dataModel.setValue("taxprice", supplierQuote.get("taxprice"), rowIndex);
		dataModel.setValue("taxitem", supplierQuote.get("taxitem"), rowIndex);
		dataModel.setValue("taxrate", supplierQuote.get("taxrate"), rowIndex);
		dataModel.setValue("amount", supplierQuote.get("amount"), rowIndex);
		dataModel.setValue("taxamount", supplierQuote.get("taxamount"), rowIndex);
		dataModel.setValue("currency", supplierQuote.get("currency"), rowIndex);
		dataModel.setValue("note", supplierQuote.get("note"), rowIndex);
		dataModel.setValue("vieratio", supplierQuote.get("vieratio"), rowIndex);
		dataModel.setValue("viediffer", supplierQuote.get("viediffer"), rowIndex);
		// The source field restofbidcount lands in a column with a different name,
		// restofbidcount2.
		dataModel.setValue("restofbidcount2", supplierQuote.get("restofbidcount"), rowIndex);
		dataModel.setValue("ispresent", supplierQuote.get("ispresent"), rowIndex);
		dataModel.setValue("isdiscarded", supplierQuote.get("isdiscarded"), rowIndex);
		dataModel.setValue("quotedate", supplierQuote.get("quotedate"), rowIndex);
		dataModel.setValue("costdetail", supplierQuote.get("costdetail"), rowIndex);
	}

}

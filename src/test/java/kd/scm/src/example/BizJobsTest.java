package kd.scm.src.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * U1-U7: business urge reminders, business query, reference prices, notice-template tables,
 * notify supplier, early warning and supplier recommendation, through the runner's starts.
 */
public class BizJobsTest {

    @Test
    public void referPriceTakesLastAndLowestContractPriceAndOrderPricePerMaterialAndUnit() throws Exception {
        JSONObject out = SrcRunner.run("refer-price", "examples/data/urge-referprice.json", "entity=src_demand", "id=100");
        JSONArray rows = out.getJSONArray("result");
        JSONObject steel = rows.getJSONObject(0);
        assertEquals(new BigDecimal("95"), steel.getBigDecimal("price12"));
        assertEquals(new BigDecimal("90"), steel.getBigDecimal("price14"));
        assertEquals(new BigDecimal("92"), steel.getBigDecimal("price2"));
        JSONObject bolt = rows.getJSONObject(1);
        assertEquals(new BigDecimal("2"), bolt.getBigDecimal("price12"));
        assertNull(bolt.get("price2"));
    }
}

/*
 * Runs the runner's attach start with SrcBidChangeAttachHandler on a JSON data set and checks the
 * returned attachment list for two project ids.
 */
package kd.scm.src.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * A1: a bill's attachments, collected by an attachment handler through the runner's attach start.
 */
public class AttachJobTest {

    @Test
    public void bidChangeAttachmentsOfProjectSortedByName() throws Exception {
        JSONObject out = SrcRunner.run("attach", "examples/data/attach-bidchange.json",
                "class=kd.scm.src.common.attach.SrcBidChangeAttachHandler", "id=1");
        JSONArray result = out.getJSONArray("result");
        // Project 1's two change-bill attachments come back ordered by file name, each with its
        // attachment type.
        assertEquals(2, result.size());
        assertEquals("a-new-supplier.pdf", result.getJSONObject(0).getString("name"));
        assertEquals("b-new-dates.pdf", result.getJSONObject(1).getString("name"));
        assertEquals("项目变更", result.getJSONObject(0).getString("attachtype"));
    }

    @Test
    public void projectWithoutChangeBillsGivesNoList() throws Exception {
        JSONObject out = SrcRunner.run("attach", "examples/data/attach-bidchange.json",
                "class=kd.scm.src.common.attach.SrcBidChangeAttachHandler", "id=2");
        // For project 2 the result key is absent rather than an empty array.
        assertNull(out.get("result"));
    }
}

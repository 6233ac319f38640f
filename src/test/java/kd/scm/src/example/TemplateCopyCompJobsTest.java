/*
 * Checks that the copy-comp start, copying project 2's components onto project 1 in
 * copy-project.json, handles four component keys alike. For each key it expects one copy under
 * parent 1 whose second row carries the given field value, points at the second new package and
 * has the given entry status.
 */
package kd.scm.src.example;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * T5: the copy handlers of the business-item, price-confirmation, price-initialisation and
 * document-upload components, registered under ISrcCopyCompData|compKey, through the runner's
 * copy-comp start.
 */
public class TemplateCopyCompJobsTest {

    /**
     * Each row gives the component key, a field on the copied second row, its expected value, and
     * the expected entrystatus (empty for none).
     */
    @ParameterizedTest
    @CsvSource({
        "src_purlist_bizitem, bizitem, Delivery, A",
        "src_biddoc_upload, filename, desks-spec.pdf, ''",
        "src_purlist_pricecfm, price, 340, A",
        "src_purlist_priceinit, price, 320, A"
    })
    public void componentCopiedToTheTargetProjectWithItsRowsOnTheNewPackages(String compKey, String field, String value,
            String entryStatus) throws Exception {
        // The same run is repeated for every row; id=1 is the target project and source=2 the
        // project copied from.
        JSONObject written = SrcRunner.run("copy-comp", "examples/data/copy-project.json", "entity=src_project", "id=1",
                "source=2").getJSONObject("written");
        JSONArray packages = written.getJSONArray("src_projectpackage").getJSONObject(0).getJSONArray("entryentity");
        JSONArray copies = written.getJSONArray(compKey);
        assertEquals(1, copies.size());
        assertEquals(1, copies.getJSONObject(0).getIntValue("parentid"));
        JSONArray rows = copies.getJSONObject(0).getJSONArray("entryentity");
        assertEquals(2, rows.size());
        assertEquals(value, rows.getJSONObject(1).getString(field));
        // The copied row must reference the new id of the second package written for the target
        // project, not the source package.
        assertEquals(packages.getJSONObject(1).getLongValue("id"), rows.getJSONObject(1).getLongValue("package"));
        // A missing entrystatus reads as null and is turned into an empty string, so the '' CSV
        // value means no status was written.
        assertEquals(entryStatus, rows.getJSONObject(1).getString("entrystatus") == null ? ""
                : rows.getJSONObject(1).getString("entrystatus"));
    }
}

// Stand-in for the host platform: the conversion rules set up between two entities.
package kd.bos.servicehelper.botp;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class ConvertMetaServiceHelper {

    /** The records of entity botp_convertrule whose "source" and "target" name the two entities. */
    public static List<ConvertRuleElement> loadRules(String sourceEntityNumber, String targetEntityNumber) {
        List<ConvertRuleElement> rules = new ArrayList<>();
        for (DynamicObject rule : QueryServiceHelper.query("botp_convertrule", "id", new QFilter[] {
                new QFilter("source", "=", sourceEntityNumber), new QFilter("target", "=", targetEntityNumber)}, "id")) {
            rules.add(new ConvertRuleElement(rule.getString("id")));
        }
        return rules;
    }
}

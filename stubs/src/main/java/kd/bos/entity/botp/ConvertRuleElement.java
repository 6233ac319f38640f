// Stand-in for the host platform: a conversion rule between a source and a target entity.
package kd.bos.entity.botp;

public class ConvertRuleElement {

    private final String id;

    public ConvertRuleElement(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}

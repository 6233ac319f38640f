// Replacement for a sibling module: the edit-control type names grouped by how their values compare.
package kd.scm.pds.common.constant;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class FieldTypeConstant {

    private static Set<String> of(String... types) {
        return new HashSet<>(Arrays.asList(types));
    }

    public static Set<String> getMulBasedataType() {
        return of("MulBasedataEdit");
    }

    public static Set<String> getAttachType() {
        return of("AttachmentEdit", "PictureEdit");
    }

    public static Set<String> getBasedataType() {
        return of("BasedataEdit", "OrgEdit", "UserEdit", "CurrencyEdit", "UnitEdit", "MaterialEdit");
    }

    public static Set<String> getNumberType() {
        return of("DecimalEdit", "IntegerEdit", "AmountEdit", "PriceEdit", "QtyEdit");
    }

    public static Set<String> getDateType() {
        return of("DateEdit", "DateTimeEdit");
    }

    public static Set<String> getTextType() {
        return of("TextEdit", "TextAreaEdit", "ComboEdit", "MulComboEdit", "BillStatusEdit", "CheckBoxEdit", "FieldEdit");
    }
}

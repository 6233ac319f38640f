/*
 * Gathers recipients for a publish-notice reminder from the suppliers listed in the notice's
 * source-notice component, and reports tnd_apply as the entity. Only business partners are filled;
 * no individually named users are added.
 */
package kd.scm.src.common.event;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.scm.common.util.BizPartnerUtil;
import kd.scm.pds.common.util.TemplateUtil;

public class SrcPubNoticeUrgeSendMeg extends SrcAbstractCommonSendMessage {

    @Override
    protected void getSpecialSupUserIds(DynamicObject obj, Set<Long> bizPartnerIds, Set<Long> specialSupUserIds) {

        // Component data is fetched by the notice's primary key under the publish-notice template.
        DynamicObject sourceNotice = TemplateUtil.getComponentData(obj.getPkValue(), "src_publishnotice", "src_sourcenotice");
        DynamicObjectCollection rows = sourceNotice.getDynamicObjectCollection("entryentity");
        for (DynamicObject row : rows) {
            // Each listed supplier id is turned into its business partner id, so a supplier
            // already present is not duplicated in the set.
            bizPartnerIds.add(BizPartnerUtil.getBizPartnerBySupplier(row.getDynamicObject("supplier").getLong("id")));
        }
    }

    @Override
    protected String getEntityId(){
        // The entity id that the base class uses.
        return "tnd_apply";
    }

}

/*
 * Checks whether the current user holds the specific permission for the bidding action named by
 * the context's handle type, within the "src" app and the "src_compete" entity. On refusal it
 * writes a localized message naming the action and clears the context's authority flag. The handle
 * type picks both the permission item and the action name. For every type but "E", the name comes
 * from the "result" combo on the view's data entity. For "E" it is a fixed restart label.
 */
package kd.scm.src.common.vie;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.AppMetadataCache;
import kd.scm.pds.common.util.ComboEditUtils;
import kd.scm.pds.common.vie.PdsVieContext;
import kd.scm.src.common.util.PermissionUtils;

public class SrcVieAuthorityVerify implements ISrcVieAuthorityVerify {

    private static final long serialVersionUID = 1L;

    @Override
    public void process(PdsVieContext context) {
        // 用户
        Long userIdStr = RequestContext.get().getCurrUserId();

        // 应用ID
        String KEY_APPID = "src";
        String appId = AppMetadataCache.getAppInfo(KEY_APPID).getAppId();

        // 业务对象编码
        String entityNum = "src_compete";

        String item = null;
        String opName = null;

        String handleType = context.getHandleType();
        // The combo lookup is skipped for "E" because the switch below sets a fixed label for it.
        if (!"E".equals(handleType)) {
            opName = ComboEditUtils.getComboKeyByValue(context.getView().getModel().getDataEntity(), "result", context.getHandleType());
        }

        // Types other than "E", "A", "B" and "F" leave item null before the permission lookup. A
        // null handle type passes the check above but throws NullPointerException when the switch
        // runs.
        switch (handleType) {
            case "E":
                item = "VIE_RESTART";
                opName = ResManager.loadKDString("竞价重启", "SrcVieAuthorityVerify_1", "scm-src-common");
                break;
            case "A":
                item = "VIE_PAUSE";
                break;
            case "B":
                item = "VIE_FINISH";
                break;
            case "F":
                item = "VIE_DELAYTIME";
                break;
            default:
                break;
        }

        String itemId = PermissionUtils.getPermItemId(item);

        boolean hasSpecificPerm = PermissionUtils.hasSpecificPerm(userIdStr, appId, entityNum, itemId);

        // Only a refusal writes to the context, so a granted check leaves any earlier message and
        // authority value unchanged.
        if (!hasSpecificPerm) {
            String title = String.format(ResManager.loadKDString("您没有%1$s操作的权限，请到 用户权限--竞价准备 进行授权。", "SrcVieAuthorityVerify_0", "scm-src-common"), opName);
            context.setMessage(title);
            context.setAuthority(false);
        }
    }
}

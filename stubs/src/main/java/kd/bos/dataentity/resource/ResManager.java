// Stand-in for the host platform: resource texts, given as they are written, formatted with their arguments.
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String resourceId, String systemType, Object... args) {
        // resourceId and systemType are ignored here and the text is used as written; the platform
        // looks up the localized text by them.
        return args == null || args.length == 0 ? text : String.format(text, args);
    }
}

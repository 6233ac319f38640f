// Stand-in for the host platform: the address the platform is served at (settable by the runner).
package kd.bos.url;

public class UrlService {

    private static String domainContextUrl = "http://localhost:8080/";

    public static String getDomainContextUrl() {
        return domainContextUrl;
    }
}

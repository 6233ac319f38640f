// Stand-in for the host platform: the address the platform is served at (a plain local one).
package kd.bos.url;

public class UrlService {

    private static String domainContextUrl = "http://localhost:8080/";

    public static String getDomainContextUrl() {
        return domainContextUrl;
    }
}

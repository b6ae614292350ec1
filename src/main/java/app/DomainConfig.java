package app;

/**
 * The metro server's base URLs (ending in "/"), set through TJMetroSdk.setDebugDomain /
 * setReleaseDomain before the SDK's first request.
 */
public class DomainConfig {
    public static String debugDomain;
    public static String releaseDomain;
}

package fr.beldelin.wear.watch.common;

/**
 * The in-app purchase public key, in three parts joined in order; no key is made for this build.
 */
public final class WatchFaceConfig {

    public static final String base64EncodedPublicKey1 = "";
    public static final String base64EncodedPublicKey2 = "";
    public static final String base64EncodedPublicKey3 = "";

    /**
     * Private constructor, because this class only holds constants and is never instantiated.
     */
    private WatchFaceConfig() {
    }
}

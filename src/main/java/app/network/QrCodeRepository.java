package app.network;

/**
 * Holds the metro server's API, built by NetworkClient.
 */
public class QrCodeRepository {
    public MetroApi api = NetworkClient.getInstance().createApi();
}

// Stand-in for the decoder of the embedded encrypted key: it decodes nothing and always fails.
package credentials;

public final class KeyDecoder {
    public interface Decoded {
        SdkCredentials getCredentials();
    }

    public Decoded decode(String encrypted) {
        throw new UnsupportedOperationException("key decoding is not available in this build");
    }
}

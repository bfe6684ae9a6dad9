/*
 * Registers the seedable SHA1PRNG under its own provider name, so a caller can ask for that
 * algorithm from this provider by name. The ImplementedIn attribute marks it as a software
 * implementation.
 */
package provider;

import java.security.Provider;

/**
 * A security provider for the seedable "SHA1PRNG" random: seeded before first use it gives the
 * same bytes for the same seed, which EncryptionKeys relies on to derive the same key every time.
 * It hands on to the JDK's own SHA1PRNG.
 */
public final class CryptoProvider extends Provider {

    public CryptoProvider() {
        super("Crypto", 1.0, "Seedable SHA1PRNG");
        put("SecureRandom.SHA1PRNG", "sun.security.provider.SecureRandom");
        put("SecureRandom.SHA1PRNG ImplementedIn", "Software");
    }
}

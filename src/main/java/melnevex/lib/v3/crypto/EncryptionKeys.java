/*
 * Turns seed strings into 128-bit AES key bytes: a static global key from a fixed seed, derived by
 * the first construction that succeeds and then shared by all instances, and a per-instance
 * machine key from that seed plus the given machine id.
 */
package melnevex.lib.v3.crypto;

import java.security.SecureRandom;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import provider.CryptoProvider;

public class EncryptionKeys {
	private static byte[] globalKey;
	private byte[] machineKey;

	public EncryptionKeys() {
		if (globalKey == null)
			try {
				globalKey = deriveKey("YOUR_KEY_SEED".getBytes());
			}
			catch (Exception e) {
				e.printStackTrace();
			}
	}

	public void setMachineId(String machineId) {
		String seed = "YOUR_KEY_SEED" + "Machine ID" + machineId;
		try {
			machineKey = deriveKey(seed.getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Derives a deterministic 128-bit AES key from the given seed.
	private byte[] deriveKey(byte[] seedBytes) throws Exception {
		KeyGenerator generator = KeyGenerator.getInstance("AES");
		SecureRandom number = SecureRandom.getInstance("SHA1PRNG", new CryptoProvider());
		number.setSeed(seedBytes);
		generator.init(128, number);
		SecretKey secretKey = generator.generateKey();

		return secretKey.getEncoded();
	}
}

package stubs.server;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The local server's https key: a self-signed certificate for 127.0.0.1, localhost and every name
 * in stubs/hosts, made on this machine by the JDK's keytool into target/stubs (tls.p12 holds the
 * key, trust.p12 its certificate for the clients' javax.net.ssl.trustStore). Made again when
 * stubs/hosts is newer. The Maven build runs {@link #main} before the tests; the server does the
 * same at start.
 */
public final class Tls {

    /** Password of both stores: a throwaway key made on this machine, it guards nothing. */
    static final String PASSWORD = "localserver";
    private static final String ALIAS = "localserver";

    private Tls() {
    }

    /** args: the hosts file and the output folder. */
    public static void main(String[] args) throws Exception {
        make(Path.of(args[0]), Path.of(args[1]));
    }

    /** Makes the two stores in outDir unless they are newer than the hosts file; returns tls.p12. */
    static Path make(Path hostsFile, Path outDir) throws IOException, InterruptedException {
        Path keyStore = outDir.resolve("tls.p12");
        Path trustStore = outDir.resolve("trust.p12");
        if (Files.exists(keyStore) && Files.exists(trustStore)
                && Files.getLastModifiedTime(keyStore).compareTo(Files.getLastModifiedTime(hostsFile)) > 0) {
            return keyStore;
        }
        Files.createDirectories(outDir);
        Path cert = outDir.resolve("tls.crt");
        Files.deleteIfExists(keyStore);
        Files.deleteIfExists(trustStore);
        Files.deleteIfExists(cert);

        StringBuilder san = new StringBuilder("SAN=ip:127.0.0.1,dns:localhost");
        for (String name : hostNames(hostsFile)) {
            if (!name.equals("localhost")) san.append(",dns:").append(name);
        }
        keytool("-genkeypair", "-alias", ALIAS, "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=localserver", "-ext", san.toString(), "-keystore", keyStore.toString(),
                "-storetype", "PKCS12", "-storepass", PASSWORD, "-keypass", PASSWORD);
        keytool("-exportcert", "-rfc", "-alias", ALIAS, "-keystore", keyStore.toString(), "-storepass", PASSWORD,
                "-file", cert.toString());
        keytool("-importcert", "-noprompt", "-alias", ALIAS, "-file", cert.toString(), "-keystore", trustStore.toString(),
                "-storetype", "PKCS12", "-storepass", PASSWORD);
        return keyStore;
    }

    /** The names of a hosts file (every word after the address on each line, comments left out). */
    static Set<String> hostNames(Path hostsFile) throws IOException {
        Set<String> names = new LinkedHashSet<>();
        for (String line : Files.readAllLines(hostsFile)) {
            int hash = line.indexOf('#');
            String[] words = (hash < 0 ? line : line.substring(0, hash)).trim().split("\\s+");
            for (int i = 1; i < words.length; i++) names.add(words[i].toLowerCase());
        }
        return names;
    }

    private static void keytool(String... args) throws IOException, InterruptedException {
        List<String> command = new ArrayList<>();
        command.add(Path.of(System.getProperty("java.home"), "bin", "keytool").toString());
        command.addAll(List.of(args));
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(p.getInputStream().readAllBytes());
        if (p.waitFor() != 0) throw new IOException("keytool " + args[0] + " failed: " + output);
    }

    static SSLContext context(Path keyStore) throws IOException, GeneralSecurityException {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keyStore)) {
            ks.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }
}

package stubs.server;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stands in for the mobile carrier's direct charging (a billing service, not rebuilt): what the
 * carrier knows of its numbers (66xxxxxxxxx). Its subscribers are the users' mobile numbers. A
 * one-time password goes to the phone as a text message ({@link #texts}), which only the phone's
 * owner (in a test, the test's own call) reads; with it the number gets a passkey, with the passkey
 * a content is reserved and charged. Nothing is charged otherwise: the store's redeem gives an item
 * only for a charge made here, once.
 */
final class Carrier {

    /** A reservation: the content, the number that pays, whether it is charged and redeemed. */
    static final class Charge {
        final String msisdn;
        final String content;
        boolean charged;
        boolean redeemed;

        Charge(String msisdn, String content) {
            this.msisdn = msisdn;
            this.content = content;
        }
    }

    private final SecureRandom random = new SecureRandom();
    /** Sent one-time passwords by transaction id: the number and the password. */
    private final Map<String, String[]> otps = new HashMap<>();
    /** Passkeys handed out, to the number they were given to. */
    private final Map<String, String> passkeys = new HashMap<>();
    private final Map<String, Charge> charges = new HashMap<>();
    private final Map<String, List<String>> inbox = new HashMap<>();

    /** The carrier's form of a local number (0812345678 -> 66812345678); other forms as they are. */
    static String international(String number) {
        return number != null && number.startsWith("0") ? "66" + number.substring(1) : number;
    }

    /** Whether the number is a subscriber: some user's mobile number. */
    synchronized boolean subscriber(State state, String msisdn) {
        for (State.User u : state.users.values()) {
            if (u.mobilePhoneNumber != null && !u.mobilePhoneNumber.isEmpty()
                    && international(u.mobilePhoneNumber).equals(msisdn)) return true;
        }
        return false;
    }

    /** Sends a new one-time password to the number; the transaction id it belongs to. */
    synchronized String sendOtp(String msisdn) {
        String transaction = UUID.randomUUID().toString().replace("-", "");
        String otp = String.format("%06d", random.nextInt(1_000_000));
        otps.put(transaction, new String[]{msisdn, otp});
        inbox.computeIfAbsent(msisdn, k -> new ArrayList<>()).add("Your code is " + otp);
        return transaction;
    }

    /** A passkey for the number when the password is that of its transaction (used once), else null. */
    synchronized String passkey(String msisdn, String transaction, String otp) {
        String[] sent = transaction == null ? null : otps.get(transaction);
        if (sent == null || !sent[0].equals(msisdn) || !sent[1].equals(otp)) return null;
        otps.remove(transaction);
        String key = UUID.randomUUID().toString().replace("-", "");
        passkeys.put(key, msisdn);
        return key;
    }

    boolean validPasskey(String msisdn, String passkey) {
        return passkey != null && msisdn != null && msisdn.equals(passkeys.get(passkey));
    }

    /** Reserves the content for the number; the reservation's code, or null for a wrong passkey. */
    synchronized String reserve(String msisdn, String passkey, String content) {
        if (!validPasskey(msisdn, passkey)) return null;
        String code = "AIS" + UUID.randomUUID().toString().replace("-", "").substring(0, 12).toUpperCase();
        charges.put(code, new Charge(msisdn, content));
        return code;
    }

    /** Charges the number for its reservation; false for a wrong passkey or another's reservation. */
    synchronized boolean charge(String msisdn, String passkey, String code) {
        Charge c = charges.get(code);
        if (c == null || !validPasskey(msisdn, passkey) || !c.msisdn.equals(msisdn)) return false;
        c.charged = true;
        return true;
    }

    /** The content of a charge of the number not yet redeemed, now redeemed; null when there is none. */
    synchronized String redeem(String msisdn, String code) {
        Charge c = code == null ? null : charges.get(code);
        if (c == null || !c.charged || c.redeemed || !c.msisdn.equals(msisdn)) return null;
        c.redeemed = true;
        return c.content;
    }

    /** The text messages sent to the number, oldest first. */
    synchronized List<String> texts(String msisdn) {
        return new ArrayList<>(inbox.getOrDefault(msisdn, List.of()));
    }
}

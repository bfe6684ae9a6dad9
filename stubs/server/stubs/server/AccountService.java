/*
 * Serves the account endpoints from the shared State: sign-in by password or by a known Facebook
 * token, registration, reading and writing flags and profiles, a three-step avatar upload,
 * password change and reset mail. The constructor registers each handler by method and path.
 * Handlers that touch users lock state, and the per-user ones get the caller from the token
 * through ex.user(). A sign-in runs registerDevice before authorInfo, so a refused device starts
 * no session, and authorInfo pairs a new session with a refresh grant that names it. An avatar
 * needs uploadtarget for a grant, then upload of the bytes, then commit, which takes the grant and
 * moves the bytes to the user.
 */
package stubs.server;

import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * The account service (the app's ServiceUrls.getAccountUrl()): JSON over REST, answers
 * {"data": ...} (melnevex.lib.ookbeeme.service.BaseResponse). The app puts its constant app id
 * (AuthorInfo.getAppId()) in the melnevex/{app}/... paths, not the user: the token of the
 * Authorization header says who calls.
 */
final class AccountService extends Service {

    /** Lifetime of the tokens the sign-ins hand out, and of their refresh tokens. */
    static final long TOKEN_SECONDS = 24 * 3600;
    static final long REFRESH_SECONDS = 30 * 24 * 3600;
    /** Devices a user may sign in from when users.json sets no maxDevices. */
    static final int DEFAULT_MAX_DEVICES = 3;
    /** The device id prefix of the app's native sign-ins (RequestFactory: "deva/" + device id). */
    private static final String DEVICE_PREFIX = "deva/";
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    /** Images uploaded and not yet committed, by upload key. */
    private final Map<String, byte[]> uploads = new HashMap<>();

    AccountService(State state) {
        super(state);
        on("POST", "auth", this::auth);
        on("POST", "auth/facebook", this::facebookAuth);
        on("POST", "register", this::register);
        on("GET", "melnevex/{app}/flags", this::flags);
        on("GET", "melnevex/{app}/profile", this::profile);
        on("PATCH", "melnevex/{app}/profile", this::updateProfile);
        on("PUT", "melnevex/{app}/profile", this::updateProfile);
        on("POST", "melnevex/{app}/profile", this::updateProfile);
        on("GET", "melnevex/{app}/avatar/uploadtarget", this::avatarUploadTarget);
        on("POST", "avatar/upload/{key}", this::avatarUpload);
        on("PUT", "avatar/upload/{key}", this::avatarUpload);
        on("PUT", "melnevex/{app}/avatar/commit", this::avatarCommit);
        on("GET", "avatar/{file}", this::avatar);
        on("PUT", "melnevex/{app}/security/password", this::changePassword);
        on("POST", "melnevex/{account}/security/password/requestresetmail", this::requestResetMail);
    }

    /**
     * LoginRequest {melnevexId, password, deviceId, platform, appCode} -> AuthorInfoResponse: a
     * new session for the user. An unknown account is 403, a wrong password 401 (RegisterDialog
     * tells the two apart); a new device past the user's limit is 403 with the reason.
     */
    private Object auth(Exchange ex) throws Exception {
        String id = ex.bodyString("melnevexId");
        String password = ex.bodyString("password");
        if (id == null || id.isEmpty() || password == null) throw new Exchange.HttpError(400, "melnevexId and password are required");
        synchronized (state) {
            State.User user = state.userByLogin(id);
            if (user == null) throw new Exchange.HttpError(403, "No account is registered as " + id);
            if (!password.equals(user.password)) throw new Exchange.HttpError(401, "The password is not correct");
            registerDevice(state, user, ex.bodyString("deviceId"), ex.bodyString("platform"));
            return data(authorInfo(state, user));
        }
    }

    /**
     * FacebookLoginRequest {facebookAccessToken, facebookAppId, appCode, deviceId, platform},
     * ?autoConnect -> AuthorInfoResponse. Facebook cannot be asked here: the token is the one the
     * Facebook sign-in stand-in gives for a user (users.json facebookToken); any other token is
     * 401, which the app's Facebook dialog passes over in silence.
     */
    private Object facebookAuth(Exchange ex) throws Exception {
        String token = ex.bodyString("facebookAccessToken");
        if (token == null || token.isEmpty() || ex.bodyString("facebookAppId") == null) {
            throw new Exchange.HttpError(400, "facebookAccessToken and facebookAppId are required");
        }
        synchronized (state) {
            State.User user = null;
            for (State.User u : state.users.values()) {
                if (token.equals(u.facebookToken)) user = u;
            }
            if (user == null) throw new Exchange.HttpError(401, "The Facebook token is not valid");
            registerDevice(state, user, ex.bodyString("deviceId"), ex.bodyString("platform"));
            return data(authorInfo(state, user));
        }
    }

    /**
     * RegisterRequest {melnevexId, emailAddress, password, firstName, lastName, appCode,
     * machineId, Gender, dateOfBirth} -> RegisterResponse {data: {userId, melnevexId}}: a new
     * user. 400 for an e-mail address that is not one, 409 for one already registered (the
     * codes RegisterDialog shows), 422 for a short password or a date that is not yyyy-MM-dd.
     */
    private Object register(Exchange ex) throws Exception {
        String email = ex.bodyString("melnevexId");
        if (email == null) email = ex.bodyString("emailAddress");
        String password = ex.bodyString("password");
        if (email == null || !EMAIL.matcher(email).matches()) throw new Exchange.HttpError(400, "The e-mail address is not valid");
        if (password == null || password.length() < 6) throw new Exchange.HttpError(422, "The password needs at least 6 characters");
        String birth = date(ex.bodyString("dateOfBirth"));
        synchronized (state) {
            if (state.userByLogin(email) != null) throw new Exchange.HttpError(409, email + " is already registered");
            State.User user = new State.User();
            user.userId = 1;
            for (int id : state.users.keySet()) user.userId = Math.max(user.userId, id + 1);
            user.melnevexId = email;
            user.username = email.substring(0, email.indexOf('@'));
            user.password = password;
            user.firstName = ex.bodyString("firstName");
            user.lastName = ex.bodyString("lastName");
            user.gender = ex.bodyString("Gender");
            user.dateOfBirth = birth;
            user.registered = LocalDate.now().toString();
            state.users.put(user.userId, user);
            JsonObject o = new JsonObject();
            o.addProperty("userId", user.userId);
            o.addProperty("melnevexId", user.melnevexId);
            return data(o);
        }
    }

    /**
     * The signed-in caller's flags (FeatureFlagsRequest: data.isGlobalTester, and isB2BApp that
     * the login dialog reads). The path names the app's id, not the user: the token says who.
     */
    private Object flags(Exchange ex) throws Exception {
        return data(flagsOf(ex.user().user));
    }

    static JsonObject flagsOf(State.User user) {
        JsonObject flags = new JsonObject();
        flags.addProperty("isGlobalTester", user.globalTester);
        flags.addProperty("isB2BApp", user.b2b);
        return flags;
    }

    /** The caller's ProfileResponse {data: ProfileDetailInfo}. */
    private Object profile(Exchange ex) throws Exception {
        State.User user = ex.user().user;
        synchronized (state) {
            JsonObject o = new JsonObject();
            o.addProperty("emailAddress", user.melnevexId);
            LocalDate birth = user.dateOfBirth == null ? null : LocalDate.parse(user.dateOfBirth);
            o.addProperty("birthYear", birth == null ? -1 : birth.getYear());
            o.addProperty("birthMonth", birth == null ? -1 : birth.getMonthValue());
            o.addProperty("birthDay", birth == null ? -1 : birth.getDayOfMonth());
            o.addProperty("isVerified", true);
            o.addProperty("isDevice", false);
            o.addProperty("profileImageUrl", user.avatarKey == null ? "" : ex.base() + "avatar/" + user.avatarKey + ".jpg");
            o.addProperty("registrationDate", user.registered == null ? "" : user.registered + "T00:00:00Z");
            o.addProperty("firstName", user.firstName);
            o.addProperty("lastName", user.lastName);
            o.addProperty("gender", user.gender == null ? "" : user.gender);
            o.addProperty("dateOfBirth", user.dateOfBirth == null ? "" : user.dateOfBirth + "T00:00:00");
            o.addProperty("mobilePhoneNumber", user.mobilePhoneNumber == null ? "" : user.mobilePhoneNumber);
            return data(o);
        }
    }

    /**
     * ProfileUpdateRequest (PATCH; PUT and POST alike) {firstName, lastName, gender, dateOfBirth,
     * mobilePhoneNumber}: changes the fields the body has (an empty name is kept as it was) ->
     * {data: {isSuccess, userMessage}}. A date that is not yyyy-MM-dd is 422.
     */
    private Object updateProfile(Exchange ex) throws Exception {
        State.User user = ex.user().user;
        JsonObject body = ex.jsonBody();
        String birth = body.has("dateOfBirth") ? date(ex.bodyString("dateOfBirth")) : user.dateOfBirth;
        synchronized (state) {
            String first = ex.bodyString("firstName");
            String last = ex.bodyString("lastName");
            if (first != null && !first.trim().isEmpty()) user.firstName = first.trim();
            if (last != null && !last.trim().isEmpty()) user.lastName = last.trim();
            if (body.has("gender")) user.gender = ex.bodyString("gender");
            if (body.has("mobilePhoneNumber")) user.mobilePhoneNumber = ex.bodyString("mobilePhoneNumber");
            user.dateOfBirth = birth;
        }
        return status(true, "The profile was saved");
    }

    /**
     * AvatarUploadTargetRequest ?imageFormat=jpg -> UploadTargetResponse {data: {uploadPostUrl,
     * uploadKey}}: a one-hour key; the image is POSTed to uploadPostUrl, then committed.
     */
    private Object avatarUploadTarget(Exchange ex) throws Exception {
        State.User user = ex.user().user;
        String format = ex.query("imageFormat");
        if (format == null || !(format.equals("jpg") || format.equals("png"))) {
            throw new Exchange.HttpError(400, "imageFormat must be jpg or png");
        }
        State.Grant grant = state.issueGrant("avatar-upload", user, 3600);
        grant.values.put("format", format);
        JsonObject o = new JsonObject();
        o.addProperty("uploadPostUrl", ex.base() + "avatar/upload/" + grant.value);
        o.addProperty("uploadKey", grant.value);
        return data(o);
    }

    /** The image bytes for an upload key (the body as sent; a multipart body is kept whole). */
    private Object avatarUpload(Exchange ex) throws Exception {
        State.Grant grant = state.grant("avatar-upload", ex.params.get("key"));
        if (grant == null) throw new Exchange.HttpError(404, "The upload key is not valid or has expired");
        byte[] image = ex.body();
        if (image.length == 0) throw new Exchange.HttpError(400, "The image is empty");
        synchronized (state) {
            grant.values.put("uploaded", "true");
            grant.values.put("type", ex.header("Content-Type") == null ? "image/jpeg" : ex.header("Content-Type"));
            uploads.put(grant.value, image);
        }
        return status(true, "Uploaded");
    }

    /**
     * AvatarCommitRequest {uploadKey} -> {data: {isSuccess}}: the uploaded image becomes the
     * caller's profile image. A key of another user, used up, or with nothing uploaded is 404.
     */
    private Object avatarCommit(Exchange ex) throws Exception {
        State.User user = ex.user().user;
        String key = ex.bodyString("uploadKey");
        synchronized (state) {
            State.Grant grant = state.grant("avatar-upload", key);
            if (grant == null || grant.user != user || !uploads.containsKey(key)) {
                throw new Exchange.HttpError(404, "Nothing was uploaded with this key");
            }
            state.takeGrant("avatar-upload", key);
            user.avatar = uploads.remove(key);
            user.avatarType = grant.values.get("type");
            user.avatarKey = key;
        }
        JsonObject o = new JsonObject();
        o.addProperty("isSuccess", true);
        return data(o);
    }

    /** The committed avatar of a user, by its key (the profile's profileImageUrl). */
    private Object avatar(Exchange ex) throws Exception {
        String key = ex.params.get("file").replaceFirst("\\.jpg$", "");
        synchronized (state) {
            for (State.User u : state.users.values()) {
                if (key.equals(u.avatarKey) && u.avatar != null) return new Exchange.Raw(200, u.avatarType, u.avatar);
            }
        }
        throw new Exchange.HttpError(404, "No such image");
    }

    /**
     * ChangePasswordRequest {authorizationMethod "oldpassword", oldpassword, password} -> {data:
     * {isSuccess, userMessage}}: isSuccess false when the old password is wrong or the new one
     * too short.
     */
    private Object changePassword(Exchange ex) throws Exception {
        State.User user = ex.user().user;
        if (!"oldpassword".equals(ex.bodyString("authorizationMethod"))) {
            throw new Exchange.HttpError(400, "authorizationMethod must be oldpassword");
        }
        String old = ex.bodyString("oldpassword");
        String password = ex.bodyString("password");
        synchronized (state) {
            if (old == null || !old.equals(user.password)) return status(false, "The old password is not correct");
            if (password == null || password.length() < 6) return status(false, "The new password needs at least 6 characters");
            user.password = password;
        }
        return status(true, "The password was changed");
    }

    /**
     * CrossSaleAuthRequest (no body, no token): a password reset mail for the account named in
     * the path (e-mail or user name), kept in the user's mails -> {data: {isSuccess,
     * userMessage}}; an unknown account is 404.
     */
    private Object requestResetMail(Exchange ex) throws Exception {
        String account = ex.params.get("account");
        synchronized (state) {
            State.User user = state.userByLogin(account);
            if (user == null) throw new Exchange.HttpError(404, "No account is registered as " + account);
            State.Grant grant = state.issueGrant("password-reset", user, 24 * 3600);
            user.mails.add("To " + user.melnevexId + ": reset your password with the key " + grant.value);
            return status(true, "A reset mail was sent to " + user.melnevexId);
        }
    }

    /**
     * AuthorInfo of a new session: accessToken, refreshToken, accessTokenExpiresDate (ISO),
     * accessTokenLifetimeInSeconds, userId, melnevexNumericId, permissionLevel, flags ("d" for
     * a global tester).
     */
    static JsonObject authorInfo(State state, State.User user) {
        State.Session session = state.startSession(user, TOKEN_SECONDS);
        State.Grant refresh = state.issueGrant("account-refresh", user, REFRESH_SECONDS);
        refresh.values.put("session", session.token);
        JsonObject o = new JsonObject();
        o.addProperty("accessToken", session.token);
        o.addProperty("refreshToken", refresh.value);
        o.addProperty("accessTokenExpiresDate", Instant.ofEpochMilli(session.expiresAt).toString());
        o.addProperty("accessTokenLifetimeInSeconds", TOKEN_SECONDS);
        o.addProperty("userId", user.userId);
        o.addProperty("melnevexNumericId", user.userId);
        o.addProperty("permissionLevel", 0);
        o.addProperty("flags", user.globalTester ? "d" : "");
        return o;
    }

    /**
     * Records the device of a sign-in. A native sign-in names it "deva/{device id}"; other ids
     * (the website's, an empty one) are no device. A device not yet known is added if the user
     * has room, else the sign-in is refused with 403.
     */
    static void registerDevice(State state, State.User user, String deviceId, String name) throws Exchange.HttpError {
        if (deviceId == null || !deviceId.startsWith(DEVICE_PREFIX) || deviceId.length() == DEVICE_PREFIX.length()) return;
        String id = deviceId.substring(DEVICE_PREFIX.length());
        synchronized (state) {
            for (State.Device d : user.devices) {
                if (d.id.equals(id)) return;
            }
            int limit = user.maxDevices > 0 ? user.maxDevices : DEFAULT_MAX_DEVICES;
            if (user.devices.size() >= limit) {
                throw new Exchange.HttpError(403, "This account is already used on " + limit
                        + " devices. Remove one of them to sign in on this device.");
            }
            State.Device d = new State.Device();
            d.id = id;
            d.key = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
            d.name = name == null || name.isEmpty() ? "Android device" : name;
            user.devices.add(d);
        }
    }

    /** Removes the device of a key; false when the user has none with that key. */
    static boolean removeDevice(State state, State.User user, String key) {
        synchronized (state) {
            for (Iterator<State.Device> it = user.devices.iterator(); it.hasNext(); ) {
                if (it.next().key.equals(key)) {
                    it.remove();
                    return true;
                }
            }
            return false;
        }
    }

    /** The date part of yyyy-MM-dd or yyyy-MM-ddT..., null for none; 422 when it is no date. */
    private static String date(String value) throws Exchange.HttpError {
        if (value == null || value.trim().isEmpty()) return null;
        String day = value.trim().split("T")[0];
        try {
            return LocalDate.parse(day).toString();
        } catch (DateTimeParseException e) {
            throw new Exchange.HttpError(422, "dateOfBirth must be yyyy-MM-dd");
        }
    }

    /** {data: {isSuccess, userMessage}} (ApiStatus). */
    private static JsonObject status(boolean success, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("isSuccess", success);
        o.addProperty("userMessage", message);
        return data(o);
    }

    static JsonObject data(Object value) {
        JsonObject o = new JsonObject();
        o.add("data", Exchange.GSON.toJsonTree(value));
        return o;
    }
}

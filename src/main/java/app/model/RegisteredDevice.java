/*
 * Holds one authorized device as Gson reads it from the device list. With no setters, the three
 * strings come only from the JSON and stay null when their key is absent.
 */
package app.model;

/**
 * One device authorized for the account, as listed by GET user/{userId}/app/{appCode}/authorizeddevices.
 * id is the device's own id (the one the app sends as its device id), key the server's key for
 * removing it, name what the user sees.
 */
public class RegisteredDevice {

    @com.google.gson.annotations.SerializedName("id")
    private String id;

    @com.google.gson.annotations.SerializedName("key")
    private String key;

    @com.google.gson.annotations.SerializedName("name")
    private String name;

    public String getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }
}

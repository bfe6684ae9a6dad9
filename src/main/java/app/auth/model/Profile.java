/*
 * A member's profile, filled either by Gson through the SerializedName keys or from an org.json
 * object. toJson writes it back under the same keys, so the JSON constructor can rebuild it. When
 * values are missing, username falls back to "Guest", text fields to empty strings and numbers to
 * 0.
 */
package app.auth.model;

public class Profile {

    @com.google.gson.annotations.SerializedName("id")
    private int id;

    @com.google.gson.annotations.SerializedName("username")
    private String username;

    @com.google.gson.annotations.SerializedName("name")
    private String name;

    @com.google.gson.annotations.SerializedName("lastname")
    private String lastname;

    @com.google.gson.annotations.SerializedName("email")
    private String email;

    @com.google.gson.annotations.SerializedName("gender")
    private String gender;

    @com.google.gson.annotations.SerializedName("age")
    private int age;

    @com.google.gson.annotations.SerializedName("personalid")
    private String personalId;

    @com.google.gson.annotations.SerializedName("memberTypeID")
    private String memberTypeId;

    @com.google.gson.annotations.SerializedName("memberTypeName")
    private String memberTypeName;
    
    /**
     * Replaces a null username with "Guest" and stores it, so the no-argument guest profile
     * reports "Guest" from then on.
     */
    public String getUsername() {
        if (username == null) {
            username = "Guest";
        }
        return username;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }
    
    public Profile() {
    }

    /**
     * The object must be non-null. Absent keys take the defaults given here, and a non-numeric
     * "age" also reads as 0.
     */
    public Profile(org.json.JSONObject o) {
        id = o.optInt("id", 0);
        username = o.optString("username", "Guest");
        name = o.optString("name", "");
        lastname = o.optString("lastname", "");
        email = o.optString("email", "");
        gender = o.optString("gender", "");
        age = o.optInt("age", 0);
        personalId = o.optString("personalid", "");
        memberTypeId = o.optString("memberTypeID", "");
        memberTypeName = o.optString("memberTypeName", "");
    }

    /**
     * org.json drops any key whose value is null. A fresh no-argument Profile therefore writes
     * only id and age, both 0, plus username once getUsername has been called.
     */
    public org.json.JSONObject toJson() {
        org.json.JSONObject jsonObject = new org.json.JSONObject();
        try {
            jsonObject.put("id", this.id);
            jsonObject.put("username", this.username);
            jsonObject.put("name", this.name);
            jsonObject.put("lastname", this.lastname);
            jsonObject.put("email", this.email);
            jsonObject.put("gender", this.gender);
            jsonObject.put("age", this.age);
            jsonObject.put("personalid", this.personalId);
            jsonObject.put("memberTypeID", this.memberTypeId);
            jsonObject.put("memberTypeName", this.memberTypeName);
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}

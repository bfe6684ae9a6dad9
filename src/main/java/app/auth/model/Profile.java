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
    
    public String getUsername() {
        // A null username reads as "Guest". The field then keeps "Guest", so later toJson calls
        // write it too.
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
    
    /**
     * Fields start null or 0; getUsername still returns "Guest".
     */
    public Profile() {
    }

    /**
     * Missing keys fall back to 0 for numbers, "Guest" for the username and "" for the other
     * strings.
     */
    public Profile(org.d.c_2 o) {
        id = o.a("id", 0);
        username = o.a("username", "Guest");
        name = o.a("name", "");
        lastname = o.a("lastname", "");
        email = o.a("email", "");
        gender = o.a("gender", "");
        age = o.a("age", 0);
        personalId = o.a("personalid", "");
        memberTypeId = o.a("memberTypeID", "");
        memberTypeName = o.a("memberTypeName", "");
    }

    /**
     * Uses the same keys as the JSON constructor. Put errors are printed and the partial object is
     * returned.
     */
    public org.d.c_2 toJson() {
        org.d.c_2 jsonObject = new org.d.c_2();
        try {
            jsonObject.b("id", this.id);
            jsonObject.b("username", this.username);
            jsonObject.b("name", this.name);
            jsonObject.b("lastname", this.lastname);
            jsonObject.b("email", this.email);
            jsonObject.b("gender", this.gender);
            jsonObject.b("age", this.age);
            jsonObject.b("personalid", this.personalId);
            jsonObject.b("memberTypeID", this.memberTypeId);
            jsonObject.b("memberTypeName", this.memberTypeName);
        } catch (org.d.b_2 e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}

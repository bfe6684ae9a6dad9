/*
 * Holds a user's profile as mapped from JSON by Jackson, and writes it back out with Gson in
 * toJson. Getters turn a null field into "" or, for names, "n/a", so callers never get null
 * strings from them, and getDateOfBirth also reformats values that have a time part. GUEST is a
 * shared placeholder built by the three-argument constructor, which fills the fields only when
 * isGuest is true.
 */
package melnevex.lib.ookbeeme.service.user;

import com.google.gson.Gson;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

import melnevex.lib.CommonUtil;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ProfileDetailInfo {

    /**
     * GUEST is public, static and not final, and the class has setters, so a change made through
     * GUEST is seen by every reader of it.
     */
    public static ProfileDetailInfo GUEST = new ProfileDetailInfo("Guest", "", true);

    @JsonProperty("emailAddress")
    private String emailAddress;

    @JsonProperty("birthYear")
    private int birthYear;

    @JsonProperty("birthMonth")
    private int birthMonth;

    @JsonProperty("birthDay")
    private int birthDay;

    @JsonProperty("isVerified")
    private boolean isVerified;

    @JsonProperty("isDevice")
    private boolean isDevice;

    @JsonProperty("profileImageUrl")
    private String profileImageUrl;

    @JsonProperty("registrationDate")
    private String registrationDate;

    @JsonProperty("firstName")
    private String firstName;

    @JsonProperty("lastName")
    private String lastName;

    @JsonProperty("gender")
    private String gender;

    @JsonProperty("dateOfBirth")
    private String dateOfBirth;

    @JsonProperty("mobilePhoneNumber")
    private String mobilePhoneNumber;

    /**
     * Jackson uses this no-argument constructor when mapping JSON; fields absent from the JSON
     * stay null, 0 or false.
     */
    public ProfileDetailInfo() {

    }

    @Override
    public String toString() {
        return "ProfileDetailInfo{" +
                "mEmailAddress='" + emailAddress + '\'' +
                ", mBirthYear=" + birthYear +
                ", mBirthMonth=" + birthMonth +
                ", mBirthDay=" + birthDay +
                ", mIsVerified=" + isVerified +
                ", mIsDevice=" + isDevice +
                ", mProfileImageUrl='" + profileImageUrl + '\'' +
                ", mRegistrationDate='" + registrationDate + '\'' +
                ", mFirstName='" + firstName + '\'' +
                ", mLastName='" + lastName + '\'' +
                ", mGender='" + gender + '\'' +
                ", mDateOfBirth='" + dateOfBirth + '\'' +
                ", mMobilePhoneNumber='" + mobilePhoneNumber + '\'' +
                '}';
    }

    public String getEmailAddress() {
        if (emailAddress == null) return "";
        return emailAddress;
    }

    public String getProfileImageUrl() {
        if (profileImageUrl == null) return "";
        return profileImageUrl;
    }

    public String getFirstName() {
        if (firstName == null) return "n/a";
        return firstName;
    }

    public String getLastName() {
        if (lastName == null) return "n/a";
        return lastName;
    }

    /**
     * First and last name as the menu shows them, e.g. "Anna Berg"; a missing part reads "n/a"
     * as in the name getters.
     */
    public String getDisplayName() {
        // trim() strips only the outer ends: first name "Anna" with last name "" gives "Anna " and
        // then "Anna".
        return (getFirstName() + " " + getLastName()).trim();
    }

    public String getGender() {
        if (gender == null) return "";
        return gender;
    }

    public String getDateOfBirth() {
        if (dateOfBirth == null)
            return "";
        // A value containing a 'T', such as "1990-05-01T00:00:00", goes to CommonUtil.formatDate
        // with the pattern "yyyy-MM-dd"; a value without one is returned unchanged.
        if (dateOfBirth.contains("T")) {
            String[] dt = dateOfBirth.split("T");
            String date = dt[0];
            return CommonUtil.formatDate(dateOfBirth, "yyyy-MM-dd");
        }
        return dateOfBirth;
    }

    public String getMobilePhoneNumber() {
        if (mobilePhoneNumber == null) return "";
        return mobilePhoneNumber;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setMobilePhoneNumber(String mobilePhoneNumber) {
        this.mobilePhoneNumber = mobilePhoneNumber;
    }

    public String toJson() {
        Gson gson = new Gson();
        String json = gson.toJson(this);
        return json;
    }

    /**
     * Birth parts become -1 and strings become "" for a guest. With isGuest false nothing is
     * assigned, so the names passed in are not stored and every field keeps its default.
     */
    public ProfileDetailInfo(String firstName, String lastName, boolean isGuest) {
        if (isGuest) {
            emailAddress = "";
            birthYear = -1;
            birthMonth = -1;
            birthDay = -1;
            isVerified = false;
            isDevice = false;
            profileImageUrl = "";
            registrationDate = "";
            this.firstName = firstName;
            this.lastName = lastName;
            gender = "";
            dateOfBirth = "";
            mobilePhoneNumber = "";
        }
    }
}

/*
 * Builds a user account record from a JSON object and writes it back under the same keys, covering
 * profile fields, a test flag, a registration time, and loyalty card points with their update and
 * expiry days. Missing values come back as empty text, false or zero rather than errors, and dates
 * that fail to parse stay null. The date formats used when reading are repeated in parseToJson, so
 * a written object reads back the same.
 */
package melnevex.lib.data;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountInfo
{
    /**
     * JSON key names shared by the constructor and parseToJson, so changing one changes the stored
     * format in both directions.
     */
    private static final String EMAIL = "Email";
    private static final String FIRSTNAME = "FirstName";
    private static final String ISTEST = "IsTest";
    private static final String ISTHE1CARDUSER = "IsThe1CardUser";
    private static final String LASTNAME = "LastName";
    private static final String REGISTERDATE = "RegisDate";
    private static final String THE1CARDCURRENTREWARDPOINTS = "The1CardCurrentRewardPoints";
    private static final String THE1CARDEXPIREINGPOINTS = "The1CardExpiringPoints";
    private static final String THE1CARDLASTUPDATE = "The1CardLastUpdate";
    private static final String THE1CARDPOINTEXPIREDATE = "The1CardPointExpireDate";
    private static final String The1CARDNUMBER = "The1CardNumber";
    private static final String UserId = "UserId";
    private String _email;
    private String _firstName;
    private String _lastName;
    private boolean _isTest;    
    private Date _regisDate;
    private boolean _isThe1CardUser;
    private String _the1CardNumber;
    private int _the1CardCurrentRewardPoints;
    private Date _the1CardLastUpdate;
    private Date _the1CardPointExpireDate;
    private int _the1CardExpiringPoints;
    private long _userid;


    public AccountInfo(JSONObject json) {


        _email = json.optString(EMAIL);
        _firstName = json.optString(FIRSTNAME);
        _lastName = json.optString(LASTNAME);
        _isTest = json.optBoolean(ISTEST);
        String mDate = json.optString(REGISTERDATE);
        // Registration time is read as day/month/year with a time of day, in the device's default
        // time zone.
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

        // A missing key gives empty text, which fails to parse, so _regisDate stays null and the
        // constructor carries on.
        try {
            _regisDate = format.parse(mDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }


        _isThe1CardUser = json.optBoolean(ISTHE1CARDUSER);
        _the1CardNumber = json.optString(The1CARDNUMBER);
        _the1CardCurrentRewardPoints = json.optInt(THE1CARDCURRENTREWARDPOINTS);

        // A missing key yields the fixed default, and the literal text "null" is swapped for the
        // same default, so both card dates normally parse.
        String lastUpdate = json.optString(THE1CARDLASTUPDATE, "2011/07/01");
        if(lastUpdate == null || lastUpdate.equals("null")){
            lastUpdate = "2011/07/01";
        }

        String eDate = json.optString(THE1CARDPOINTEXPIREDATE, "2011/07/01");
        if(eDate == null || eDate.equals("null")){
            eDate = "2011/07/01";
        }
        // The card dates use a date-only pattern in UTC, so the stored day does not shift with the
        // device's time zone.
        format = new SimpleDateFormat("yyyy/MM/dd");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Both parses share one try, so if the update day fails to parse, the expiry day is never
        // parsed and both stay null.
        try {
            _the1CardLastUpdate = format.parse(lastUpdate);
            _the1CardPointExpireDate = format.parse(eDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        _the1CardExpiringPoints = json.optInt(THE1CARDEXPIREINGPOINTS);
        _userid = json.optLong(UserId);
    }

    public JSONObject parseToJson(){
        JSONObject rt = new JSONObject();
        try {
            rt.put(EMAIL, _email);
            rt.put(FIRSTNAME, _firstName);
            rt.put(LASTNAME, _lastName);
            rt.put(ISTEST, _isTest);
            // A null date is written as empty text, which the constructor then fails to parse, so
            // a null survives a round trip.
            rt.put(REGISTERDATE, _regisDate == null ? "" : new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(_regisDate));
            rt.put(ISTHE1CARDUSER, _isThe1CardUser);
            rt.put(The1CARDNUMBER, _the1CardNumber);
            rt.put(THE1CARDCURRENTREWARDPOINTS, _the1CardCurrentRewardPoints);
            // Must match the pattern and UTC zone used when reading, or reloaded card dates could
            // move by a day.
            SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy/MM/dd");
            sdFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            String lastUpdate = _the1CardLastUpdate == null ? "" : sdFormat.format(_the1CardLastUpdate);
            String lastExpiredate = _the1CardPointExpireDate == null ? "" : sdFormat.format(_the1CardPointExpireDate);
            rt.put(THE1CARDLASTUPDATE,  lastUpdate);
            rt.put(THE1CARDPOINTEXPIREDATE,lastExpiredate);
            rt.put(THE1CARDEXPIREINGPOINTS, _the1CardExpiringPoints);
            rt.put(UserId, _userid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return rt;
    }
    public String getEmail(){
        return _email;
    }
    public String getFirstName(){
        return _firstName;
    }
    public String getLastName(){
        return _lastName;
    }
    public boolean isUserTest(){
        return _isTest;
    }
    public Date getRegisterDate(){
        return _regisDate;
    }
    public boolean isThe1CardUser(){
        return _isThe1CardUser;
    }
    public String getThe1CardNumber(){
        return _the1CardNumber;
    }
    public int getThe1CardCurrentRewardPoint(){
        return _the1CardCurrentRewardPoints;
    }

    public Date getThe1CardLastUpdate(){
        return _the1CardLastUpdate;
    }

    public Date getThe1CardPointExpireDate(){
        return _the1CardPointExpireDate;
    }
    public int getThe1CardExpiringPoints(){
        return _the1CardExpiringPoints;
    }
    public long getUserid(){
        return _userid;
    }
}

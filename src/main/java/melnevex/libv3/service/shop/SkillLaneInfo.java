package melnevex.libv3.service.shop;

import com.google.gson.annotations.SerializedName;

public class SkillLaneInfo
{
    /**
     * Gson fills the fields directly by reflection, not through these setters.
     */
    @SerializedName("BookId")
    private int bookId;
    @SerializedName("Code")
    private String code;
    @SerializedName("CourseId")
    private int courseId;
    @SerializedName("DaysLimit")
    private int daysLimit;
    @SerializedName("Name")
    private String name;
    /**
     * Note the plural key here against the singular "TotalIssue" below; each must match the server
     * spelling exactly.
     */
    @SerializedName("RemainingIssues")
    private int remainingIssues;
    @SerializedName("ReserverCount")
    private int reserverCount;
    /**
     * Kept as the raw string from the response. Nothing here parses it, so callers handle its
     * format and a possible null.
     */
    @SerializedName("ReturnDate")
    private String returnDate;
    @SerializedName("TotalIssue")
    private int totalIssue;


    /**
     * Getter for property 'bookId'.
     *
     * @return Value for property 'bookId'.
     */
    public int getBookId() {
        return bookId;
    }

    /**
     * Setter for property 'bookId'.
     *
     * @param bookId Value to set for property 'bookId'.
     */
    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    /**
     * Getter for property 'code'.
     *
     * @return Value for property 'code'.
     */
    public String getCode() {
        return code;
    }

    /**
     * Setter for property 'code'.
     *
     * @param code Value to set for property 'code'.
     */
    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Getter for property 'courseId'.
     *
     * @return Value for property 'courseId'.
     */
    public int getCourseId() {
        return courseId;
    }

    /**
     * Setter for property 'courseId'.
     *
     * @param courseId Value to set for property 'courseId'.
     */
    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    /**
     * Getter for property 'daysLimit'.
     *
     * @return Value for property 'daysLimit'.
     */
    public int getDaysLimit() {
        return daysLimit;
    }

    /**
     * Setter for property 'daysLimit'.
     *
     * @param daysLimit Value to set for property 'daysLimit'.
     */
    public void setDaysLimit(int daysLimit) {
        this.daysLimit = daysLimit;
    }

    /**
     * Getter for property 'name'.
     *
     * @return Value for property 'name'.
     */
    public String getName() {
        return name;
    }

    /**
     * Setter for property 'name'.
     *
     * @param name Value to set for property 'name'.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Getter for property 'remainingIssues'.
     *
     * @return Value for property 'remainingIssues'.
     */
    public int getRemainingIssues() {
        return remainingIssues;
    }

    /**
     * Setter for property 'remainingIssues'.
     *
     * @param remainingIssues Value to set for property 'remainingIssues'.
     */
    public void setRemainingIssues(int remainingIssues) {
        this.remainingIssues = remainingIssues;
    }

    /**
     * Getter for property 'reserverCount'.
     *
     * @return Value for property 'reserverCount'.
     */
    public int getReserverCount() {
        return reserverCount;
    }

    /**
     * Setter for property 'reserverCount'.
     *
     * @param reserverCount Value to set for property 'reserverCount'.
     */
    public void setReserverCount(int reserverCount) {
        this.reserverCount = reserverCount;
    }

    /**
     * Getter for property 'returnDate'.
     *
     * @return Value for property 'returnDate'.
     */
    public String getReturnDate() {
        return returnDate;
    }

    /**
     * Setter for property 'returnDate'.
     *
     * @param returnDate Value to set for property 'returnDate'.
     */
    public void setReturnDate(String returnDate) {
        this.returnDate = returnDate;
    }

    /**
     * Getter for property 'totalIssue'.
     *
     * @return Value for property 'totalIssue'.
     */
    public int getTotalIssue() {
        return totalIssue;
    }

    /**
     * Setter for property 'totalIssue'.
     *
     * @param totalIssue Value to set for property 'totalIssue'.
     */
    public void setTotalIssue(int totalIssue) {
        this.totalIssue = totalIssue;
    }



}

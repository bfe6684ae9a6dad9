/*
 * Holds one reservation entry read from JSON. Each private field is filled from the key in its
 * SerializedName annotation and exposed through a getter, with no logic or validation of its own.
 */
package services.tk.book;

import com.google.gson.annotations.SerializedName;

public class ReserveItem {
    @SerializedName("itemCode")
    private String itemCode;
    @SerializedName("bookCode")
    private String bookCode;
    @SerializedName("name")
    private String name;
    @SerializedName("description")
    private String description;
    @SerializedName("coverUrl")
    private String coverUrl;
    /**
     * Primitive count, so a response without this key leaves it at 0 rather than null.
     */
    @SerializedName("remainingPeople")
    private int remainingPeople;
    /**
     * Kept as a primitive boolean, so a missing key reads as false; the getter keeps the
     * is-prefixed name without doubling it.
     */
    @SerializedName("isClaimable")
    private boolean isClaimable;
    @SerializedName("itemType")
    private String itemType;
    /**
     * Both date values stay raw strings here; any parsing or formatting is left to whoever
     * displays them.
     */
    @SerializedName("claimValidDateTime")
    private String claimValidDateTime;
    @SerializedName("returnDate")
    private String returnDate;

    public String getItemCode() {
        return itemCode;
    }

    public String getBookCode() {
        return bookCode;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public int getRemainingPeople() {
        return remainingPeople;
    }

    public boolean isClaimable() {
        return isClaimable;
    }

    public String getItemType() {
        return itemType;
    }

    public String getClaimValidDateTime() {
        return claimValidDateTime;
    }

    public String getReturnDate() {
        return returnDate;
    }
}

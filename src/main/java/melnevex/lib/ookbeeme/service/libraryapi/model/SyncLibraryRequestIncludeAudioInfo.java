/*
 * Describes one library item change for sync: its key, whether it is being removed, a timestamp
 * string and an item type. Jackson 1.x maps these to camelCase JSON keys.
 */
package melnevex.lib.ookbeeme.service.libraryapi.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SyncLibraryRequestIncludeAudioInfo
{
    @JsonProperty("key") private String key;
    @JsonProperty("isRemove") private boolean isRemove;
    @JsonProperty("timeStamp") private String timeStamp;
    @JsonProperty("itemType") private String itemType;

    public SyncLibraryRequestIncludeAudioInfo()
    {
    }

    /**
     * The book code goes into key. mItemType must not be null, because it is lower-cased here; for
     * example "Audio" is stored as "audio".
     */
    public SyncLibraryRequestIncludeAudioInfo(String mBookCode, boolean mIsRemove, String mTimeStamp, String mItemType)
    {
        key = mBookCode;
        isRemove = mIsRemove;
        timeStamp = mTimeStamp;
        itemType = mItemType.toLowerCase();
    }

    public String getKey()
    {
        return key;
    }

    public void setKey(String key)
    {
        this.key = key;
    }

    public boolean isRemove()
    {
        return isRemove;
    }

    public void setRemove(boolean remove)
    {
        isRemove = remove;

    }
    public String getTimeStamp()
    {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp)
    {
        this.timeStamp = timeStamp;
    }

    public String getItemType()
    {
        return itemType;
    }

    /**
     * Stores the type exactly as given, without the lower-casing that the four-argument
     * constructor applies.
     */
    public void setItemType(String itemType)
    {
        this.itemType = itemType;
    }
}

/*
 * Describes one library change sent by SyncLibraryAudioRequest: an audio id, a timestamp string
 * and whether the item is removed, serialized under the keys IsRemove, TimeStamp and AudioId.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SyncLibraryAudioRequestInfo {

    @JsonProperty("IsRemove")
    private boolean isRemove;
    @JsonProperty("TimeStamp")
    private String timeStamp;
    @JsonProperty("AudioId")
    private int audioId;

    /**
     * The bookId parameter is stored as audioId, and getBookId and setBookId read and write that
     * same field.
     */
    public SyncLibraryAudioRequestInfo(boolean isRemove, String timeStamp, int bookId) {
        this.isRemove = isRemove;
        this.timeStamp = timeStamp;
        this.audioId = bookId;
    }


    public boolean isRemove() {
        return isRemove;
    }

    public void setRemove(boolean remove) {
        isRemove = remove;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public int getBookId() {
        return audioId;
    }

    public void setBookId(int bookId) {
        this.audioId = bookId;
    }
}

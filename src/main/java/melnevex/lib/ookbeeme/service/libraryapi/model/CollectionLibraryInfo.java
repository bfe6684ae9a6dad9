/*
 * Read-only record for one collection entry in a library response. Jackson fills the private
 * fields straight from the named JSON keys, so no setters are needed, and extra keys are dropped.
 * All four values stay strings, timestamp included, so callers parse them.
 */
package melnevex.lib.ookbeeme.service.libraryapi.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CollectionLibraryInfo {

    @JsonProperty("collectionName")
    private String collectionName;

    @JsonProperty("itemType")
    private String itemType;

    @JsonProperty("key")
    private String key;

    @JsonProperty("syncTimeStamp")
    private String syncTimeStamp;

    public String getCollectionName() {
        return collectionName;
    }

    public String getKey() {
        return key;
    }

    public String getItemType() {
        return itemType;
    }

    public String getSyncTimeStamp() {
        return syncTimeStamp;
    }

}

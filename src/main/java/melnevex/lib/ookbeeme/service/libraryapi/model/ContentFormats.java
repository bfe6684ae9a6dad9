/*
 * Records which file formats (PDF, EPUB, Greelane) a content item supports, and reads it from two
 * JSON shapes. Jackson fills the flags from the server keys "supportsPdf", "supportsEpub" and
 * "supportsGreelane". The org.json constructor and parseToJson use a second key set ("supportPDF"
 * and the rest), so data written by parseToJson reads back through the JSONObject constructor, not
 * through Jackson.
 */
package melnevex.lib.ookbeeme.service.libraryapi.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.json.JSONException;
import org.json.JSONObject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ContentFormats {
    /**
     * Keys for the org.json round trip; they differ from the Jackson property names below.
     */
    private static final String SUPPORT_PDF = "supportPDF";
    private static final String SUPPORT_EPUB = "supportEpub";
    private static final String SUPPORT_GREELANE = "supportGreelane";
    
    @JsonProperty("supportsPdf")
    private boolean supportPdf = false;
    @JsonProperty("supportsEpub")
    private boolean supportEpub = false;
    @JsonProperty("supportsGreelane")
    private boolean supportGreelane = false;
    
    private int ID;
    
    // === Constructor === //
    
    public ContentFormats() {
        
    }
    
    /**
     * Reads the flags in order PDF, EPUB, Greelane; a missing or non-boolean key throws and ends
     * the reads, so later flags keep false. For example, if "supportEpub" is absent, PDF is set
     * but EPUB and Greelane stay false.
     */
    public ContentFormats(JSONObject _JSONData) {
        try {
            supportPdf = _JSONData.getBoolean(SUPPORT_PDF);
            supportEpub = _JSONData.getBoolean(SUPPORT_EPUB);
            supportGreelane = _JSONData.getBoolean(SUPPORT_GREELANE);
        } catch (JSONException e) {
        }
        
    }
    
    // === Getter === //
    
    public boolean isSupportPDF() {
        return supportPdf;
    }
    
    public boolean isSupportEpub() {
        return supportEpub;
    }

    public boolean isSupportGreelane() {
        return supportGreelane;
    }
    
    // === Methods === //
    
    public JSONObject parseToJson() {
        // Writes all three flags under the same keys the JSONObject constructor reads.
        JSONObject _JsonData = new JSONObject();
        try {
            _JsonData.put(SUPPORT_PDF, supportPdf);
            _JsonData.put(SUPPORT_EPUB, supportEpub);
            _JsonData.put(SUPPORT_GREELANE, supportGreelane);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return _JsonData;
    }
    
}

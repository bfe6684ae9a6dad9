/*
 * Indexes the manifest of an OPF package held as JSON so that a content document's href can be
 * mapped to the href of its SMIL media overlay. The constructor fills two maps, and getSmilHref
 * chains them: first href to overlay id, then id to SMIL href.
 */
package melnevex.lib.epub;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EpubOverlayIndex {
    private Map<String, String> overlayIdByHref = new HashMap<>();
    private Map<String, String> smilHrefById = new HashMap<>();

    public EpubOverlayIndex() {
    }

    public EpubOverlayIndex(JSONObject opf) {
        // If package, manifest or an item array is missing, the JSONException is swallowed and
        // both maps stay empty, so every lookup returns null.
        try {
            JSONArray itemArray = opf.getJSONObject("package")
                    .getJSONObject("manifest")
                    .getJSONArray("item");

            for (int i = 0; i < itemArray.length(); i++) {
                JSONObject itemObj = itemArray.optJSONObject(i);
                if (itemObj == null) continue;

                String mediaType = itemObj.optString("media-type", null);
                if (mediaType == null) continue;

                // Using contains rather than equals lets media types that carry extra parameters
                // still match.
                if (mediaType.contains("application/xhtml+xml")) {
                    overlayIdByHref.put(itemObj.optString("href", null),
                            itemObj.optString("media-overlay", null));
                } else if (mediaType.contains("application/smil+xml")) {
                    smilHrefById.put(itemObj.optString("id", null),
                            itemObj.optString("href", null));
                }
            }
        } catch (JSONException e) {
        }
    }

    public String getSmilHref(String xhtmlHref) {
        String optId = overlayIdByHref.get(xhtmlHref);
        return this.smilHrefById.get(optId);
    }
}

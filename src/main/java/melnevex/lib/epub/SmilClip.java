/*
 * Holds one SMIL audio clip: its id, content source, label, begin and end times in milliseconds,
 * and the fragment id that follows the source's '#'.
 */
package melnevex.lib.epub;

public class SmilClip {
    private String clipId;
    private String sourcePath;
    private String label;
    private String fragmentId;
    private long beginMillis;
    private long endMillis;

    public static String PRIMARY_CODE = "v6U8[u";
    public static String SECONDARY_CODE = "vu[6U8";

    public SmilClip(String clipId, String contentSrc, String clipBegin, String clipEnd, String label) {
        this.clipId = clipId;
        this.sourcePath = contentSrc;
        this.label = label;
        // Lower-casing first lets both "ms" and "MS" be stripped, so "1500ms" becomes 1500; any
        // other form, such as "1.5s", makes parseLong throw.
        String begin = clipBegin.toLowerCase().replace("ms", "");
        String end = clipEnd.toLowerCase().replace("ms", "");
        this.beginMillis = Long.parseLong(begin);
        this.endMillis = Long.parseLong(end);

        // "page1.xhtml#p12" gives the fragment p12; a source with no '#', or a fragment containing
        // "empty", leaves it null.
        String[] paths = this.sourcePath.split("#");
        if (paths.length > 1 && !paths[1].contains("empty")) {
            fragmentId = paths[1];
        }
    }

    public long getBeginMillis() {
        return this.beginMillis;
    }

    public long getEndMillis() {
        return this.endMillis;
    }

    public String getLabel() {
        return this.label;
    }

    public String getFragmentId() {
        return this.fragmentId;
    }
}

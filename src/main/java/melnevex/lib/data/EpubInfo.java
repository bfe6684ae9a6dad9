/*
 * Records where an ePub's zip file lives, two path strings, and progress flags for extraction and
 * completion, plus whether the book is ePub 3, has media overlay or is pre-paginated. It is saved
 * with parseToJson and restored from that text by the string constructor.
 */
package melnevex.lib.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Use for load file content
 *
 *
 */
public class EpubInfo
{

    private static final String COMPLETE = "complete";
    private static final String EXTRACT = "extracted";
    private static final String FILEZIP = "fileZip";
    private static final String ISEPUB3 = "isepub3";
    private static final String MEDIA_OVERLAY = "media_overlay";
    private static final String PAGEGINATE = "pre-paginated";
    private static final String PP = "pp";
    private static final String PS = "ps";
    private String _fileZip;

    private String _pp, _ps;

    private boolean _extracted, _complete;

    private boolean isEpub3;


    public void setIsEpub3(boolean val){
        isEpub3 = val;
    }

    public boolean isEpub3(){
        return isEpub3;
    }

    /**
     * All flags start false, and complete, extracted, setMediaOverlay and setPageginate only ever
     * set them to true.
     */
    public EpubInfo(String zip, String pp, String ps){
        this._fileZip = zip;
        this._pp = pp;
        this._ps = ps;


    }



    public String getPP(){
        return _pp;
    }

    public String getPS(){
        return _ps;
    }



    public boolean isComplete(){
        return _complete;
    }

    public boolean isExtracted(){
        return _extracted;
    }

    public String getFilePath(){
        return _fileZip;
    }

    private boolean mMediaOverlay;
    public boolean isMediaOverLay(){
        return mMediaOverlay;
    }

    /**
     * Writes every field under its key; a JSONException is silently ignored.
     */
    public JSONObject parseToJson(){
        JSONObject json = new JSONObject();
        try{
            json.put(FILEZIP, _fileZip);
            json.put(PP, _pp);
            json.put(PS, _ps);
            json.put(EXTRACT, _extracted);
            json.put(COMPLETE, _complete);
            json.put(ISEPUB3, isEpub3);
            json.put(MEDIA_OVERLAY, mMediaOverlay);
            json.put(PAGEGINATE, isPaginate);
        }catch(JSONException e){
        }
        return json;
    }
    public void complete(){
        this._complete = true;
    }
    public void extracted(){
        this._extracted = true;
    }

    public void setMediaOverlay(){
        mMediaOverlay = true;
    }

    private boolean isPaginate;
    public void setPageginate(){
        isPaginate = true;
    }
    public boolean isPaginate(){
        return isPaginate;
    }


    /**
     * fileZip, pp, ps, extracted and complete are required: if one is missing, the error is
     * ignored and that field and every later field keep their defaults. The last three keys are
     * optional and default to false, so text without them still loads.
     */
    public EpubInfo(String json){
        try{
            JSONObject object = new JSONObject(json);
            _fileZip = object.getString(FILEZIP);
            _pp = object.getString(PP);
            _ps = object.getString(PS);
            _extracted = object.getBoolean(EXTRACT);
            _complete = object.getBoolean(COMPLETE);
            isEpub3 = object.optBoolean(ISEPUB3);
            mMediaOverlay = object.optBoolean(MEDIA_OVERLAY, false);
            isPaginate = object.optBoolean(PAGEGINATE, false);
        }catch(JSONException e){
        }
    }

}

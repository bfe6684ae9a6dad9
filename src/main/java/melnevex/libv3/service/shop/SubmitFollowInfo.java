/*
 * Holds a submit call's result as Jackson reads it: a "__type" tag, a numeric result code, a
 * message, two attachment strings and a follow flag. Deserialization writes the fields, and the
 * getters only read them. Both the follow and the wish-list request results use this shape.
 */
package melnevex.libv3.service.shop;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SubmitFollowInfo  implements Serializable {
    private static final long serialVersionUID = 7160218458529859010L;
    @JsonProperty("__type")
    private String _type;

    @JsonProperty("ResultCode")
    private int _resultcode;

    @JsonProperty("Message")
    private String _message;

    @JsonProperty("AttachData")
    private String _attachdata;

    @JsonProperty("AttachData2")
    private String _attachdata2;
    @JsonProperty("IsFollow")
    private boolean _isfollow;

    /**
     * Jackson creates the instance through this empty constructor and then fills the annotated
     * fields directly.
     */
    public SubmitFollowInfo(){

    }

    public String getType(){
        return _type;
    }

    public int getResultCode(){
        return _resultcode;
    }

    public String getMessage(){
        return _message;
    }

    public String getAttachData(){
        return _attachdata;
    }

    public String getAttachData2(){
        return _attachdata2;
    }
    public  boolean getIsFollow(){
        return _isfollow;
    }
}

/*
 * Gson reads the "GetSkilllaneCourseInfosResult" array into SkillLaneInfo objects. The list starts
 * empty, so getResult returns an empty list when the property is absent.
 */
package melnevex.libv3.service.shop;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import melnevex.library.BaseRequestResult;

public class SkillLaneRequestResult extends BaseRequestResult<List<SkillLaneInfo>>
{
    @SerializedName("GetSkilllaneCourseInfosResult")
    private List<SkillLaneInfo> _result = new ArrayList<SkillLaneInfo>();

    @Override
    public List<SkillLaneInfo> getResult() {
        return _result;
    }
}

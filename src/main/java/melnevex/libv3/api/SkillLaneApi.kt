/*
 * GETs {appCodeTK}/widgets/categories relative to the base URL; Retrofit URL-encodes the path
 * value.
 */
package melnevex.libv3.api

import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Path
import melnevex.libv3.service.skilllane.model.SkillLaneExploreCore

interface SkillLaneApi {

    @GET("{appCodeTK}/widgets/categories")
    fun getSkillLanes(@Path("appCodeTK") appCodeTK: String): Observable<SkillLaneExploreCore>


}

package melnevex.libv3.api

import c.b.e_2
import k.c.f_2
import k.c.s
import melnevex.libv3.service.skilllane.model.SkillLaneExploreCore

interface SkillLaneApi {

    /**
     * appCodeTK fills the first path segment and comes from the TK code.
     */
    @f_2(a = "{appCodeTK}/widgets/categories")
    fun getSkillLanes(@s(a = "appCodeTK") appCodeTK: String): e_2<SkillLaneExploreCore>


}

/*
 * Fetches the SkillLane explore list with a GET to the given URL through the SkillLane
 * custom-header rest template, returning SkillLaneExploreCore.
 */
package melnevex.libv3.service.skilllane.model;

import melnevex.lib.ookbeeme.service.user.AuthorizedRequest;

public class SkillLaneExploreJsonRequest extends AuthorizedRequest<SkillLaneExploreCore> {

    public SkillLaneExploreJsonRequest(String url) {
        super(SkillLaneExploreCore.class, url, null);
    }

    @Override
    public SkillLaneExploreCore loadDataFromNetwork() throws Exception {
        return getCustomHeaderRestSkillLane().getForObject(getUrl(), SkillLaneExploreCore.class);
    }
}

/*
 * Versioned response envelope whose payload is a ListSkillLaneExplore.
 */
package melnevex.libv3.service.skilllane.model;

import melnevex.lib.ookbeeme.service.VersionedResponse;

public class SkillLaneExploreCore extends VersionedResponse<ListSkillLaneExplore > {
}

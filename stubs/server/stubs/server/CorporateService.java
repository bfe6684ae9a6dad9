package stubs.server;

/**
 * The corporate course service (the app's ServiceUrls.getCorporateUrl(), base ".../app/", the
 * Retrofit SkillLaneService): GET {tkCode}/widgets/categories, the course categories in the same
 * answer as the course host's (SkillLaneExploreCore). The app sends its course token; the
 * categories are the same for everyone, so it is not read.
 */
final class CorporateService extends Service {

    CorporateService(State state) {
        super(state);
        on("GET", "{app}/widgets/categories", ex -> CoursesService.categories(state, ex.params.get("app")));
    }
}

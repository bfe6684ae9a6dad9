package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * The online-course hosts the app's code names (stubs/hosts): courses-api.example (a course's
 * outline and the stream of a preview chapter, ClientLibraryAPIService) and courses.example (the
 * course categories, ObServiceContext.requestSkillLaneExplore), both answered here, as {"data":
 * ...}. The chapter streams are small MP4 files this server makes (an audio track as long as the
 * chapter), served under content/: a preview chapter to anyone, any other only with the signature
 * that {@link #streamInfo} puts into the URL for a user who owns or borrows the course.
 */
final class CoursesService extends Service {

    CoursesService(State state) {
        super(state);
        on("GET", "app/{app}/course/{course}", this::course);
        on("GET", "app/{app}/course/{course}/chapter/{chapter}", this::previewChapter);
        on("GET", "app/{app}/widgets/categories", this::categories);
        on("GET", "content/course/{course}/{file}", this::chapterFile);
    }

    /**
     * SkillLaneCourseResult: {"data": {id, name, parts: [{id, position, name, course_id,
     * chapters: [{id, name, duration, linkUrl}]}]}}; a chapter's linkUrl is its preview stream
     * call, set only for preview chapters (the app's isHavePreview). 404 for no such course.
     */
    private Object course(Exchange ex) throws Exception {
        return outline(state, ex.params.get("app"), ex.params.get("course"));
    }

    /** A course's outline as {@link #course} answers it; the user library's skilllane course call answers it too. */
    static JsonObject outline(State state, String app, String code) throws Exchange.HttpError {
        synchronized (state) {
            State.Item course = course(state, code);
            JsonArray chapters = new JsonArray();
            for (State.Chapter c : course.chapters) {
                JsonObject o = new JsonObject();
                o.addProperty("id", String.valueOf(c.id));
                o.addProperty("name", c.title);
                o.addProperty("duration", (float) c.seconds);
                o.addProperty("linkUrl", c.preview
                        ? "http://courses-api.example/app/" + app + "/course/" + course.code + "/chapter/" + c.id : null);
                chapters.add(o);
            }
            JsonObject part = new JsonObject();
            part.addProperty("id", course.code + "-1");
            part.addProperty("position", "1");
            part.addProperty("name", "Lessons");
            part.addProperty("course_id", course.code);
            part.add("chapters", chapters);
            JsonArray parts = new JsonArray();
            parts.add(part);
            JsonObject o = new JsonObject();
            o.addProperty("id", Integer.parseInt(course.code));
            o.addProperty("name", course.title);
            o.add("parts", parts);
            return Audio.data(o);
        }
    }

    /**
     * SkillLaneChapterStreamingUrlResult for a preview chapter, sent without a user: {"data": {id,
     * name, duration, hls_streaming_url...}}. 403 for a chapter that is no preview (its stream
     * comes from the user service, for those who own the course); 404 for no such chapter.
     */
    private Object previewChapter(Exchange ex) throws Exception {
        synchronized (state) {
            State.Item course = course(state, ex.params.get("course"));
            State.Chapter chapter = chapter(course, ex.params.get("chapter"));
            if (!chapter.preview) throw new Exchange.HttpError(403, "Chapter " + chapter.id + " is no preview");
            return Audio.data(streamInfo(Audio.local(ex) + "/courses", course, chapter, null));
        }
    }

    /**
     * SkillLaneExploreCore: {"apiVersion", "data": {"widgets": [{title, iconImageUrl, imageUrl,
     * linkUrl}]}}, one widget per course category; its link is the sort menu of the category's
     * list on the widgets host, which the list dialog (SkillLaneFragment) opens with.
     */
    private Object categories(Exchange ex) {
        return categories(state, ex.params.get("app"));
    }

    static JsonObject categories(State state, String app) {
        JsonArray widgets = new JsonArray();
        synchronized (state) {
            for (State.Category c : state.categories.values()) {
                if (!c.group.equals("courses")) continue;
                JsonObject o = new JsonObject();
                o.addProperty("title", c.title);
                o.addProperty("iconImageUrl", "");
                o.addProperty("imageUrl", "");
                o.addProperty("linkUrl", "https://widgets.example/app/" + app + "/widgets/category." + c.code + "/sort");
                widgets.add(o);
            }
        }
        JsonObject o = Audio.data(Audio.items("widgets", widgets));
        o.addProperty("apiVersion", "1.0");
        return o;
    }

    /** GET content/course/{course}/{chapter}.mp4[?u=&sig=]: the chapter's stream, with ranges. */
    private Object chapterFile(Exchange ex) throws Exception {
        synchronized (state) {
            State.Item course = course(state, ex.params.get("course"));
            State.Chapter chapter = chapter(course, ex.params.get("file").replaceFirst("\\.mp4$", ""));
            if (!chapter.preview) {
                State.User user = null;
                try {
                    user = state.users.get(Integer.parseInt(String.valueOf(ex.query("u"))));
                } catch (NumberFormatException e) {
                    // no user: refused below
                }
                if (user == null || !MediaFiles.verify(ex.query("sig"), "course", user.userId, course.code, chapter.id)) {
                    throw new Exchange.HttpError(403, "This stream link is not valid");
                }
                if (!Audio.hasAccess(user, course)) throw new Exchange.HttpError(403, "The course is not yours");
            }
            return MediaFiles.file(ex, MediaFiles.m4a(chapter.seconds), "video/mp4");
        }
    }

    /**
     * The signed-in user's stream of the path's course and chapter (the skilllane chapter calls of
     * the user service and the user library): {"data": streamInfo} for a course the user owns or
     * has on loan, or a preview chapter; 403 otherwise, 404 for no such course or chapter.
     */
    static JsonObject userStream(Exchange ex, State state, State.User user) throws Exchange.HttpError {
        synchronized (state) {
            State.Item course = course(state, ex.params.get("course"));
            State.Chapter chapter = chapter(course, ex.params.get("chapter"));
            if (!chapter.preview && !Audio.hasAccess(user, course)) throw new Exchange.HttpError(403, "You have not got this course");
            return Audio.data(streamInfo(Audio.local(ex) + "/courses", course, chapter, user));
        }
    }

    /**
     * A chapter's stream as SkillLaneChapterStreamingUrlInfo reads it, its URL under base (this
     * service's root on some port, e.g. http://127.0.0.1:80/courses) and, for a user (null for a
     * preview), signed for them. The app's course player (SkillLanePlayerFragment) hands the URL
     * to android.media.MediaPlayer, which plays the MP4 file as it downloads.
     */
    static JsonObject streamInfo(String base, State.Item course, State.Chapter chapter, State.User user) {
        String url = base + "/content/course/" + course.code + "/" + chapter.id + ".mp4";
        if (user != null) url += "?u=" + user.userId + "&sig=" + MediaFiles.sign("course", user.userId, course.code, chapter.id);
        JsonObject o = new JsonObject();
        o.addProperty("id", chapter.id);
        o.addProperty("name", chapter.title);
        o.addProperty("duration", chapter.seconds);
        o.addProperty("hls_streaming_url", url);
        o.addProperty("hls_streaming_url_480", url);
        o.addProperty("hls_streaming_url_720", url);
        o.addProperty("hls_streaming_url_1080", url);
        return o;
    }

    static State.Item course(State state, String code) throws Exchange.HttpError {
        State.Item item = state.items.get(code);
        if (item == null || !item.kind.equals("course")) throw new Exchange.HttpError(404, "No course " + code);
        return item;
    }

    static State.Chapter chapter(State.Item course, String id) throws Exchange.HttpError {
        for (State.Chapter c : course.chapters) {
            if (String.valueOf(c.id).equals(id)) return c;
        }
        throw new Exchange.HttpError(404, "No chapter " + id + " in course " + course.code);
    }
}

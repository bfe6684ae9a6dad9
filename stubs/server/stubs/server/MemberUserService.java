package stubs.server;

/**
 * The member user service (the app's ServiceUrls.getUserApiUrl(), UserRequestFactory's base; the
 * audio requests of MeClientAudioAPIService take it when the app's Me code is its app name): the
 * chapters and chapter downloads of the signed-in user's audiobooks, the same answers as the audio
 * user service gives. No or an unknown token: 401; an audiobook the user neither owns nor
 * borrows: 403.
 */
final class MemberUserService extends Service {

    MemberUserService(State state) {
        super(state);
        on("GET", "app/{app}/audio/{id}/chapters", this::chapters);
        on("GET", "app/{app}/audio/{id}/download/mp4", this::download);
    }

    /** AudioChapterCore: {"data": {"items": [{no, title, duration, fileSize}]}}. */
    private Object chapters(Exchange ex) throws Exception {
        State.User user = ex.user().user;
        synchronized (state) {
            State.Item item = Audio.require(state, ex.params.get("id"));
            Audio.requireAccess(user, item);
            return Audio.chapterList(item);
        }
    }

    /** AudioChapterDownloadCore: {"data": {"items": [{no, fileUrl, k1, contentRevision}]}}. */
    private Object download(Exchange ex) throws Exception {
        State.User user = ex.user().user;
        synchronized (state) {
            State.Item item = Audio.require(state, ex.params.get("id"));
            Audio.requireAccess(user, item);
            return Audio.downloadList(item, user);
        }
    }
}

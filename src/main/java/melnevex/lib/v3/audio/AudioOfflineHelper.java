/*
 * Opens, downloads and syncs audiobooks for the signed-in user, keeping each book's chapter
 * records in local storage in step with the server's chapter lists. Online, two requests run in a
 * chain, the chapter download list and then the chapter info list. Their results are compared with
 * the stored chapter records by chapter number and content revision. Outdated files are then
 * deleted, records are added or removed, and an AudioBook is built for playback. When nothing is
 * fetched, a book with at least one downloaded chapter can be played offline from the stored
 * records, with or without a confirmation dialog. Each step looks up the session user through
 * SessionManager and keys stored records by that user id and the audio book id.
 */
package melnevex.lib.v3.audio;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import melnevex.lib.ookbeeme.service.ApiCallback;
import melnevex.lib.ookbeeme.service.ApiError;
import melnevex.lib.ookbeeme.service.ApiRequestService;
import melnevex.lib.ookbeeme.service.SessionManager;
import melnevex.lib.ookbeeme.service.audioapi.AudioChapterCore;
import melnevex.lib.ookbeeme.service.audioapi.AudioChapterDownloadCore;
import melnevex.lib.ookbeeme.service.audioapi.AudioChapterDownloadInfo;
import melnevex.lib.ookbeeme.service.audioapi.AudioChapterInfo;
import melnevex.lib.ookbeeme.service.audioapi.AudioRetrieveLibraryInfo;
import melnevex.lib.ookbeeme.service.audioapi.ListAudioChapterDownloadInfo;
import melnevex.lib.ookbeeme.service.audioapi.ListAudioChapterInfo;
import melnevex.lib.ookbeeme.service.audioapi.MeClientAudioAPIService;
import melnevex.lib.ookbeeme.service.audioapi.ObAudioBookInfo;
import melnevex.lib.ui.content.model.Issue;
import melnevex.lib.v3.audio.model.ObAudioChapterData;
import melnevex.lib.v3.audio.model.ObAudioLastseen;
import melnevex.lib.v3.audio.model.ObAudioUserData;
import melnevex.lib.v3.audio.player.PlaybackActivity;
import melnevex.lib.v3.config.LibraryManager;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;
import melnevex.lib.v3.data.adapter.usagestorage.UsageItemAudioChapterInfoAdapter;
import melnevex.lib.v3.storage.StorageManager;

public class AudioOfflineHelper {

    /**
     * Shared API service used by fetchChaptersAndPlay to build its requests; downloadAudioBook
     * creates a fresh instance for each call instead.
     */
    private static MeClientAudioAPIService audioApi;

    static {
        audioApi = new MeClientAudioAPIService();
    }

    /**
     * Offline-open entry point that always asks the user first; it goes through
     * openAudioBookWithPrompt, so nothing else happens when no chapter has been downloaded.
     */
    public static void openAudioBook(int audioId, Context context) {
        openAudioBookWithPrompt(audioId, context, true);
    }

    /**
     * Passes an empty retry runnable, so when no stored chapter is downloaded openAudioBookOffline
     * returns without any visible effect.
     */
    public static void openAudioBookWithPrompt(int audioId, Context context, boolean prompt) {
        openAudioBookOffline(audioId, context, prompt, new Runnable() {
            public void run() {

            }
        });
    }

    /**
     * Result sink for downloadAudioBook and syncChapterRevisions: onError receives 408 when the
     * download-list request fails and 409 when the chapter-list request fails, and onDownloaded
     * receives the assembled book.
     */
    public interface DownloadCallback {
        public void onError(int errorCode);
        public void onDownloaded(AudioBook book);
    }

    /**
     * Runs the download-list request and then the chapter-list request, and hands both results to
     * syncChapterRevisions. It returns silently, without calling the callback, when there is no
     * SpiceManager or when the player listener reports cancellation before any step.
     */
    public synchronized static void downloadAudioBook(final Context context, final UserLibraryInfo libraryInfo, final AudioPlayerListener playerListener, final DownloadCallback callback) {
        final SpiceManager spiceManager = LibraryManager.getDefault().getApiSession().getSpiceManager();
        if(spiceManager == null) {
            return;
        }

        // The SpiceManager must be started before execute can process requests, so it is started
        // here on first use with the given context.
        if(! spiceManager.isStarted()) {
            spiceManager.start(context);
        }

        if(playerListener != null && playerListener.isCancelled()) {
            return;
        }

        final MeClientAudioAPIService apiService = new MeClientAudioAPIService();
        // First step of the chain: the chapter download list is fetched with the session token for
        // the book and API version 2.
        spiceManager.execute(apiService.requestListAudioDownload(SessionManager.getInstance().getSession().getUser().getToken(), libraryInfo.getAudioBookID(), MeClientAudioAPIService.VERSION_2), new RequestListener() {
            public void onRequestSuccess(Object _urlList) {
                AudioChapterDownloadCore urlList = (AudioChapterDownloadCore) _urlList;

                handleDownloadList(urlList);
            }

            public void onRequestFailure(SpiceException e) {
                if(callback != null) {
                    callback.onError(408);
                }
            }

            // Second step, run only after the download list arrives; urlList is captured so it can
            // be paired with the chapter list below.
            public void handleDownloadList(final AudioChapterDownloadCore urlList) {
                if(playerListener != null && playerListener.isCancelled()) {
                    return;
                }

                SpringAndroidSpiceRequest request = apiService.requestListAudioChapters(SessionManager.getInstance().getSession().getUser().getToken(), libraryInfo.getAudioBookID(), MeClientAudioAPIService.VERSION_2);
                spiceManager.execute(request, new RequestListener() {
                    public void onRequestSuccess(Object _chapters) {
                        AudioChapterCore chapterList = (AudioChapterCore) _chapters;

                        handleChapters(chapterList);
                    }

                    public void onRequestFailure(SpiceException e) {
                        if(callback != null) {
                            callback.onError(409);
                        }
                    }

                    // Last step: both server lists are now in hand, and cancellation is checked
                    // once more before any local record is touched.
                    public void handleChapters(AudioChapterCore chapterList) {
                        if(playerListener != null && playerListener.isCancelled()) {
                            return;
                        }

                        // The same download list is read twice, into urls and into chapters, and
                        // both are passed to syncChapterRevisions as its download list and its
                        // second list.
                        List<AudioChapterDownloadInfo> urls = ((ListAudioChapterDownloadInfo)urlList.getData()).getList();
                        ObAudioUserData user = ObAudioUserData.find(SessionManager.getInstance().getSession().getUser().getToken().getUserId(), libraryInfo.getAudioBookID(), context);
                        // An id of 0 means no stored user record exists for this user and book
                        // yet. It is filled from the library info only when its title is empty and
                        // then saved, so that chapter records created later have a parent.
                        if(user.getId() == 0) {
                            if(TextUtils.isEmpty(user.getTitle())) {
                                user.parseAudioRetrieveLibraryInfo(libraryInfo.toAudioRetrieveLibraryInfo());
                            }
                            user.save(context);
                        }
                        List<AudioChapterDownloadInfo> chapters = ((ListAudioChapterDownloadInfo) urlList.getData()).getList();
                        syncChapterRevisions(context, libraryInfo, urls, chapterList, chapters, callback);
                    }
                });
            }
        });

    }

    /**
     * Copies the current content revision into the old-revision field and saves it under the
     * ServiceManager user id, so a later comparison of the two sees no pending change. Any Issue
     * that is not a UserLibraryInfo is ignored.
     */
    public static synchronized void markRevisionSaved(Issue issue, Context context) {
        // Set new content revision
        if (issue instanceof UserLibraryInfo) {
            UserLibraryInfo usLibInfo = (UserLibraryInfo) issue;
            usLibInfo.setOldContentRevision(usLibInfo.getContentRevision());
            usLibInfo.saveToDatabase(context, melnevex.lib.api.ServiceManager.getInstance().getStatus().getUserId());
        }
    }

    /**
     * Compares stored chapter records with the server download list. With no stored chapters, or
     * when every chapter matches, records are updated in place and the callback fires on the
     * calling thread. Otherwise a background thread deletes outdated files, adds or drops records,
     * and posts the callback to the main thread.
     */
    public static synchronized void syncChapterRevisions(final Context context, final UserLibraryInfo libraryInfo, final List<AudioChapterDownloadInfo> chapterDownloads, final AudioChapterCore core, final List<AudioChapterDownloadInfo> chapterList2, final DownloadCallback callback) {
        ObAudioUserData userDatas = ObAudioUserData.find(SessionManager.getInstance().getSession().getUser().getToken().getUserId(), libraryInfo.getAudioBookID(), context);

        final ObAudioUserData userData = userDatas;
        final List<ObAudioChapterData> chapterDatas = userData.getChapters(context);
        // No stored chapters counts as a match, because updateChapterData then just creates
        // records from the server lists.
        boolean _match = chapterDatas.size() == 0;

        if(chapterDatas.size() != 0) {
            boolean match = true;

            // A match needs equal counts and, for each download entry, a stored chapter with the
            // same number and revision. Example: stored {1:r2, 2:r3} against server {1:r2, 2:r4}
            // fails at chapter 2 and stops the scan.
            if (chapterDownloads.size() == chapterDatas.size()) {
                for (int i = 0; i < chapterDownloads.size(); i++) {
                    AudioChapterDownloadInfo chapter = chapterDownloads.get(i);
                    boolean matched = false;

                    for (int j = 0; j < chapterDatas.size(); j++) {
                        ObAudioChapterData chapterData = chapterDatas.get(j);

                        if (chapterData.getChapter() == chapter.getNo()) {
                            match = chapterData.getRevision() == chapter.getContentRevision();
                            matched = true;
                        }


                        if (matched) {
                            break;
                        }
                    }

                    // A download entry with no stored chapter of the same number also ends the
                    // match.
                    if (!matched) {
                        match = false;
                    }

                    if (!match) {
                        break;
                    }
                }
            } else {
                match = false;
            }

            _match = match;
        }

        final boolean match = _match;

        // Nothing changed on the server, so records are refreshed with the latest URLs and info
        // and the book is delivered at once.
        if(match) {
            updateChapterData(context, libraryInfo, core, chapterDatas, chapterList2);
            AudioBook book = new AudioBook(libraryInfo.toAudioRetrieveLibraryInfo(),
                    chapterDownloads, ((ListAudioChapterInfo)core.getData()).getList());
            if (callback != null) {
                callback.onDownloaded(book);
            }
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (userData == null || libraryInfo ==  null) {
                        return;
                    }

                    // For each stored chapter whose server revision differs, its local file is
                    // deleted through StorageManager and the record is moved to the new revision.
                    for (int i = 0; i < chapterDatas.size(); i++) {
                        ObAudioChapterData chapterData = chapterDatas.get(i);

                        for (int j = 0; j < chapterDownloads.size(); j++) {
                            AudioChapterDownloadInfo chapter = chapterDownloads.get(j);
                            if (chapterData.getChapter() == chapter.getNo()) {
                                if (chapterData.getRevision() != chapter.getContentRevision()) {
                                    // Old revision
                                    StorageManager.getInstance().deleteTarget(new UsageItemAudioChapterInfoAdapter(chapterData), false);
                                    // Update chapter to the new revision
                                    chapterData.updateToNewRevision(context);
                                }
                            }
                        }
                    }

                    // Set new content revision
                    markRevisionSaved(libraryInfo, context);

                    // The rest of the work only touches the database and lists, so the thread is
                    // lowered to background priority. This happens after the deletes and the
                    // revision save above.
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

                    List<AudioChapterInfo> chapterInfoList = ((ListAudioChapterInfo)core.getData()).getList();

                    // Server chapters with no stored record are inserted at the same index i. This
                    // takes the i-th entries of both server lists, so those lists are expected to
                    // be in the same order.
                    for (int i = 0; i < chapterInfoList.size(); i++) {
                        AudioChapterInfo info = chapterInfoList.get(i);
                        boolean matched = false;

                        for (int j = 0; j < chapterDatas.size(); j++) {
                            ObAudioChapterData chapterData = chapterDatas.get(j);

                            if (chapterData.getChapter() == info.getNo()) {
                                // Chapter Not Changed
                                matched = true;
                            }

                            if (matched) {
                                break;
                            }
                        }

                        if (!matched) {
                            // New Chapter added from server
                            ObAudioChapterData newChapter = new ObAudioChapterData(userData, chapterList2.get(i), chapterInfoList.get(i));
                            // Inserting at i keeps chapterDatas aligned by position with
                            // chapterInfoList for the removal pass below.
                            chapterDatas.add(i, newChapter);
                            chapterDatas.get(i).save(context);
                        }
                    }

                    // This runs only when more records are stored than the server lists. Each
                    // record is checked by position: one whose chapter number differs from the
                    // server entry at the same index, or that lies beyond the server list, has its
                    // file and record deleted.
                    if (chapterDatas.size() > chapterInfoList.size()) {
                        for (int i = 0; i < chapterDatas.size(); i++) {
                            if (i < chapterInfoList.size() && chapterInfoList.get(i).getNo() == chapterDatas.get(i).getChapter()) {
                                // Ignore, the chapter still exists
                            } else {
                                // Delete this chapter because we don't have them anymore
                                StorageManager.getInstance().deleteTarget(new UsageItemAudioChapterInfoAdapter(chapterDatas.get(i)), false);
                                chapterDatas.get(i).delete(context);
                                chapterDatas.remove(i);
                                // Stepping back after remove keeps the loop from skipping the
                                // element that has shifted into index i.
                                i--;
                            }
                        }
                    }

                    updateChapterData(context, libraryInfo, core, chapterDatas, chapterList2);
                    final AudioBook book = new AudioBook(libraryInfo.toAudioRetrieveLibraryInfo(),
                            chapterDownloads, ((ListAudioChapterInfo)core.getData()).getList());
                    // The book is handed over on the main looper because the callback starts
                    // playback, which must run on the UI thread.
                    if (callback != null) {
                        // The callback starts playback, which runs on the UI thread.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onDownloaded(book);
                            }
                        });
                    }
                }
            }).start();
        }
    }

    /**
     * With stored records, each is updated from the download entry and chapter info of the same
     * number and saved. With none, one new record is created and saved for each download entry,
     * paired by index with chapterInfos.
     */
    public static void updateChapterData(Context context, UserLibraryInfo libraryInfo, AudioChapterCore core, List<ObAudioChapterData> chapterData, List<AudioChapterDownloadInfo> downloadInfos) {
        List<AudioChapterInfo> chapterInfos = ((ListAudioChapterInfo) core.getData()).getList();

        // Only the first min(stored, downloaded) records are updated; for example, 5 stored
        // against 3 downloaded updates just the first 3.
        if (chapterData.size() > 0) {
            int smaller = 0;

            if (chapterData.size() < downloadInfos.size()) {
                smaller = chapterData.size();
            } else {
                smaller = downloadInfos.size();
            }

            // j is not reset for each i, so when both lists share the same order each search ends
            // at once. Otherwise j wraps around through the modulo until it finds the stored
            // chapter number.
            for (int i = 0, j = 0; i < smaller; i++) {
                while(chapterData.get(i).getChapter() != downloadInfos.get(j).getNo()) {
                    j++;
                    j = j % downloadInfos.size();
                }

                chapterData.get(i).update(downloadInfos.get(j), chapterInfos.get(j), context);
                chapterData.get(i).save(context);
            }
        } else {
            // The parent user record is looked up again here, since the caller passes only the
            // empty chapter list.
            ObAudioUserData user = ObAudioUserData.find(SessionManager.getInstance().getSession().getUser().getToken().getUserId(), libraryInfo.getAudioBookID(), context);

            List<ObAudioChapterData> newChapters = new ArrayList<>();
            for (int i = 0; i < downloadInfos.size(); i++) {
                newChapters.add(new ObAudioChapterData(user, downloadInfos.get(i), chapterInfos.get(i)));
                newChapters.get(i).save(context);
            }
        }
    }

    /**
     * Plays from stored chapter records without any network call. When none of them is downloaded
     * it runs retry and returns. Otherwise it builds the book from every stored chapter,
     * downloaded or not, makes it current and opens PlaybackActivity, after a confirmation dialog
     * when prompt is true.
     */
    public static void openAudioBookOffline(int audioId, Context context, boolean prompt, final Runnable _retry) {
        final Runnable retry = _retry;
        ObAudioUserData userData = ObAudioUserData.find(SessionManager.getInstance().getSession().getUser().getToken().getUserId(), audioId, context);
        final AudioRetrieveLibraryInfo info = userData.getAudioRetrieveLibraryInfo();
        final List<ObAudioChapterData> chapterData = userData.getChapters(context);

        boolean isDownloaded = false;
        for (int i = 0; i < chapterData.size(); i++) {
            if (chapterData.get(i).isDownloaded()) {
                isDownloaded = true;
                break;
            }
        }

        // One downloaded chapter is enough to allow offline play; retry is the caller's fallback
        // for the case where there is nothing to play.
        if (!isDownloaded) {
            retry.run();
            return;
        }

        final Context _context = context;

        if (prompt) {
            Log.d("Audio.Offline", "DIALOG OFFLINE");

            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(_context);
            alertBuilder.setMessage("Have a problem with internet accessibility, do you want to open in offline mode?")
                    .setTitle("Attention")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The book is built only when the user confirms, from the chapter list
                            // captured when the dialog was created.
                            List<AudioChapter> chapters = new ArrayList<>();

                            for (ObAudioChapterData chapter : chapterData) {
                                chapters.add(chapter.toObAudioChapter());
                            }

                            AudioBook book = new AudioBook(info);
                            book.setChapters(chapters);
                            book.setAsCurrent();
                            dialog.dismiss();

                            Intent intent = new Intent(_context, PlaybackActivity.class);
                            _context.startActivity(intent);

                            Log.d("Audio.Offline", "OPEN OFFLINE");
                        }
                    })
                    .setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            Log.d("Audio.Offline", "CANCEL OFFLINE");
                        }
                    })
                    .create().show();

        } else {
            // Same construction as the dialog's positive button, run at once without asking.
            List<AudioChapter> chapters = new ArrayList<>();

            for (int i = 0; i < chapterData.size(); i++) {
                chapters.add(chapterData.get(i).toObAudioChapter());
            }

            AudioBook book = new AudioBook(info);
            book.setChapters(chapters);
            book.setAsCurrent();

            Intent intent = new Intent(_context, PlaybackActivity.class);
            _context.startActivity(intent);

            Log.d("Audio.Offline", "OPEN OFFLINE");
        }

    }

    /**
     * Shows the loading dialog, then plays locally if any stored chapter is downloaded, or else
     * fetches from the server through fetchChaptersAndPlay. The audio id is parsed from the book's
     * link URL, so a non-numeric id throws NumberFormatException before anything else runs.
     */
    public static void playAudioBook(final Context context, final ObAudioBookInfo _savedAudioBook, final ApiRequestService requestService, final Dialog loading) {
        final ObAudioBookInfo savedAudioBook = _savedAudioBook;
        loading.show();

        int audioId = Integer.parseInt(savedAudioBook.getAudioIdFromLinkUrl());

        ObAudioUserData userData = ObAudioUserData.find(SessionManager.getInstance().getSession().getUser().getToken().getUserId(), audioId, context);
        final AudioRetrieveLibraryInfo info = userData.getAudioRetrieveLibraryInfo();
        final List<ObAudioChapterData> chapterData = userData.getChapters(context);

        boolean isDownloaded = false;
        for (int i = 0; i < chapterData.size(); i++) {
            if (chapterData.get(i).isDownloaded()) {
                isDownloaded = true;
                break;
            }
        }

        // No local audio exists, so the chapter lists are fetched and the loading dialog is left
        // for fetchChaptersAndPlay to dismiss or to check.
        if (!isDownloaded) {
            fetchChaptersAndPlay(context, audioId, savedAudioBook, userData, requestService, loading);
        } else {
            List<AudioChapter> chapters = new ArrayList<>();
            for (ObAudioChapterData chapter : chapterData) {
                chapters.add(chapter.toObAudioChapter());
            }

            AudioBook book = new AudioBook(info);
            book.setChapters(chapters);
            book.setAsCurrent();

            Intent intent = new Intent(context, PlaybackActivity.class);
            context.startActivity(intent);
        }

        // StorageManager is sent the audio id as a string on both branches, right after the fetch
        // has been started or local playback has been launched.
        StorageManager.getInstance().onMessage(String.valueOf(audioId));
    }

    /**
     * Fetches the download list and then the chapter list through the request service's cached
     * execution, syncs the stored chapter records, and launches playback. On any failure, or when
     * the two lists differ in length, it dismisses the dialog and falls back to openAudioBook.
     */
    private static void fetchChaptersAndPlay(final Context context, final int audioId, final ObAudioBookInfo info, final ObAudioUserData user, final ApiRequestService requestService,
                                             final Dialog dialog) {
        SpringAndroidSpiceRequest audioRequest = audioApi.requestListAudioDownload(
                SessionManager.getInstance().getSession().getUser().getToken(),
                audioId,
                MeClientAudioAPIService.VERSION_2);

        // The user id is captured before the requests so each callback can check that the same
        // user is still signed in before writing records.
        final int sessionUserId = SessionManager.getInstance().getSession().getUser().getToken().getUserId();

        if(! SessionManager.getInstance().getSession().isLoggedIn() ||
                sessionUserId != SessionManager.getInstance().getSession().getUser().getToken().getUserId()) {
            return;
        }

        // The cache keys are scoped per user and book; for example, user 42 and audio 7 give
        // "req_42_7" and "reqq_42_7".
        final String cacheKey = "req_" + sessionUserId + "_" + audioId;
        final String cacheRequest = "reqq_" + sessionUserId + "_" + audioId;

        // 5 * 60 * 1000 = 300000 ms, five minutes, is passed with each cached request.
        requestService.executeCached(audioRequest, cacheKey, 5 * 60 * 1000, new ApiCallback<AudioChapterDownloadCore>() {
            @Override
            public void onSuccess(final AudioChapterDownloadCore result) {
                // If the session has logged out or changed user while the request ran, the result
                // is dropped and the dialog is left as it is.
                if(! SessionManager.getInstance().getSession().isLoggedIn() ||
                        sessionUserId != SessionManager.getInstance().getSession().getUser().getToken().getUserId()) {
                    return;
                }

                Log.d("Audio.Service.Downlaod", "Get Data : " + ((ListAudioChapterDownloadInfo) result.getData()).getList().size());

                for (AudioChapterDownloadInfo ch : ((ListAudioChapterDownloadInfo) result.getData()).getList()) {
                    Log.d("Audio.Service.Downlaod", " - " + ch.getNo() + " - " + ch.getFileUrl());
                }
                SpringAndroidSpiceRequest listChapterRequest = audioApi.requestListAudioChapters(
                        SessionManager.getInstance().getSession().getUser().getToken(),
                        audioId,
                        MeClientAudioAPIService.VERSION_2);

                requestService.executeCached(listChapterRequest, cacheRequest, 5 * 60 * 1000, new ApiCallback<AudioChapterCore>() {
                    @Override
                    public void onSuccess(AudioChapterCore _listChapterResult) {
                        if(! SessionManager.getInstance().getSession().isLoggedIn() ||
                                sessionUserId != SessionManager.getInstance().getSession().getUser().getToken().getUserId()) {
                            return;
                        }

                        List<AudioChapterDownloadInfo> _result = ((ListAudioChapterDownloadInfo)result.getData()).getList();
                        List<AudioChapterInfo> listChapterResult = ((ListAudioChapterInfo) _listChapterResult.getData()).getList();
                        ObAudioUserData userData = ObAudioUserData.find(SessionManager.getInstance().getSession().getUser().getToken().getUserId(), audioId, context);
                        if(userData.getId() == 0) {
                            userData.save(context);
                        }

                        List<ObAudioChapterData> chapterData = userData.getChapters(context);

                        // Records are paired by index across the two lists, so unequal lengths
                        // cannot be synced and the offline path is tried instead.
                        if (_result.size() != listChapterResult.size()) {
                            dialog.dismiss();
                            openAudioBook(audioId, context);
                            return;
                        }

                        if (chapterData.size() > 0) {
                            int smaller = 0;

                            if (chapterData.size() < _result.size()) {
                                smaller = chapterData.size();
                            } else {
                                smaller = _result.size();
                            }

                            // Wrap-around matching as in updateChapterData. A stored chapter
                            // number missing from _result is skipped.
                            for (int i = 0, j = 0; i < smaller; i++) {
                                // steps caps the wrap-around search at one full pass over _result.
                                // A stored chapter number that is not in the list then reaches
                                // steps == size and is skipped, leaving j where the search ended.
                                int steps = 0;
                                while(chapterData.get(i).getChapter() != _result.get(j).getNo() && steps < _result.size()) {
                                    j++;
                                    j = j % _result.size();
                                    steps++;
                                }
                                if (steps == _result.size()) {
                                    continue;
                                }

                                chapterData.get(i).update(_result.get(j), listChapterResult.get(j), context);

                                chapterData.get(i).save(context);
                            }
                        } else {
                            // First fetch for this book: one record per server chapter is created
                            // and saved, paired by index.
                            List<ObAudioChapterData> newChapters = new ArrayList<>();
                            for (int i = 0; i < _result.size(); i++) {
                                newChapters.add(new ObAudioChapterData(userData, _result.get(i), listChapterResult.get(i)));
                                newChapters.get(i).save(context);
                            }
                        }

                        // The book shown to the player is built from the two server lists, not
                        // from the stored records.
                        AudioBook book = new AudioBook(info);
                        book.addChapters(((ListAudioChapterDownloadInfo)result.getData()).getList(), ((ListAudioChapterInfo) _listChapterResult.getData()).getList());
                        // Fills the narrator from the stored user record only when the book has
                        // none; this compares with equals, so a null narrator on the book would
                        // throw.
                        if (user.getNarrator()!=null && book.getNarrator().equals("")) {
                            book.setNarrator(user.getNarrator());
                        }

                        // The last-seen chapter number counts from 1 while playAtChapter counts
                        // from 0, so a last-seen chapter 3 gives 2; with no last-seen record it
                        // stays 0.
                        int playAtChapter = 0;
                        ObAudioLastseen lastseen = ObAudioLastseen.find(SessionManager.getInstance().getSession().getUser().getToken().getUserId(), audioId, context);
                        if (lastseen != null) {
                            playAtChapter = lastseen.getChapter() - 1;
                        }

                        Log.d("Audio.Download", "Download from lastseen at " + playAtChapter);

                        launchPlaybackIfShowing(context, playAtChapter, book, dialog);

                    }

                    @Override
                    public void onError(ApiError error) {
                        // Failure of either request falls back to openAudioBook, which offers
                        // offline play only if some chapter is already downloaded.
                        dialog.dismiss();
                        openAudioBook(audioId, context);
                    }
                });

            }

            @Override
            public void onError(ApiError error) {
                dialog.dismiss();
                openAudioBook(audioId, context);
            }
        });
    }

    /**
     * Makes the book current whenever the session is logged in, but opens PlaybackActivity only
     * while the dialog is still showing. If isShowing throws, the exception is swallowed and
     * playback still opens.
     */
    private static void launchPlaybackIfShowing(final Context context, final int audioId, final AudioBook book, final Dialog dialog) {


        if(! SessionManager.getInstance().getSession().isLoggedIn()) {
            return;
        }

        // This is set before the dialog check, so a dismissed dialog still leaves this book as the
        // current one.
        book.setAsCurrent();
        // Dialog is not showing
        try {
            if (!dialog.isShowing()) {
                return;
            }
        } catch(Exception ex) {

        }
        Intent intent = new Intent(context, PlaybackActivity.class);
        context.startActivity(intent);
    }

    /**
     * Quicksort by chapter number that returns a new list for two or more items and the same list
     * for zero or one. The pivot index is ceil(size/2), so 4 items pivot on index 2. Items
     * numbered at or below the pivot go left, except the pivot itself, so equal numbers keep their
     * relative order on the left.
     */
    public static List<ObAudioChapterData> sortChaptersByNumber(List<ObAudioChapterData> chapters) {
        if (chapters.size() <= 1) {
            return chapters;
        }

        int targetChapterIndex = (int) Math.ceil((double)chapters.size() / (double)2);
        ObAudioChapterData targetChapter = chapters.get(targetChapterIndex);

        List<ObAudioChapterData> leftChapters = new ArrayList<>();
        List<ObAudioChapterData> rightChapters = new ArrayList<>();

        for (int i = 0; i < chapters.size(); i++) {
            if (chapters.get(i).getChapter() <= targetChapter.getChapter()) {
                // The pivot is skipped here so it is added exactly once, between the two sorted
                // halves.
                if (i != targetChapterIndex) {
                    leftChapters.add(chapters.get(i));
                }
            } else {
                rightChapters.add(chapters.get(i));
            }
        }

        leftChapters = sortChaptersByNumber(leftChapters);
        rightChapters = sortChaptersByNumber(rightChapters);

        return mergeChapters(leftChapters, targetChapter, rightChapters);
    }

    /**
     * Joins the sorted left part, the pivot and the sorted right part into a new list, in that
     * order.
     */
    private static List<ObAudioChapterData> mergeChapters(List<ObAudioChapterData> leftChapters, ObAudioChapterData targetChapter, List<ObAudioChapterData> rightChapters) {
        List<ObAudioChapterData> output = new ArrayList<>();

        for (int i = 0; i < leftChapters.size(); i++) {
            output.add(leftChapters.get(i));
        }

        output.add(targetChapter);

        for (int i = 0; i < rightChapters.size(); i++) {
            output.add(rightChapters.get(i));
        }

        return output;
    }
}

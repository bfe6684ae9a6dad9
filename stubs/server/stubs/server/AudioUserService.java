package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.format.DateTimeFormatter;

/**
 * The audio user service (the app's ServiceUrls.getAuUserUrl(), MeClientAudioAPIService and
 * TokenRequestFactory): the signed-in user's audiobooks, their chapters and encrypted chapter
 * files, free audiobooks, the audio wish list and the purchase check, answered as {"data": ...}.
 * The user is the one of the token (Authorization: Token token="..."); the user segment of the
 * paths carries whatever id the app has at hand and is not read. No or an unknown token: 401.
 * Chapter files (GET content/...) are served here too, on the https port: the download answer
 * signs each URL for its user.
 */
final class AudioUserService extends Service {

    AudioUserService(State state) {
        super(state);
        String user = "app/{app}/user/{user}/";
        on("GET", user + "library", this::library);
        on("GET", user + "library/{id}", this::book);
        on("DELETE", user + "library/{id}", this::remove);
        on("POST", user + "library/{id}", this::restore);
        on("GET", user + "library/{id}/chapters", this::chapters);
        on("GET", user + "library/{id}/download", this::download);
        on("GET", user + "library/{id}/download/mp4", this::download);
        on("GET", user + "library/{id}/revision", this::revision);
        on("GET", user + "plans", this::plans);
        on("POST", user + "getfree/{id}", this::getFree);
        on("POST", user + "wishlist/add/{id}", this::wishAdd);
        on("DELETE", user + "wishlist/delete/{id}", this::wishDelete);
        on("GET", user + "wishlist/status/{id}", this::wishStatus);
        on("GET", user + "wishlist", this::wishList);
        on("POST", user + "sync", this::sync);
        on("GET", "user/{user}/canpurchase/{id}", this::canPurchase);
        on("GET", "content/{user}/{id}/{file}", this::chapterFile);
        on("GET", "cover/{file}", Covers::png);
    }

    /**
     * AudioRetrieveLibraryCore: {"data": {"items": [...]}}, the audiobooks the user owns or
     * borrows, each with "isRemove" when the user removed it from the library, and its chapters
     * (whose "fileUrl" is the chapter's size in bytes: the app reads that key into a long).
     */
    private Object library(Exchange ex) throws Exception {
        State.User user = ex.user().user;
        JsonArray items = new JsonArray();
        synchronized (state) {
            for (State.Item item : Audio.all(state)) {
                if (!Audio.hasAccess(user, item)) continue;
                JsonObject o = new JsonObject();
                o.addProperty("audioId", Audio.id(item));
                o.addProperty("title", item.title);
                o.addProperty("coverImageUrl", Audio.cover(ex, item));
                o.addProperty("issueDate", item.released);
                o.addProperty("addedDate", item.released);
                o.addProperty("isRemove", user.removed.contains(item.code));
                o.addProperty("narrator", item.narrator);
                o.addProperty("duration", Audio.seconds(item));
                o.addProperty("author", Audio.names(state, item.authors));
                JsonArray chapters = new JsonArray();
                for (State.Chapter c : item.chapters) {
                    JsonObject ch = new JsonObject();
                    ch.addProperty("No", c.id);
                    ch.addProperty("duration", c.seconds);
                    ch.addProperty("name", c.title);
                    ch.addProperty("fileUrl", Audio.fileSize(c));
                    ch.addProperty("format", "mp4");
                    chapters.add(ch);
                }
                o.add("chapters", chapters);
                o.addProperty("permissionLevel", 0);
                items.add(o);
            }
        }
        return Audio.data(Audio.items("items", items));
    }

    /** AudioBookCore: {"data": the audiobook as AudioBookInfo reads it}, for one in the library. */
    private Object book(Exchange ex) throws Exception {
        State.User user = ex.user().user;
        synchronized (state) {
            State.Item item = Audio.require(state, ex.params.get("id"));
            Audio.requireAccess(user, item);
            JsonObject o = new JsonObject();
            o.addProperty("title", item.title);
            o.addProperty("authorName", Audio.names(state, item.authors));
            o.addProperty("publisher", Audio.publisher(state, item));
            o.addProperty("description", item.description);
            o.addProperty("narrator", item.narrator);
            o.addProperty("chapter", item.chapters.size());
            o.addProperty("size", Audio.size(item));
            o.addProperty("coverUrl", Audio.cover(ex, item));
            o.addProperty("language", "en");
            o.addProperty("saleDate", item.released);
            o.addProperty("publishDate", item.released);
            o.addProperty("sampleFileUrl", Audio.sampleUrl(ex, item));
            o.addProperty("format", "mp4");
            o.addProperty("duration", Audio.seconds(item));
            o.addProperty("isFree", item.isFree());
            return Audio.data(o);
        }
    }

    /** Removes an owned audiobook from the library (it stays owned; a restore takes it back). */
    private Object remove(Exchange ex) throws Exception {
        return setRemoved(ex, true);
    }

    private Object restore(Exchange ex) throws Exception {
        return setRemoved(ex, false);
    }

    private Object setRemoved(Exchange ex, boolean removed) throws Exception {
        State.User user = ex.user().user;
        synchronized (state) {
            State.Item item = Audio.require(state, ex.params.get("id"));
            Audio.requireAccess(user, item);
            if (removed) user.removed.add(item.code);
            else user.removed.remove(item.code);
            return Audio.success(true, removed ? "Removed from your library" : "Restored to your library");
        }
    }

    /** AudioChapterCore of an audiobook the user owns or borrows; 403 otherwise. */
    private Object chapters(Exchange ex) throws Exception {
        State.User user = ex.user().user;
        synchronized (state) {
            State.Item item = Audio.require(state, ex.params.get("id"));
            Audio.requireAccess(user, item);
            return Audio.chapterList(item);
        }
    }

    /** AudioChapterDownloadCore (file URLs and keys) of an audiobook the user owns or borrows. */
    private Object download(Exchange ex) throws Exception {
        State.User user = ex.user().user;
        synchronized (state) {
            State.Item item = Audio.require(state, ex.params.get("id"));
            Audio.requireAccess(user, item);
            return Audio.downloadList(item, user);
        }
    }

    /** RevisionCore: {"data": {"contentRevision": 1}}; the data set's chapters have one revision. */
    private Object revision(Exchange ex) throws Exception {
        State.User user = ex.user().user;
        synchronized (state) {
            State.Item item = Audio.require(state, ex.params.get("id"));
            Audio.requireAccess(user, item);
            JsonObject o = new JsonObject();
            o.addProperty("contentRevision", 1);
            return Audio.data(o);
        }
    }

    /**
     * AudioRetrievePackagesCore: {"data": {"data": [plans]}}, the audio subscription plans of the
     * user the path names (the app sends this call without a token). 404 for an unknown user.
     */
    private Object plans(Exchange ex) throws Exception {
        int userId;
        try {
            userId = Integer.parseInt(ex.params.get("user"));
        } catch (NumberFormatException e) {
            throw new Exchange.HttpError(404, "No user " + ex.params.get("user"));
        }
        DateTimeFormatter iso = DateTimeFormatter.ISO_LOCAL_DATE;
        JsonArray plans = new JsonArray();
        synchronized (state) {
            if (!state.users.containsKey(userId)) throw new Exchange.HttpError(404, "No user " + userId);
            for (State.AudioPlan p : state.audioPlans) {
                if (p.user != userId) continue;
                JsonObject o = new JsonObject();
                o.addProperty("subscriptionId", p.id);
                o.addProperty("subscriptionPlanCode", p.code);
                o.addProperty("subscriptionPlanDescription", p.description);
                o.addProperty("isAutoRenewal", p.autoRenewal);
                o.addProperty("startDateUtc", p.start.format(iso) + "T00:00:00Z");
                o.addProperty("endDateUtc", p.start.plusDays(p.days).format(iso) + "T00:00:00Z");
                o.addProperty("quotaDayCount", p.quotaDayCount);
                plans.add(o);
            }
        }
        return Audio.data(Audio.items("data", plans));
    }

    /**
     * AudioGeneralCore: a free audiobook goes into the user's library, {"value": true} (also when
     * it was there already); {"value": false} for one that is not free, which must be bought.
     */
    private Object getFree(Exchange ex) throws Exception {
        State.User user = ex.user().user;
        synchronized (state) {
            State.Item item = Audio.require(state, ex.params.get("id"));
            if (Audio.hasAccess(user, item)) {
                user.removed.remove(item.code);
                return Audio.value(true);
            }
            if (!item.isFree()) return Audio.value(false);
            user.owns.add(item.code);
            user.removed.remove(item.code);
            return Audio.value(true);
        }
    }

    /** AudioGeneralCore: {"value": true} once the audiobook is on the user's wish list. */
    private Object wishAdd(Exchange ex) throws Exception {
        State.User user = ex.user().user;
        synchronized (state) {
            State.Item item = Audio.require(state, ex.params.get("id"));
            user.wishlist.add(item.code);
            return Audio.value(true);
        }
    }

    /** SuccessResponse: isSuccess true when the audiobook was on the list and is gone from it. */
    private Object wishDelete(Exchange ex) throws Exception {
        State.User user = ex.user().user;
        synchronized (state) {
            State.Item item = Audio.require(state, ex.params.get("id"));
            boolean removed = user.wishlist.remove(item.code);
            return Audio.success(removed, removed ? "Removed from your wish list" : "Not on your wish list");
        }
    }

    /** AudioGeneralCore: {"value": whether the audiobook is on the user's wish list}. */
    private Object wishStatus(Exchange ex) throws Exception {
        State.User user = ex.user().user;
        synchronized (state) {
            State.Item item = Audio.require(state, ex.params.get("id"));
            return Audio.value(user.wishlist.contains(item.code));
        }
    }

    /**
     * ObAudioBookInfoCore: the audiobooks of the user's wish list as one widget, in the order they
     * were added, less mature ones when HideMature is set.
     */
    private Object wishList(Exchange ex) throws Exception {
        State.User user = ex.user().user;
        String app = ex.params.get("app");
        JsonArray items = new JsonArray();
        synchronized (state) {
            int order = 1;
            for (String code : user.wishlist) {
                State.Item item = state.items.get(code);
                if (item == null || !item.kind.equals("audio") || ex.hideMature() && item.mature) continue;
                items.add(wishTile(ex, app, item, order++));
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", 0);
        o.addProperty("name", "wishlist");
        o.addProperty("title", "Wish list");
        o.addProperty("linkUrl", "/app/" + app + "/user/" + user.userId + "/wishlist");
        o.addProperty("type", AudioCatalogService.LIST);
        o.addProperty("total", items.size());
        o.addProperty("widgetsIncluded", true);
        o.add("widgets", items);
        return Audio.data(o);
    }

    private JsonObject wishTile(Exchange ex, String app, State.Item item, int order) {
        JsonObject o = new JsonObject();
        int id = Audio.id(item);
        o.addProperty("id", id);
        o.addProperty("name", item.title);
        o.addProperty("title", item.title);
        o.addProperty("authorName", Audio.names(state, item.authors));
        o.addProperty("publisher", Audio.publisher(state, item));
        o.addProperty("coverUrl", Audio.cover(ex, item));
        o.addProperty("imageUrl", Audio.cover(ex, item));
        o.addProperty("samepleFileUrl", Audio.sampleUrl(ex, item));
        o.addProperty("isFree", item.isFree());
        o.addProperty("saleDate", item.released);
        o.addProperty("price", (int) Math.round(item.price));
        o.addProperty("currency", "THB");
        o.addProperty("description", item.description);
        o.addProperty("googlePlayProductId", item.code);
        o.addProperty("paysBuyProductId", item.code);
        o.addProperty("linkUrl", "/app/" + app + "/audio/" + id);
        o.addProperty("orderId", order);
        o.addProperty("type", AudioCatalogService.BOOK);
        o.addProperty("isMatureContent", item.mature);
        o.add("widgets", new JsonArray());
        return o;
    }

    /**
     * GET user/{appId}/canpurchase/{code}: AudioGeneralCore, {"value": true} when the user may buy
     * the item (an item code or audio id; true also clears them to buy it on Google Play, see
     * RedeemService), false when it is already theirs. 404 for no item.
     */
    private Object canPurchase(Exchange ex) throws Exception {
        State.User user = ex.user().user;
        String id = ex.params.get("id");
        synchronized (state) {
            State.Item item = state.items.get(id);
            if (item == null) item = Audio.find(state, id);
            if (item == null) throw new Exchange.HttpError(404, "No item " + id);
            boolean may = !Audio.hasAccess(user, item);
            if (may) state.playCleared.put(item.code, user.userId);
            return Audio.value(may);
        }
    }

    /**
     * SyncLibraryAudioRequest {"Items": [{AudioId, IsRemove, TimeStamp}]}: each audiobook of the
     * user's library is removed or restored as the item says. ValueBooleanCore: true when every
     * item named one of the user's audiobooks (the others are left alone).
     */
    private Object sync(Exchange ex) throws Exception {
        State.User user = ex.user().user;
        JsonElement list = ex.jsonBody().get("Items");
        if (list == null || !list.isJsonArray()) throw new Exchange.HttpError(400, "Items is required");
        boolean all = true;
        synchronized (state) {
            for (JsonElement e : list.getAsJsonArray()) {
                JsonObject o = e.getAsJsonObject();
                State.Item item = o.has("AudioId") ? Audio.find(state, o.get("AudioId").getAsString()) : null;
                if (item == null || !Audio.hasAccess(user, item)) {
                    all = false;
                    continue;
                }
                boolean remove = o.has("IsRemove") && o.get("IsRemove").getAsBoolean();
                if (remove) user.removed.add(item.code);
                else user.removed.remove(item.code);
            }
        }
        return Audio.value(all);
    }

    /**
     * GET content/{user}/{audioId}/{chapter}.oba?sig=: the chapter's encrypted file, with ranges.
     * 403 when the signature is not this server's for that user and chapter, or the user no longer
     * owns or borrows the audiobook.
     */
    private Object chapterFile(Exchange ex) throws Exception {
        String file = ex.params.get("file");
        synchronized (state) {
            State.Item item = Audio.require(state, ex.params.get("id"));
            int chapterNo;
            try {
                chapterNo = Integer.parseInt(file.replaceFirst("\\.oba$", ""));
            } catch (NumberFormatException e) {
                throw new Exchange.HttpError(404, "No chapter file " + file);
            }
            State.Chapter chapter = null;
            for (State.Chapter c : item.chapters) {
                if (c.id == chapterNo) chapter = c;
            }
            if (chapter == null) throw new Exchange.HttpError(404, "No chapter " + chapterNo);
            State.User user;
            try {
                user = state.users.get(Integer.parseInt(ex.params.get("user")));
            } catch (NumberFormatException e) {
                user = null;
            }
            if (user == null || !MediaFiles.verify(ex.query("sig"), "audio", user.userId, item.code, chapter.id)) {
                throw new Exchange.HttpError(403, "This file link is not valid");
            }
            Audio.requireAccess(user, item);
            return MediaFiles.file(ex, MediaFiles.encryptedChapter(item.code, chapter.id, chapter.seconds),
                    "application/octet-stream");
        }
    }
}

/*
 * Keeps an in-memory list of the user's follows behind a lazily created singleton and mirrors
 * follow changes into a widget tree. fetchFollowList replaces the list from the service.
 * updateFollowByCode and updateWidgetFollow build a GetUserFollowInfo from a dotted code and hand
 * it to applyFollow, which edits the list and then, if a widget is held, flips the isFollow flag
 * of the matching sub-widget through setFollowInWidgets. The post methods broadcast sync or
 * refresh events only for a logged-in session.
 */
package melnevex.libv3.utilities;

import java.util.ArrayList;
import java.util.List;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import com.octo.android.robospice.SpiceManager;
import melnevex.lib.analytics.AdapterNotifier;
import melnevex.lib.analytics.AnalyticsEvent;
import melnevex.lib.callback.ResultListener;
import melnevex.lib.response.ApiError;
import melnevex.libv3.api.ServiceHub;
import melnevex.libv3.service.shop.GetUserFollowInfo;
import melnevex.libv3.service.shop.GetUserFollowRequestResult;
import melnevex.libv3.service.shop.WidgetInfo;
import app.auth.SessionManager;

public class FollowManager {

    private static FollowManager instance;
    /**
     * Starts empty; fetchFollowList or setFollowList swap in another list, and applyFollow mutates
     * whichever list is current in place.
     */
    private List<GetUserFollowInfo> followList;
    private WidgetInfo widget = null;
    private FragmentActivity activity;

    private FollowManager() {
        followList = new ArrayList<>();
    }

    public static FollowManager getInstance() {
        if (instance == null) {
            instance = new FollowManager();
        }
        return instance;
    }

    public void setActivity(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Asks for follow types 1 to 4 in one call. Success with a non-null result replaces the whole
     * list, while failures, API errors and not-modified responses leave the current list
     * untouched.
     */
    public void fetchFollowList(SpiceManager spiceManager) {
        List<Byte> types = new ArrayList<>();
        types.add(0, Byte.valueOf((byte) 1));
        types.add(1, Byte.valueOf((byte) 2));
        types.add(2, Byte.valueOf((byte) 3));
        types.add(3, Byte.valueOf((byte) 4));
        ServiceHub.Companion.getInstance().getObServiceAPI().getUserFollows(types, new ResultListener<GetUserFollowRequestResult>() {

            @Override
            public void onSuccess(@NonNull GetUserFollowRequestResult result) {
                handleResult(result);
            }

            @Override
            public void onNotModified(@NonNull GetUserFollowRequestResult cachedResult) {
                handleEmpty(cachedResult);
            }


            @Override
            public void onFailure(@NonNull String errorMessage) {

            }

            @Override
            public void onApiError(@Nullable ApiError error) {

            }

            public void handleResult(GetUserFollowRequestResult result) {
                if (result == null || result.getResult() == null) {
                    return;
                }
                setFollowList(result.getResult());
            }

            public void handleEmpty(GetUserFollowRequestResult result) {

            }
        });
    }

    /**
     * Stores the given reference as is, so later applyFollow edits also change the caller's list.
     */
    public void setFollowList(List<GetUserFollowInfo> list) {
        followList = list;
    }

    public List<GetUserFollowInfo> getFollowList() {
        return followList;
    }

    public WidgetInfo getWidget() {
        return widget;
    }

    /**
     * The id is the part of code before the first '.', and it must parse as an int; a code without
     * '.' makes substring throw. The suffix is rewritten by type: code "42.x" with type 4 becomes
     * "42.Publisher" with id 42. Types other than 1 to 4 keep the given code.
     */
    public void updateFollowByCode(int type, int position, String code, String title, boolean follow) {
        GetUserFollowInfo info = new GetUserFollowInfo();
        String id = code.substring(0, code.indexOf("."));
        if (type == 1) {
            code = id + ".BookCategory";
        } else if (type == 2) {
            code = id + ".MagazineCategory";
        } else if (type == 4) {
            code = id + ".Publisher";
        } else if (type == 3) {
            code = id + ".Author";
        }

        info.setCode(code);
        info.setId(Integer.parseInt(id));
        info.setName(title);
        info.setType(type);
        applyFollow(info, position, follow);

    }

    /**
     * Does nothing unless a widget is held. isAuthor selects the Publisher suffix and type 4;
     * otherwise category 1 gives BookCategory with type 1, and any other category gives
     * MagazineCategory with type 2. category is also passed on as the position that picks the
     * widget group.
     */
    public void updateWidgetFollow(WidgetInfo info, int category, boolean isAuthor, boolean follow, int position) {
        if (widget == null) return;
        GetUserFollowInfo userFollowInfo = new GetUserFollowInfo();

        String code;
        int type = 1;
        String id = info.getId();
        id = id.substring(0, id.indexOf("."));
        if (isAuthor) {
            code = id + ".Publisher";
            type = 4;
        } else {
            if (category == 1) {
                code = id + ".BookCategory";
            } else {
                type = 2;
                code = id + ".MagazineCategory";
            }
        }

        userFollowInfo.setCode(code);
        userFollowInfo.setId(Integer.parseInt(id));
        userFollowInfo.setName(info.getTitle());

        userFollowInfo.setType(type);
        applyFollow(userFollowInfo, category, follow);

    }

    /**
     * Unfollowing removes only the first entry with an equal code. Following appends without a
     * duplicate check, so following one code twice leaves two entries, and a single unfollow still
     * keeps one.
     */
    public void applyFollow(GetUserFollowInfo info, int position, boolean isFollow) {
        if (!isFollow) {
            for (int i = 0; i < followList.size(); i++) {
                if (followList.get(i).getCode().equals(info.getCode())) {
                    followList.remove(i);
                    break;
                }
            }
        } else {
            followList.add(info);
        }

        if (widget == null) {
            return;
        }

        // Type 4 entries may sit in either group, so group 0 is searched first and group 1 only
        // when nothing matched. Other types go straight to group 0 for position 1 and to group 1
        // otherwise.
        if (info.getType() == 4) {
            boolean result = setFollowInWidgets(widget.getSubListSubwidgets().get(0).getSubListSubwidgets(), info, isFollow);
            if (!result) {
                setFollowInWidgets(widget.getSubListSubwidgets().get(1).getSubListSubwidgets(), info, isFollow);
            }
        } else {
            if (position == 1) {
                setFollowInWidgets(widget.getSubListSubwidgets().get(0).getSubListSubwidgets(), info, isFollow);
            } else {
                setFollowInWidgets(widget.getSubListSubwidgets().get(1).getSubListSubwidgets(), info, isFollow);
            }
        }

    }

    /**
     * Matches a sub-widget whose id prefix before '.' equals the numeric id and whose id contains
     * the display type text; info type 3 with id 7 matches "7.author". Direct children are
     * searched first, then the children of the first child, returning true at the first match and
     * false if none matches.
     */
    private boolean setFollowInWidgets(List<WidgetInfo> subwidget, GetUserFollowInfo info, boolean isFollow) {
        String displayType = "";
        if (info.getType() == 3) {
            displayType = "author";
        } else if (info.getType() == 4) {
            displayType = "publisher";
        } else if (info.getType() == 1) {
            displayType = "categories_book";
        } else if (info.getType() == 2) {
            displayType = "categories_magazine";
        }

        String id = String.valueOf(info.getId());

        for (int i = 0; i < subwidget.size(); i++) {
            String value = subwidget.get(i).getId();
            if (value.substring(0, value.indexOf(".")).equals(id) && value.contains(displayType)) {
                subwidget.get(i).setIsFollow(isFollow);
                return true;
            }
        }
        List<WidgetInfo> subSubWidget = subwidget.get(0).getSubListSubwidgets();
        for (int i = 0; i < subSubWidget.size(); i++) {
            String value = subSubWidget.get(i).getId();
            if (value.substring(0, value.indexOf(".")).equals(id) && value.contains(displayType)) {
                subSubWidget.get(i).setIsFollow(isFollow);
                return true;
            }
        }

        return false;
    }


    public void clearFollowList() {
        followList.clear();
    }


    /**
     * Both post methods send an AnalyticsEvent with a null payload through AdapterNotifier, and
     * only while SessionManager reports a logged-in user.
     */
    public void postSyncEvent() {
        if (SessionManager.getInstance().isLoggedIn()) {
            AdapterNotifier.getInstance().notifyChanged(new AnalyticsEvent(AnalyticsEvent.SYNC_FOLLOW, null));
        }
    }

    public void postRefreshEvent() {
        if (SessionManager.getInstance().isLoggedIn()) {
            AdapterNotifier.getInstance().notifyChanged(new AnalyticsEvent(AnalyticsEvent.REFRESH_FOLLOW, null));
        }
    }
}

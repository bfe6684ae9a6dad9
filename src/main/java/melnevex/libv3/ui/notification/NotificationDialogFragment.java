/*
 * Shows the user's notifications in a dialog list. The list starts from one passed in the
 * arguments or, when none is given, from a copy cached in per-user shared preferences. As rows
 * scroll past they are marked read, and the listener's unread count drops by one for each.
 * Reaching the bottom fetches the next 25 after the last shown id and appends them. The list is
 * written to the preferences and handed to the listener when scrolling settles and when the
 * fragment is destroyed. userId must be set before any preference access, and the listener must be
 * set, since marking, clicks and saving call it.
 */
package melnevex.libv3.ui.notification;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Observable;

import melnevex.lib.PlaybackListener;
import melnevex.lib.analytics.BaseFragment;
import melnevex.lib.app.StorageConfig;
import melnevex.lib.callback.ResultListener;
import melnevex.lib.ookbeeme.service.SessionManager;
import melnevex.lib.ookbeeme.services.message.GetNotificationsCore;
import melnevex.lib.ookbeeme.services.message.ListNotificationInfo;
import melnevex.lib.ookbeeme.services.message.NotificationsInfo;
import melnevex.lib.response.ApiError;
import melnevex.lib.v3.config.LibraryManager;
import melnevex.library.AppResources;
import melnevex.libv3.api.ServiceHub;

public class NotificationDialogFragment extends BaseFragment {
    private ListView listView;
    /**
     * True while a page request is out, or after an empty page or an API error. The scroll
     * listener fetches only when it is false.
     */
    private boolean loading;
    /**
     * The adapter reads this field on every call, so reassigning it, as the API error path does,
     * changes what is shown.
     */
    private List<NotificationsInfo> notifications = new ArrayList<>();
    private RelativeLayout loadingFooter;
    private DisplayImageOptions imageOptions;

    private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);


    /**
     * Together with lastVisibleItem, holds the range seen by the last onScroll call;
     * lastVisibleItem is inclusive.
     */
    private int firstVisibleItem;

    private int lastVisibleItem = 0;
    /**
     * First visible row at the last idle state, used to find rows passed over by a fling.
     */
    private int previousFirstVisibleItem = 0;

    /**
     * lastId is the id after which the next page starts and is refreshed from the last
     * notification before each fetch. filter is passed unchanged to every fetch.
     */
    private String lastId = "n", filter = "0";
    private ArrayAdapter<NotificationsInfo> adapter;
    private NotificationDialogListener listener;
    /**
     * Selects whose preferences hold the cached list; it is read from the session in onCreate and
     * again in onStart.
     */
    private long userId = 0;

    public NotificationDialogFragment() {
        super();
        imageOptions = LibraryManager.getDefault().getImageOptions().createDisplayOptions();
    }

    public NotificationDialogFragment(NotificationDialogListener listener) {
        super();
        this.listener = listener;
        imageOptions = LibraryManager.getDefault().getImageOptions().createDisplayOptions();
    }

    public static NotificationDialogFragment newInstance(ListNotificationInfo data, NotificationDialogListener listener) {
        NotificationDialogFragment f = new NotificationDialogFragment(listener);

        // Supply the notification list as an argument.
        Bundle args = new Bundle();
        // The key must match the one read in onCreate.
        args.putSerializable("list_notification_info", data);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onStart() {
        super.onStart();
        trackScreenView();
        // Started here and stopped in onStop, so the spice manager runs only while the fragment is
        // started.
        spiceManager.start(getActivity());
        // Preferences are keyed by userId.
        userId = SessionManager.getInstance().getSession().getUser().getToken().getUserId();
    }

    @Override
    public void onStop() {
        spiceManager.shouldStop();
        super.onStop();
    }

    /**
     * Loads the notifications from the arguments, or from the offline cache when none were given.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Get the arguments.

        userId = SessionManager.getInstance().getSession().getUser().getToken().getUserId();
        // The arguments are read without a check, so they must be set, as newInstance does. userId
        // is read first because loadOfflineNotifications looks up preferences by it.
        Bundle args = getArguments();
        ListNotificationInfo data = (ListNotificationInfo) args.getSerializable("list_notification_info");
        if (data != null)
            notifications = data.getList();
        else
            notifications = loadOfflineNotifications();

        // Keeps this instance, with its list and listener, across configuration changes instead of
        // recreating it.
        setRetainInstance(true);

        super.onCreate(savedInstanceState);
    }


    private void saveToPreferences(List<NotificationsInfo> data) {
        SharedPreferences prefs = PlaybackListener.getUserPreferences(getActivity(), userId);
        Gson gson = new Gson();
        String offlineNotifications = gson.toJson(data);
        Log.d("database", "save notification in dialog");
        // The whole list is stored as one JSON string; commit writes synchronously on the calling
        // thread.
        prefs.edit().putString("key_offline_notification", offlineNotifications).commit();
    }

    private List<NotificationsInfo> loadOfflineNotifications() {
        SharedPreferences sharedPrefs = PlaybackListener.getUserPreferences(getActivity(), userId);
        // A missing key falls back to the default, which skips parsing. Both that case and a parse
        // failure yield an empty list.
        String result = sharedPrefs.getString("key_offline_notification", "");
        List<NotificationsInfo> list = new ArrayList<>();
        if (!result.isEmpty()) {
            Gson gson = new Gson();
            Type type = new TypeToken<List<NotificationsInfo>>() {
            }.getType();
            try {
                list = gson.fromJson(result, type);
            } catch (Exception ex) {

            }
            Log.d("database", "get data from SharedPreferences in dialog");
        }
        return list;
    }

    /**
     * Create the dialog for this fragment.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Create the dialog, and remove its title.
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        final Window window = dialog.getWindow();
        // requestFeature has to run before the dialog gets any content, so it is called here,
        // before onCreateView.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    /**
     * Create the content view of the fragment: a list of notifications that are marked as read
     * while scrolling and loaded page by page.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(AppResources.Layout.notification_dialog, container);
        loadingFooter = (RelativeLayout) view.findViewById(AppResources.Id.loading_footer);
        listView = (ListView) view.findViewById(AppResources.Id.notification_list);
        listView.setBackgroundColor(Color.WHITE);
        adapter = createAdapter();
        listView.setAdapter(adapter);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only downward moves are handled. Rows from the last idle position up to the
                // current first row were passed over and are marked, then the rows now on screen
                // except the last. For example, with previous 2, first 10 and last 15, rows 2 to 9
                // and 10 to 14 are marked.
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (previousFirstVisibleItem < firstVisibleItem) {
                        for (int i = previousFirstVisibleItem; i < firstVisibleItem; i++) {
                            markRead(i);
                        }
                        for (int i = firstVisibleItem; i < lastVisibleItem; i++) {
                            markRead(i);
                        }
                    }
                    // The list is persisted on each idle state, even when nothing was marked.
                    previousFirstVisibleItem = firstVisibleItem;
                    Log.d("scroll", "mPreviousFirstVisiblePosition :" + previousFirstVisibleItem);
                    Log.d("scroll", "idle");

                    persistNotifications();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Mark the items that were on screen as read, and load the next page at the end of the list.
                for (int i = NotificationDialogFragment.this.firstVisibleItem; i <= lastVisibleItem; i++) {
                    // The loop uses the range stored by the previous call, before the fields below
                    // take the new values. For instance, stored first 3 and last 7 mark rows 3 to
                    // 7.
                    if (notifications.size() > 0) {
                        markRead(i);
                    }
                }
                int lastInScreen = firstVisibleItem + visibleItemCount;
                if ((lastInScreen == totalItemCount) && !(loading)) {
                    loadingFooter.setVisibility(View.VISIBLE);
                    // With an empty list, lastId keeps its previous value.
                    if (notifications.size() != 0) {
                        lastId = String.valueOf(adapter.getItem(notifications.size() - 1).getId());
                    }
                    // fetchNotifications sets loading at once, so later scroll events do not
                    // repeat the request.
                    fetchNotifications(lastId, filter, 25);
                    Log.d("scroll", "load");
                }
                NotificationDialogFragment.this.firstVisibleItem = firstVisibleItem;
                // First 3 with 5 visible gives lastInScreen 8 and lastVisibleItem 7.
                NotificationDialogFragment.this.lastVisibleItem = lastInScreen - 1;
                Log.d("scroll", "mCurrentFirstVisiblePosition :" + NotificationDialogFragment.this.firstVisibleItem);
                Log.d("scroll", "mLastInScreenPosition :" + NotificationDialogFragment.this.lastVisibleItem);

            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                NotificationsInfo notification = (NotificationsInfo) parent.getItemAtPosition(position);
                String linkUrl = notification.getLinkUrl();
                // Rows without a link do nothing. Otherwise the listener opens the link with
                // status 1 and the title, and the dialog closes.
                if (linkUrl != null) {
                    listener.openLink(1, linkUrl, ((NotificationsInfo) parent.getItemAtPosition(position)).getTitle(), null);
                    dismiss();
                }
            }
        });

        return view;
    }

    private void markRead(int i) {
        // The isRead guard lets each row lower the count at most once. The count travels as a
        // string and is parsed here; a non-numeric value makes Integer.parseInt throw
        // NumberFormatException.
        if (!adapter.getItem(i).isRead()) {
            adapter.getItem(i).setRead(true);
            Log.d("scroll", "i " + i + " :" + adapter.getItem(i).isRead());
            int count = Integer.parseInt(listener.getUnreadCount()) - 1;
            listener.setUnreadCount(count + "");

        }
    }

    private ArrayAdapter<NotificationsInfo> createAdapter() {
        // The adapter's own storage stays empty, and count and items come from notifications, so
        // notifyDataSetChanged is enough after that field changes.
        return new ArrayAdapter<NotificationsInfo>(getActivity(), 0) {

            @Override
            public int getCount() {
                return notifications.size();
            }

            public NotificationsInfo getNotification(int pos) {
                return notifications.get(pos);
            }

            @Override
            public NotificationsInfo getItem(int position) {
                return getNotification(position);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = convertView;
                // A row is inflated only when none is offered for reuse. The date text is set only
                // when a send date exists.
                if (row == null) {
                    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    row = inflater.inflate(AppResources.Layout.notification_item, null);
                }
                NotificationsInfo notification = getNotification(position);
                ImageView imgNotification = (ImageView) row.findViewById(AppResources.Id.notification_image);
                TextView title = (TextView) row.findViewById(AppResources.Id.notification_title);
                TextView description = (TextView) row.findViewById(AppResources.Id.notification_detail);

                title.setText(notification.getTitle());
                description.setText(notification.getDetail());

                TextView publishDate = (TextView) row.findViewById(AppResources.Id.notification_date);
                if (notification.getSendDate() != null) {
                    publishDate.setText(formatTimeAgo(notification.getSendDate()));
                }
                return row;
            }
        };
    }


    /**
     * Index 0 of times is read as days (divided by 365 and 30), index 1 as hours and index 2 as
     * minutes. Examples: 800 days gives "2 year ago", 400 gives " Last year ", 90 gives "3 month
     * ago", 30 to 59 days give " Last month" and 1 day gives "1 day ago". With 0 days and 5 hours
     * it gives "5 hour ago".
     */
    private String formatTimeAgo(String sendDate) {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        String dateInString = format.format(calendar.getTime());
        System.out.print("\n" + dateInString + " time ");
        String date = "";
        // The current time is formatted as a string and passed, with the parsed send date, to
        // PlaybackListener.elapsedUnits, which returns the units read below.
        List<Long> times = PlaybackListener.elapsedUnits(PlaybackListener.parseDate(sendDate), dateInString);
        System.out.print("\n" + times.get(0) / 30 + " month ");
        if (times.get(0) >= 365 && (times.get(0) / 365) >= 2) {
            date = times.get(0) / 365 + " year ago";
        } else if (times.get(0) >= 365 && (times.get(0) / 365) < 2) {
            date = " Last year ";
        } else if (times.get(0) / 30 >= 2) {
            date = times.get(0) / 30 + " month ago";
        } else if (times.get(0) / 30 == 1) {
            date = " Last month";
        } else if (times.get(0) != 0) {
            date = times.get(0) + " day ago";
        } else if (times.get(0) == 0 && times.get(1) != 0) {
            date = times.get(1) + " hour ago";
        } else if (times.get(1) == 0) {
            date = times.get(2) + " minute ago";
        }

        return date;
    }

    private void fetchNotifications(String lastId, String filter, int limit) {
        String token = SessionManager.getInstance().getSession().getUser().getToken().getAccessToken();
        // Set before the call returns, so the scroll listener cannot start a second request in the
        // meantime.
        loading = true;
        ServiceHub.Companion.getInstance().getObMeMessageServiceAPI().fetchNotifications(StorageConfig.appName, token, lastId, filter, limit, userId, new ResultListener<GetNotificationsCore>() {

            @Override
            public void onFailure(String error) {

            }

            @Override
            public void onApiError(ApiError apiError) {
                // On an API error the list is swapped for the cached copy. Loading stays true, so
                // scrolling requests no further pages. A list closed by now takes no answer.
                if (!isAdded()) return;
                notifications = loadOfflineNotifications();
                adapter.notifyDataSetChanged();
                loading = true;
                loadingFooter.setVisibility(View.GONE);
            }

            @Override
            public void onNotModified(GetNotificationsCore notificationCore) {
                if (!isAdded()) return;
                // Only a non-empty page turns paging back on. An empty one leaves loading set, so
                // reaching the end of the list stops further requests.
                if (notificationCore.getData().getList().size() > 0)
                    loading = false;
                loadingFooter.setVisibility(View.GONE);
                // The new rows go to the end of the existing list.
                notifications.addAll(notificationCore.getData().getList());
                // Sets the count to the number of unread items in the whole list.
                int unread = 0;
                for (NotificationsInfo n : notifications) {
                    if (!n.isRead())
                        unread++;
                }
                listener.setUnreadCount(unread + "");
                // The merged list is cached right away, so the offline copy includes this page.
                saveToPreferences(notifications);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onSuccess(GetNotificationsCore notificationsCore) {
                // A page the server sends arrives here; it is handled as above.
                onNotModified(notificationsCore);
            }
        });
    }

    private void persistNotifications() {
        // Called on each idle scroll and in onDestroy. The listener receives the list wrapped in a
        // ListNotificationInfo, and the preferences get it as JSON.
        ListNotificationInfo list = new ListNotificationInfo();
        list.setList(notifications);
        listener.saveList(list);
        saveToPreferences(notifications);
    }

    @Override
    protected void createContent() {

    }

    @Override
    protected String getScreenName() {
        return "notifications";
    }

    @Override
    public void onDestroy() {
        // Saves before teardown so that read marks from the last scroll are kept.
        persistNotifications();
        super.onDestroy();
    }

    @Override
    public void update(Observable observable, Object data) {

    }
}

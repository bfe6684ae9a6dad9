/*
 * Shows how much space downloaded books take and lets the user cap it, through one expandable list
 * whose first group is a settings header and whose other groups are book rows and dividers. The
 * header binds used and total sizes, a limit slider, two switches and a check button, while book
 * rows get pin and swipe-to-delete controls. loadStorageLimits and reloadUsage load rows and sizes
 * from DownloadedBookManager, rebuild the shared items list and rewrite the per-user limit
 * preferences through applyStorageLimit. The check button measures usage and, when over the limit,
 * trims storage on a background thread.
 */
package melnevex.libv3.ui.base.screens;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.async.task.TaskLoader;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.concurrent.Executors;

import melnevex.lib.analytics.BaseFragment;
import melnevex.lib.ookbeeme.service.SessionManager;
import melnevex.lib.ookbeeme.service.libraryapi.model.LibraryIssueInfo;
import melnevex.lib.PlaybackListener;
import melnevex.lib.ui.callback.ServiceCallback;
import melnevex.lib.ui.settings.AlertHelper;
import melnevex.library.R;
import melnevex.library.SwipeDetector;
import melnevex.libv3.ui.base.dialog.LoadingDialogHelper;
import melnevex.libv3.utilities.AppContext;
import melnevex.libv3.utilities.DownloadedBookManager;
import melnevex.lib.v3.data.adapter.usagestorage.ReadDownloadedBookListener;
import melnevex.lib.v3.data.adapter.usagestorage.UsageItem;
import melnevex.lib.v3.data.adapter.usagestorage.UsageItemTarget;

/**
 * The list model lives in items and the settings widgets in fields, so the adapter, the load
 * callbacks and the click handlers all act on the same objects; the widget fields stay null until
 * the header row is first drawn.
 */
public class StorageUsageFragment extends BaseFragment {

    private ExpandableListView usageList;
    /**
     * Built by refreshContainer and reading items directly, so every change to items is followed
     * by a notify call on this adapter.
     */
    private BaseExpandableListAdapter listAdapter;
    /**
     * Wrapper returned from onCreateView; being clickable, it takes the touches that reach it
     * instead of letting them fall through to views beneath the fragment.
     */
    private FrameLayout container;
    private View contentView;

    private TextView usedSizeText, totalSizeText, limitSizeText, minLimitText;
    private SeekBar usageSeekBar, limitSeekBar;
    private Switch askDeleteSwitch, autoDeleteSwitch;

    /**
     * limitBytes is written by the check button before each measurement and read in
     * onSizeMeasured, and usedBytes holds the last measured size; e.g. an 800 MB limit is stored
     * as 800 * bytesPerMb.
     */
    private long limitBytes, usedBytes; //in byte
    private LoadingDialogHelper usageHelper;
    private ImageLoader imageLoader;
    private DownloadedBookManager downloadedBookManager;
    /**
     * One swipe helper is shared by every book row: it is attached to the list in setupList and
     * each bound row registers it as its touch listener.
     */
    private SwipeDetector listHelper;
    /**
     * Group model for the adapter: index 0 is the type-0 settings header, added in setupList and
     * re-added whenever a load finishes, followed by the loaded groups. Deletion removes only rows
     * of types 1 and 2, the only ones given a delete handler.
     */
    private List<UsageItemTarget> items;
    private LinearLayout emptyView;
    private LinearLayout loadingView;


    /**
     * The non-view helpers are created at construction so they exist before onCreateView; items
     * starts empty and receives the header in setupList.
     */
    public StorageUsageFragment() {
        imageLoader = ImageLoader.getInstance();
        listHelper = new SwipeDetector();
        items = new ArrayList<>();
    }

    private int initialLimit = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        usageHelper = new LoadingDialogHelper(getActivity());
        downloadedBookManager = DownloadedBookManager.getInstance2();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        trackScreenView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // The content is inflated and the adapter installed only on the first call; later calls
        // return the same container with its existing list and bound header.
        if (container == null) {
            contentView = inflater.inflate(R.layout.fragment_storageusage2, parent, false);
            setupList(contentView);
            createContainer();
            container.addView(contentView);
        }
        return container;
    }

    private void createContainer() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        container = new FrameLayout(getActivity());
        container.setLayoutParams(params);
        container.setClickable(true);
    }

    private void setupList(View contentView) {
        usageList = (ExpandableListView) contentView.findViewById(R.id.usageList);
        // A transparent drawable hides the default expand indicator, since these groups never
        // expand.
        usageList.setGroupIndicator(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        setupGroupClickListener();
        listAdapter = refreshContainer();
        usageList.setAdapter(listAdapter);
        listHelper.setListView(usageList);

        // The header is seeded at once so that the settings row appears before any book data
        // exists, and drawing that row is what starts the first load.
        UsageItem firstItem = new UsageItem();
        items.clear();
        firstItem.setItemType(0);
        //settings header row
        items.add(firstItem);

    }

    private void setupGroupClickListener() {
        usageList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
                // Returning true consumes every group tap, so groups neither expand nor collapse
                // and rows act only through their own buttons and swipe.
                return true;
            }
        });
    }

    private BaseExpandableListAdapter refreshContainer() {
        return new BaseExpandableListAdapter() {
            @Override
            public int getGroupTypeCount() {
                // Four view types match the group types 0 to 3 handled in getGroupView, so the
                // list passes a recycled view only to a group of the same type, and the casts to
                // UsageItemView meet the class they expect.
                return 4;
            }

            @Override
            public int getChildTypeCount() {
                return 1;
            }

            @Override
            public boolean isChildSelectable(int i, int i1) {
                return true;
            }

            @Override
            public Object getChild(int i, int i1) {
                return getChildTarget(i, i1);
            }

            @Override
            public long getChildId(int i, int i1) {
                // Ids are plain positions and hasStableIds is false, so rows are not matched by id
                // across data changes.
                return i1;
            }

            @Override
            public Object getGroup(int i) {
                return getGroupTarget(i);
            }

            @Override
            public int getGroupType(int i) {
                // The type comes from the item itself: 0 is the settings header, 1 and 2 are rows
                // with pin and delete, and 3 is a divider.
                return items.get(i).getItemType();
            }

            public UsageItemTarget getChildTarget(int groupIndex, int childIndex) {
                UsageItemTarget group = items.get(groupIndex);
                // Children are cast to UsageItemTarget without a check, so every child list must
                // hold only that type.
                return (UsageItemTarget) group.getListChild().get(childIndex);
            }

            @Override
            public int getChildrenCount(int i) {
                UsageItemTarget group = items.get(i);
                return group.getListChild().size();
            }

            public UsageItemTarget getGroupTarget(int i) {
                return items.get(i);
            }

            @Override
            public int getGroupCount() {
                return items.size();
            }

            @Override
            public long getGroupId(int i) {
                return i;
            }

            @Override
            public boolean hasStableIds() {
                return false;
            }

            @Override
            public View getChildView(int i, int j, boolean b, View view, ViewGroup viewGroup) {
                return null;
            }

            @Override
            public View getGroupView(int i, boolean b, View view, ViewGroup viewGroup) {
                View groupView = view;
                int groupType = getGroupType(i);
                switch (groupType) {
                    // A recycled row is reused and rebound, because it may have shown a different
                    // item before.
                    case 1:
                        UsageItemTarget target = getGroupTarget(i);
                        //set background

                        if (groupView == null) {
                            groupView = new UsageItemView(getActivity(), imageLoader);
                        }

                        final UsageItemView holder = (UsageItemView) groupView;
                        holder.bindItem(target);
                        final ImageView pinImageView = (ImageView) holder.findViewById(R.id.img_group_pin);
                        //visible icon image
                        ImageView deleteImageView = (ImageView) holder.findViewById(R.id.img_group_delete);

                        //user friendly with swipe icon to delete
                        holder.setTouchListener(listHelper);
                        // Pin and delete listeners are set again on every bind, replacing the ones
                        // left from the item the recycled view showed before.
                        bindPinButton(target, pinImageView);
                        bindDeleteButton(target, holder);

                        //close it just for the fastest ui
                        listHelper.animateClose(holder.getTouchArea(), holder.getIconImage());

                        break;
                    // Type 2 differs from type 1 only in hiding the state icon and clearing its
                    // click handler; the pin, delete and swipe binding is the same.
                    case 2:
                        UsageItemTarget groupTarget = getGroupTarget(i);
                        if (groupView == null) {
                            groupView = new UsageItemView(getActivity(), imageLoader);
                        }

                        final UsageItemView extExpandableView = (UsageItemView) groupView;
                        extExpandableView.bindItem(groupTarget);

                        ImageView exStateIconImage = (ImageView) extExpandableView.findViewById(R.id.img_group_state);
                        ImageView exPinImageView = (ImageView) extExpandableView.findViewById(R.id.img_group_pin);
            ImageView exDeleteImageView = (ImageView) extExpandableView.findViewById(R.id.img_group_delete);
            exStateIconImage.setVisibility(View.GONE);
                        exStateIconImage.setOnClickListener(null);

                        //user friendly with swipe icon to delete
                        extExpandableView.setTouchListener(listHelper);
                        bindPinButton(groupTarget, exPinImageView);
                        bindDeleteButton(groupTarget, extExpandableView);

                        //close it just for the fastest ui
                        listHelper.animateClose(extExpandableView.getTouchArea(), extExpandableView.getIconImage());

                        break;
                    case 0:
                        //settings header
                        if (groupView == null) {
                            // The header is set up only when its view is first created:
                            // setupSettings binds the widget fields and starts loadStorageLimits.
                            // A recycled header therefore keeps its bindings and does not start a
                            // new load.
                            groupView = new InflatedLayout(getActivity());
                            setupSettings(groupView);
                        }
                        break;
                    case 3:
                        //divider
                        UsageItemTarget dividerTarget = getGroupTarget(i);
                        if (groupView == null) {
                            // Inflated with no parent, so layout params declared on the divider
                            // layout's root are not applied.
                            groupView = getActivity().getLayoutInflater().inflate(R.layout.row_usage_divider, null);
                        }

                        TextView label = (TextView) groupView.findViewById(R.id.txt_divider);
                        label.setText(dividerTarget.getText());
                        break;
                }
                return groupView;
            }
        };
    }


    /**
     * Binds the header widgets to fields, restores the two switches, wires the check button and
     * the limit slider, then starts the first load. The load callbacks write to the fields set
     * here, so this must run before they do.
     */
    private void setupSettings(View contentView) {
        usedSizeText = (TextView) contentView.findViewById(R.id.txt_used);
        totalSizeText = (TextView) contentView.findViewById(R.id.txt_total);
        minLimitText = (TextView) contentView.findViewById(R.id.txt_min_limit);
        limitSizeText = (TextView) contentView.findViewById(R.id.txt_limit);

        usageSeekBar = (SeekBar) contentView.findViewById(R.id.seekbar_usage);
        limitSeekBar = (SeekBar) contentView.findViewById(R.id.slide_limit);
        limitSeekBar.getProgressDrawable().setColorFilter(Color.parseColor("#A9A9A9"), PorterDuff.Mode.SRC_IN);

        loadingView = (LinearLayout) contentView.findViewById(R.id.view_loading);
        emptyView = (LinearLayout) contentView.findViewById(R.id.view_empty);

        // Placeholder text shown until a load reports a size above zero.
        usedSizeText.setText(AppContext.getStringOrError(getActivity(), R.string.storage_used_label) + ": - ");
        //load user data
        askDeleteSwitch = (Switch) contentView.findViewById(R.id.checkbox_ask_storage);
        autoDeleteSwitch = (Switch) contentView.findViewById(R.id.checkbox_auto_storage);

        CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // One listener serves both switches and tells them apart by view id; each change
                // is written to the current user's preferences straight away.
                if (compoundButton.getId() == askDeleteSwitch.getId()) {
                    PlaybackListener.getPreferences(getActivity(), SessionManager.getInstance().getSession().getUser().getPreferenceName())
                            .edit()
                            .putBoolean("key_user_storage_ask_before_delete", isChecked)
                            .apply();
                } else if (compoundButton.getId() == autoDeleteSwitch.getId()) {
                    PlaybackListener.getPreferences(getActivity(), SessionManager.getInstance().getSession().getUser().getPreferenceName())
                            .edit()
                            .putBoolean("key_user_storage_auto_delete", isChecked)
                            .apply();
                    // Only the auto-delete switch controls the limit section: turning it on fades
                    // the section in, and turning it off hides it.
                    setLayoutVisibility(isChecked, contentView);
                }
                compoundButton.setChecked(isChecked);
            }
        };
        // Saved values are applied before the listener is attached, so restoring them neither
        // rewrites the preferences nor runs the fade-in.
        askDeleteSwitch.setChecked(isAskBeforeDelete());
        autoDeleteSwitch.setChecked(isAutoDelete());
        askDeleteSwitch.setOnCheckedChangeListener(listener);
        autoDeleteSwitch.setOnCheckedChangeListener(listener);

        Button checkButton = (Button) contentView.findViewById(R.id.btn_check_usage);
        final ProgressBar loadingBar = (ProgressBar) contentView.findViewById(R.id.loading_usage);
        final ServiceCallback callback = new ServiceCallback() {
            @Override
            public void onSizeMeasured(long bytes) {
                // The measurement can finish after the fragment has left its activity; returning
                // early keeps getActivity and the views from being used then.
                if (!isAdded()) {
                    return;
                }
                int mLimitMB = DownloadedBookManager.getInstance2().getStorageLimitMb(getActivity());
                final long mLimitBytes = mLimitMB * downloadedBookManager.bytesPerMb;
                loadingBar.setVisibility(View.GONE);
                usedBytes = bytes;

                // limitBytes is set by the check button right before measureSize, so the comparison
                // uses the limit as of that click. mLimitBytes only feeds the dialog text.
                if (usedBytes > limitBytes) {
                    //ask and then delete
                    if (!isAskBeforeDelete()) {
                        //auto delete now
                        clearCache();
                    } else {
                        //ask and delete
                        if (getActivity() != null) {
                            // This dialog is reached only when usage exceeds the limit and
                            // ask-before-delete is on, e.g. 900 MB measured against 800 MB.
                            // Confirming runs the same trim as the automatic path; the cancel
                            // callback is null, so cancelling deletes nothing.
                            AlertHelper.show(getActivity(), true,
                                    AppContext.getStringOrError(getActivity(), R.string.storage_limit_title) + "!",
                                    AppContext.getStringOrError(getActivity(), R.string.storage_limit_message_start) + " "
                                            + Formatter.formatFileSize(getActivity(), mLimitBytes) + " " +
                                            AppContext.getStringOrError(getActivity(), R.string.storage_limit_message_end),
                                    AppContext.getStringOrError(getActivity(), R.string.dialog_confirm),
                                    AppContext.getStringOrError(getActivity(), R.string.dialog_cancel), true, true, new AlertHelper.AlertCallback() {
                                        @Override
                                        public void onConfirm() {
                                            clearCache();
                                        }
                                    }, null);
                        }
                    }
                }
            }

            @Override
            public void onStarted() {
                loadingBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailed() {
                // The measurement could not be made: the loading bar is hidden and nothing is deleted.
                if (isAdded()) {
                    loadingBar.setVisibility(View.GONE);
                }
            }
        };
        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each press reads the manager's limit again, so the comparison uses the value
                // current at the click rather than one read during setup.
                int mLimitMB = DownloadedBookManager.getInstance2().getStorageLimitMb(getActivity());
                // Stored here so onSizeMeasured can compare against it once the usage is known.
                limitBytes = mLimitMB * DownloadedBookManager.getInstance2().bytesPerMb;
                downloadedBookManager.measureSize(callback);
            }
        });

        // The limit section starts in the state of the saved auto-delete preference.
        setLayoutVisibility(isAutoDelete(), contentView);

        // Starts the first load of sizes and rows; the slider listeners are attached right after.
        loadStorageLimits();
        setupSeekBars();
    }


    /**
     * Trims downloads with trimToLimit on a new single-thread executor while a loading dialog is
     * shown, then reloads sizes and rows.
     */
    private void clearCache() {
        final LoadingDialogHelper loadingDialog = new LoadingDialogHelper(getActivity());
        loadingDialog.showMessage(false, "");
        TaskLoader<Object> clearTask = new TaskLoader.Builder<Object>()
                .setTask(new TaskLoader.Task<Object>() {
                    @Override
                    public Object call() {
                        DownloadedBookManager.getInstance2().trimToLimit();
                        return null;
                    }
                })
                .setCallback(new TaskLoader.Callback<Object>() {
                    @Override
                    public void onResult(Object result) {
                        // If the fragment has left its activity by the time the trim ends, nothing
                        // is refreshed or dismissed.
                        if (!isAdded()) {
                            return;
                        }
                        // The reload is started before the dialog closes; it shows its own loading
                        // view until the new sizes arrive.
                        reloadUsage();
                        loadingDialog.dismiss();
                    }
                })
                .setExecutor(Executors.newSingleThreadExecutor())
                .build();
        clearTask.execute();
    }

    /**
     * The limit slider counts megabytes above the minimum maxCacheMb, so a progress p means a
     * limit of p + maxCacheMb, and the usage bar mirrors that absolute value. Example: with
     * maxCacheMb 500 and p 300, the limit is 800 MB, the usage bar shows 800, and 800 is saved on
     * release.
     */
    private void setupSeekBars() {
        limitSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                usageSeekBar.setProgress((int) (i + DownloadedBookManager.getInstance2().maxCacheMb));
                // The label is refreshed only on multiples of 5, e.g. at 300 and 305 but not at
                // 301 to 304; onStopTrackingTouch writes the exact value.
                if (i % 5 == 0) {
                    //reduce calculation
                    limitSizeText.setText(Formatter.formatFileSize(getActivity(), (i * DownloadedBookManager.getInstance2().bytesPerMb) + DownloadedBookManager.getInstance2().maxCacheBytes) + "");
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                //final calculation
                limitSizeText.setText((Formatter.formatFileSize(getActivity(), (seekBar.getProgress() * DownloadedBookManager.getInstance2().bytesPerMb) + DownloadedBookManager.getInstance2().maxCacheBytes) + ""));

                // The saved limit is the absolute megabyte value p + maxCacheMb, not the slider
                // offset.
                usageSeekBar.setProgress((int) (seekBar.getProgress() + DownloadedBookManager.getInstance2().maxCacheMb));
                //store limit
                PlaybackListener.getPreferences(getActivity(), SessionManager.getInstance().getSession().getUser().getPreferenceName())
                        .edit()
                        .putInt("key_user_storage_limit", (int) (seekBar.getProgress() + DownloadedBookManager.getInstance2().maxCacheMb))
                        .apply();
            }
        });
        // Consuming every touch makes the usage bar display-only, so its progress changes only
        // through code.
        usageSeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
    }

    private void setLayoutVisibility(boolean isVisible, View contentView) {
        LinearLayout limitLayout = (LinearLayout) contentView.findViewById(R.id.wrap_layout);
        if (isVisible) {
            // Showing the section fades it in, while hiding it takes effect at once with no
            // animation.
            limitLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
            limitLayout.setVisibility(View.VISIBLE);
        } else {
            limitLayout.setVisibility(View.GONE);
        }
    }

    private void loadStorageLimits() {
        // The saved minimum, or 500 when none is saved, is loaded into the manager's maxCacheMb
        // before the load starts, because every slider offset below is measured from it.
        DownloadedBookManager.getInstance2().maxCacheMb = PlaybackListener.getPreferences(getActivity(), SessionManager.getInstance().getSession().getUser().getPreferenceName())
                .getLong("key_user_storage_min_data_limit", 500);

        downloadedBookManager.loadDownloadedBooks(new ReadDownloadedBookListener() {
            //set initial storage limit in ui
            long usedBytesLocal, usedMb, totalBytes, totalMb, maxProgressMb;
            // Field initializers run when this listener is built, before any callback, so these
            // hold the limit as it was before applyStorageLimit rewrites it in onFinishReadData.
            int initialLimitMb = DownloadedBookManager.getInstance2().getStorageLimitMb(getActivity());
            long initialLimitBytes = initialLimitMb * downloadedBookManager.bytesPerMb;

            @Override
            public void onPrepareUI() {
                //init storage limit

                usageList.setEnabled(false);
                loadingView.setVisibility(View.VISIBLE);
                // This first pass uses the size cached in preferences (0 if none), so the bars
                // have a scale before the real size arrives. The usedMb declared here is a local
                // and leaves the listener's field untouched.
                long used = PlaybackListener.getPreferences(getActivity(), SessionManager.getInstance().getSession().getUser().getPreferenceName())
                        .getLong("key_user_storage_cache_space_used", 0);
                long usedMb = used / downloadedBookManager.bytesPerMb;
                totalBytes = DownloadedBookManager.getInstance2().getTotalBytes(Environment.getExternalStorageDirectory().getPath());

                totalMb = totalBytes / downloadedBookManager.bytesPerMb;
                // Example: total 16000 MB, cached use 1200 MB and minimum 500 MB give a slider
                // range of 16700 and a usage range of 17200, so the slider's top end maps to 17200
                // MB.
                maxProgressMb = totalMb + usedMb - DownloadedBookManager.getInstance2().maxCacheMb;

                limitSeekBar.setMax((int) maxProgressMb);

                //usage include cache + downloaded item
                usageSeekBar.setMax((int) ((totalMb + usedMb)));
                usageSeekBar.setSecondaryProgress((int) usedMb);

                // A limit below 0 takes the else branch, which shows the minimum and saves it as
                // the limit. Otherwise, e.g. 800 MB with a minimum of 500, the slider progress is
                // 300 and the usage progress is 800.
                if (initialLimitMb > -1) {
                    limitSeekBar.setProgress((int) (initialLimitMb - DownloadedBookManager.getInstance2().maxCacheMb));
                    usageSeekBar.setProgress((int) (limitSeekBar.getProgress() + DownloadedBookManager.getInstance2().maxCacheMb));
                    limitSizeText.setText(Formatter.formatFileSize(getActivity(), initialLimitBytes) + "");
                } else {
                    limitSizeText.setText(Formatter.formatFileSize(getActivity(), DownloadedBookManager.getInstance2().maxCacheBytes) + "");
                    //fall back to the minimum limit
                    PlaybackListener.getPreferences(getActivity(), SessionManager.getInstance().getSession().getUser().getPreferenceName())
                            .edit()
                            .putInt("key_user_storage_limit", (int) DownloadedBookManager.getInstance2().maxCacheMb)
                            .apply();
                }
                if (used > 0) {
                    usedSizeText.setText(Formatter.formatFileSize(getActivity(), used));
                } else {
                    usedSizeText.setText(AppContext.getStringOrError(getActivity(), R.string.storage_used_label) + ": - ");
                }

                if (initialLimitMb == -1) {
                    PlaybackListener.getPreferences(getActivity(), SessionManager.getInstance().getSession().getUser().getPreferenceName())
                            .edit()
                            .putInt("key_user_storage_limit", (int) DownloadedBookManager.getInstance2().maxCacheMb)
                            .apply();
                }
                totalSizeText.setText(Formatter.formatFileSize(getActivity(), totalBytes) + "");
                minLimitText.setText(Formatter.formatFileSize(getActivity(), DownloadedBookManager.getInstance2().maxCacheBytes) + "");
            }

            @Override
            public void onFinishReadDownloadUsageItem(List<UsageItemTarget> groups) {
                if (!isAdded()) {
                    return;
                }
                // The list is rebuilt with the header first and the loaded groups after it. The
                // empty view is shown when there are no groups, even though the header row is
                // still there.
                items.clear();
                UsageItem firstItem = new UsageItem();
                firstItem.setItemType(0);
                items.add(firstItem);
                items.addAll(groups);
                listAdapter.notifyDataSetInvalidated();
                listAdapter.notifyDataSetChanged();

                usageList.setEnabled(true);
                if (groups.size() == 0) {
                    //show no data view
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFinishReadData(long size) {
                if (!isAdded()) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                usedBytesLocal = size;
                usedMb = size / downloadedBookManager.bytesPerMb;

                // applyStorageLimit can change maxCacheMb, so the ranges below are recomputed from
                // the new minimum with the measured size instead of the cached one.
                applyStorageLimit(usedMb);
                maxProgressMb = totalMb + usedMb - DownloadedBookManager.getInstance2().maxCacheMb;
                limitSeekBar.setMax((int) maxProgressMb);
                //usage include cache + downloaded item
                usageSeekBar.setMax((int) ((totalMb + usedMb)));
                usageSeekBar.setSecondaryProgress((int) usedMb);

                if (initialLimitMb > -1) {
                    // Uses initialLimitMb from before applyStorageLimit together with the new
                    // minimum.
                    limitSeekBar.setProgress((int) (initialLimitMb - DownloadedBookManager.getInstance2().maxCacheMb));
                    usageSeekBar.setProgress((int) (limitSeekBar.getProgress() + DownloadedBookManager.getInstance2().maxCacheMb));
                    limitSizeText.setText(Formatter.formatFileSize(getActivity(), initialLimitBytes) + "");
                } else {
                    limitSizeText.setText(Formatter.formatFileSize(getActivity(), DownloadedBookManager.getInstance2().maxCacheBytes) + "");
                    //fall back to the minimum limit
                    PlaybackListener.getPreferences(getActivity(), SessionManager.getInstance().getSession().getUser().getPreferenceName())
                            .edit()
                            .putInt("key_user_storage_limit", (int) DownloadedBookManager.getInstance2().maxCacheMb)
                            .apply();
                }

                if (usedBytesLocal > 0) {
                    usedSizeText.setText(Formatter.formatFileSize(getActivity(), usedBytesLocal));
                } else {
                    usedSizeText.setText(AppContext.getStringOrError(getActivity(), R.string.storage_used_label) + ": - ");
                }

            }
        });
    }

    /**
     * Rewrites both limit preferences from the size getTotalBytes reports for external storage
     * plus the given used megabytes, then reloads the manager's minimum. A stored limit at or
     * above that size plus usedMb is cut to the size itself, e.g. a limit of 20000 with 16000 and
     * 1200 becomes 16000, while a smaller one such as 800 is stored unchanged.
     */
    private void applyStorageLimit(long usedMb) {
        //generate a limit by new files
        long downloadSize = DownloadedBookManager.getInstance2().getTotalBytes(Environment.getExternalStorageDirectory().getPath());
        int limitSize = DownloadedBookManager.getInstance2().getStorageLimitMb(getActivity());
        long downloadSizeMb = downloadSize / downloadedBookManager.bytesPerMb;
        if ((limitSize >= (downloadSizeMb + usedMb))) {
            PlaybackListener.getPreferences(getActivity(), SessionManager.getInstance().getSession().getUser().getPreferenceName())
                    .edit()
                    .putInt("key_user_storage_limit", (int) downloadSizeMb)
                    .apply();
        } else if (limitSize < (downloadSizeMb + usedMb)) {
            PlaybackListener.getPreferences(getActivity(), SessionManager.getInstance().getSession().getUser().getPreferenceName())
                    .edit()
                    .putInt("key_user_storage_limit", limitSize)
                    .apply();
        }


        // The minimum becomes the smaller of that size and defaultCacheMb; e.g. 16000 against a
        // defaultCacheMb of 500 stores 500.
        if (downloadSizeMb < DownloadedBookManager.getInstance2().defaultCacheMb) {
            PlaybackListener.getPreferences(getActivity(), SessionManager.getInstance().getSession().getUser().getPreferenceName())
                    .edit()
                    .putLong("key_user_storage_min_data_limit", downloadSizeMb)
                    .apply();
        } else {
            PlaybackListener.getPreferences(getActivity(), SessionManager.getInstance().getSession().getUser().getPreferenceName())
                    .edit()
                    .putLong("key_user_storage_min_data_limit", DownloadedBookManager.getInstance2().defaultCacheMb)
                    .apply();
        }

        // The manager's minimum is read back from the value just written, and maxCacheBytes is
        // recomputed from it, so later slider and label math uses the new minimum.
        DownloadedBookManager.getInstance2().maxCacheMb = PlaybackListener.getPreferences(getActivity(), SessionManager.getInstance().getSession().getUser().getPreferenceName())
                .getLong("key_user_storage_min_data_limit", 500);
        DownloadedBookManager.getInstance2().maxCacheBytes = ((DownloadedBookManager.getInstance2().maxCacheMb) * downloadedBookManager.bytesPerMb);
    }

    /**
     * Refreshes the rows, the used and total labels and the usage bar's secondary progress after a
     * trim or a deletion. Unlike the first load, it leaves the slider ranges and progress as they
     * are, although applyStorageLimit still rewrites the stored limits.
     */
    public void reloadUsage() {
        downloadedBookManager.loadDownloadedBooks(new ReadDownloadedBookListener() {
            long usedBytes, usedMb;

            @Override
            public void onPrepareUI() {
                usageList.setEnabled(false);
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFinishReadDownloadUsageItem(List<UsageItemTarget> groups) {
                if (!isAdded()) {
                    return;
                }
                UsageItem firstItem = new UsageItem();

                items.clear();
                firstItem.setItemType(0);
                items.add(firstItem);
                items.addAll(groups);
                listAdapter.notifyDataSetChanged();
                listAdapter.notifyDataSetInvalidated();

                usageList.setEnabled(true);
                if (groups.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFinishReadData(long size) {
                if (!isAdded()) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                usedBytes = size;
                usedMb = usedBytes / downloadedBookManager.bytesPerMb;

                applyStorageLimit(usedMb);
                //usage include cache + downloaded item
                usageSeekBar.setSecondaryProgress((int) usedMb);
                if (usedBytes > 0) {
                    usedSizeText.setText(Formatter.formatFileSize(getActivity(), usedBytes));
                } else {
                    usedSizeText.setText(AppContext.getStringOrError(getActivity(), R.string.storage_used_label) + ": - ");
                }
                // The total size is read from external storage again on every reload rather than
                // kept from the first load.
                String totalString = Formatter.formatFileSize(getActivity(), DownloadedBookManager.getInstance2().getTotalBytes(Environment.getExternalStorageDirectory().getPath()));
                totalSizeText.setText(totalString);

            }
        });

    }

    @Override
    protected void createContent() {

    }


    /**
     * Shows the pin state the manager holds for the item's pin key and toggles it on click,
     * reading the state back to choose the icon.
     */
    private void bindPinButton(UsageItemTarget pinItem, ImageView btnPin) {
        if (downloadedBookManager.isPinned(pinItem.getPinKeyCode())) {
            btnPin.setImageDrawable(getResources().getDrawable(R.drawable.storage_pin_selected));
        } else {
            btnPin.setImageDrawable(getResources().getDrawable(R.drawable.storage_pin));
        }
        // The key is captured at bind time; rebinding the view installs a new listener with the
        // new item's key.
        final String pinKey = pinItem.getPinKeyCode();
        final ImageView pinImageView = btnPin;
        btnPin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downloadedBookManager.setPinned(pinKey, !downloadedBookManager.isPinned(pinKey));
                if (downloadedBookManager.isPinned(pinKey)) {
                    pinImageView.setImageDrawable(getResources().getDrawable(R.drawable.storage_pin_selected));
                } else {
                    pinImageView.setImageDrawable(getResources().getDrawable(R.drawable.storage_pin));
                }
            }
        });
    }


    /**
     * Puts a confirm-then-delete action on the row's icon image, with the item's title placed in
     * the dialog message.
     */
    private void bindDeleteButton(final UsageItemTarget deleteItem, final UsageItemView usageItemView) {
        usageItemView.getIconImage().setOnClickListener(new View.OnClickListener() {
            String title;

            @Override
            public void onClick(View view) {
                if (deleteItem == null) {
                    return;
                }
                final UsageItemTarget item = deleteItem;

                // Type 1 rows build the title from issue info. Library items use title plus
                // smallTitle, and others use text plus issue name, collapsed to the text alone
                // when both match ignoring case; e.g. Weekly and WEEKLY give Weekly.
                if (item.getItemType() == 1) {

                    LibraryIssueInfo issue = item.getLibraryIssueInfo();
                    if (item.isLibraryItem()) {
                        title = issue.getTitle() + " " + issue.smallTitle();
                    } else if (item.getIssueInfo() != null) {
                        title = item.getText() + " " + item.getIssueInfo().getIssueName();
                        if (item.getText().equalsIgnoreCase(item.getIssueInfo().getIssueName())) {
                            title = item.getText();
                        }
                    }

                } else {
                    title = item.getText();
                }


                final Resources res = AppContext.resourcesFor(getActivity());
                AlertHelper.show(getActivity(), true, res.getString(R.string.delete_title) + "?",
                        res.getString(R.string.delete_message) + " " + title + " ?",
                        res.getString(R.string.dialog_confirm),
                        res.getString(R.string.dialog_cancel), true, true, new AlertHelper.AlertCallback() {
                            @Override
                            public void onConfirm() {
                                // When deleteTarget returns true, the row is closed and dropped
                                // from items at once. The reload runs either way, so sizes and
                                // rows follow storage even when the deletion fails.
                                if (downloadedBookManager.deleteTarget(item, true)) {
                                    //close it just for the fastest ui
                                    listHelper.animateClose(usageItemView.getTouchArea(), usageItemView.getIconImage());

                                    items.remove(item);
                                    listAdapter.notifyDataSetChanged();
                                    listAdapter.notifyDataSetInvalidated();
                                }
                                reloadUsage();
                            }
                        }, null);
            }
        });
    }

    private boolean isAskBeforeDelete() {
        // Read per user and defaulting to true, so a user with nothing saved gets the confirmation
        // dialog before any trim.
        return PlaybackListener.getPreferences(getActivity(), SessionManager.getInstance().getSession().getUser().getPreferenceName())
                .getBoolean("key_user_storage_ask_before_delete", true);
    }

    private boolean isAutoDelete() {
        // Also defaults to true, so the limit section starts visible for a user with nothing
        // saved.
        return PlaybackListener.getPreferences(getActivity(), SessionManager.getInstance().getSession().getUser().getPreferenceName())
                .getBoolean("key_user_storage_auto_delete", true);
    }


    @Override
    protected String getScreenName() {
        return "storage-usage";
    }

    @Override
    public void update(Observable observable, Object o) {

    }
}

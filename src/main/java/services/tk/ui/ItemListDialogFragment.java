/*
 * Shows the signed-in user's current reservations in a frameless dialog and lets them claim or
 * delete entries. onStart starts the request manager and calls loadItems, which asks for the list
 * twice, once through the service hub and once through RoboSpice. Each successful answer replaces
 * the items field and rebuilds the adapter through populateList. The items list, the adapter and
 * the editMode flag are shared by the list rows, the Edit button and the claim and delete
 * callbacks. A confirmed success alert removes the row at its bound position and refreshes the
 * adapter. populateList uses views found in onCreateView, so a response must not arrive before the
 * view exists.
 */
package services.tk.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import melnevex.lib.callback.ResultListener;
import melnevex.lib.ookbeeme.service.ApiCallback;
import melnevex.lib.ookbeeme.service.ApiError;
import melnevex.lib.ookbeeme.service.ApiRequestService;
import melnevex.lib.ui.settings.AlertHelper;
import melnevex.lib.v3.config.LibraryManager;
import melnevex.library.R;
import melnevex.libv3.api.ServiceHub;
import melnevex.libv3.ui.base.screens.AppStateHolder;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import services.tk.book.BookHeaderInfoRequest;
import services.tk.book.ItemClaimRequest;
import services.tk.book.ReserveApi;
import services.tk.book.ReserveItem;
import services.tk.book.ReserveList;
import services.tk.book.ReserveListRequest;

import app.auth.SessionManager;

public class ItemListDialogFragment extends DialogFragment {

    /**
     * Kept as a field so the click listener can swap its label between the edit and done strings.
     */
    private Button editButton;

    /**
     * Invoked from onDismiss, which runs both for the close icon and for any other dismissal of
     * the dialog.
     */
    public interface DismissCallback {
        void onDismiss();
    }

    private ListView listView;
    private TextView titleView;
    /**
     * Read by getView on every bind to show or hide each row's delete icon; starts false, so
     * delete icons stay hidden until Edit is pressed.
     */
    private boolean editMode;
    /**
     * Null until the first list response arrives, and replaced by a new adapter on every
     * successful response.
     */
    private ArrayAdapter<ReserveItem> adapter;
    private ProgressBar progressBar;
    /**
     * Both success handlers assign this field and then pass the same list to populateList, so
     * removals made through this field change the list the adapter counts.
     */
    private List<ReserveItem> items = new ArrayList<>();
    private ImageLoader imageLoader;
    /**
     * Started in onStart and stopped in onStop; the RoboSpice request in loadItems is executed
     * between the two.
     */
    private ApiRequestService spiceManager = new ApiRequestService(JacksonSpringAndroidSpiceService.class);
    private DismissCallback listener;

    /**
     * Builds the fragment without an arguments bundle; a dismiss listener has to be attached
     * afterwards with setListener.
     */
    public static ItemListDialogFragment newInstance() {
        return new ItemListDialogFragment();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The callback runs only when a listener has been set, and before the framework's own
        // dismiss handling.
        if (listener != null) {
            listener.onDismiss();
        }
        super.onDismiss(dialog);
    }

    public void setListener(DismissCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The manager must be started before loadItems executes its request, and the image loader
        // must be set before any row is bound, since getView calls it.
        spiceManager.start(getActivity());
        imageLoader = ImageLoader.getInstance();
        // Runs on every start, so the list is fetched again each time the dialog becomes visible.
        loadItems();
    }

    private void loadItems() {

        // The session's numeric id serves as the token for the list, delete and claim calls alike.
        String token = SessionManager.getInstance().getSession().getToken().getNumericId();


        ServiceHub.Companion.getInstance().getTkShopAPI().getCurrentReservation(token, new ResultListener<ReserveListRequest>() {

            @Override
            public void onSuccess(@NotNull ReserveListRequest data) {
                handleReserveList(data);
            }

            @Override
            public void onNotModified(@NotNull ReserveListRequest data) {
                ignoreReserveList(data);
            }

            public void handleReserveList(ReserveListRequest response) {

                // The response payload is cast straight to ReserveList; its item list becomes both
                // the field and the adapter's data.
                items = ((ReserveList) response.getData()).getItems();
                populateList(items);

            }

            // A not-modified answer leaves items and the adapter unchanged; only populateList
            // hides the progress bar.
            public void ignoreReserveList(ReserveListRequest response) {
            }

            @Override
            public void onApiError(@NotNull melnevex.lib.response.ApiError error) {
                // A 401 hands control to the app-wide unauthorized handler; other error codes and
                // failures are dropped without feedback.
                if (error.getCode() == 401) {
                    AppStateHolder.getInstance().getDataProvider().onUnauthorized();
                }
            }

            @Override
            public void onFailure(@NotNull String reason) {
            }
        });

        // The same reservation list is requested through RoboSpice; whichever success arrives last
        // decides the shown list, so the adapter may be built twice.
        SpringAndroidSpiceRequest request = ReserveApi.getInstance().getCurrentReserveRequest(token);
        spiceManager.execute(request, new ApiCallback<ReserveListRequest>() {
            @Override
            public void onError(ApiError error) {
                if (error.getCode() == 401) {
                    AppStateHolder.getInstance().getDataProvider().onUnauthorized();
                }
            }

            @Override
            public void onSuccess(ReserveListRequest response) {
                items = ((ReserveList) response.getData()).getItems();
                populateList(items);
            }
        });
    }

    @Override
    public void onStop() {
        // Paired with start in onStart so the request manager does not outlive the visible
        // fragment.
        spiceManager.shouldStop();
        super.onStop();
    }

    @Override
    public void onPause() {
        // Image loading is paused while the fragment is paused and resumed in onResume; the loader
        // is always set by onStart before these run.
        imageLoader.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        imageLoader.resume();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // setStyle only takes effect before the dialog is created, so both show overloads set it
        // to apply the frameless theme whichever one is used.
        setStyle(DialogFragment.STYLE_NO_FRAME,
                R.style.DialogTheme);
        super.show(manager, tag);
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        setStyle(DialogFragment.STYLE_NO_FRAME,
                R.style.DialogTheme);
        return super.show(transaction, tag);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with the activity's inflater and a null parent rather than the supplied
        // inflater and container, so the root view gets no layout params from a parent.
        LayoutInflater factory = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = factory.inflate(R.layout.tk_item_list_dialog_fragment, null);
        titleView = (TextView) rootView.findViewById(R.id.title);
        listView = (ListView) rootView.findViewById(R.id.list);
        ImageView close = (ImageView) rootView.findViewById(R.id.close);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress);
        editButton = (Button) rootView.findViewById(R.id.edit_mode_button);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter exists only once a list response has arrived; before that only the
                // label and the mode flip.
                // notifyDataSetChanged only schedules a redraw, so getView still sees the flipped
                // editMode value.
                if (editMode) {
                    editButton.setText(getResources().getString(R.string.edit));
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    editMode = false;

                } else {
                    editButton.setText(getResources().getString(R.string.done));
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    editMode = true;
                }
            }
        });

        // dismiss leads to onDismiss, which notifies the listener if one is set.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return rootView;
    }

    /**
     * Requires onCreateView to have run, since it uses listView and progressBar. The resource id 0
     * is never used because getView inflates its own row layout.
     */
    private void populateList(final List<ReserveItem> items) {

        adapter = new ArrayAdapter<ReserveItem>(getActivity(), 0) {

            // getCount and getItem read the captured list instead of the adapter's own storage,
            // which stays empty.
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public ReserveItem getItem(int position) {
                return itemAt(position);
            }

            public ReserveItem itemAt(int position) {
                return items.get(position);
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // Recycled rows are reused; only a missing row view is inflated.
                if (convertView == null) {
                    LayoutInflater inflater = (LayoutInflater)
                            getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(R.layout.tk_book_list_item, null, true);
                }

                // Item and position are captured per bind, and every listener is set again, so a
                // recycled row never acts on the item it showed before.
                final ReserveItem item = itemAt(position);
                Button claimButton = (Button) convertView.findViewById(R.id.claim_button);
                ImageView coverImage = (ImageView) convertView.findViewById(R.id.book_cover_image);
                // The claim button routes to cancelItem, which sends the claim request.
                claimButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelItem(item, position);

                    }
                });

                final ImageView delete = (ImageView) convertView.findViewById(R.id.delete_button);
                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deletion asks for confirmation first; only onConfirm calls deleteItem.
                        AlertHelper.showAlert(getActivity(), true, getResources().getString(R.string.delete_book),
                                getResources().getString(R.string.message),
                                getResources().getString(R.string.delete),
                                getResources().getString(R.string.edit),
                                false, true, new AlertHelper.AlertCallback() {
                                    @Override
                                    public void onConfirm() {
                                        deleteItem(item, position);
                                    }
                                }, null);
                    }
                });

                // The cover loads asynchronously with the library's default image options.
                imageLoader.displayImage(item.getCoverUrl(), coverImage,
                        LibraryManager.getDefault()
                                .getImageOptions().build());

                if (editMode) {
                    delete.setVisibility(View.VISIBLE);
                } else {
                    delete.setVisibility(View.GONE);
                }

                TextView description = (TextView) convertView.findViewById(R.id.description_text_view);
                TextView name = (TextView) convertView.findViewById(R.id.book_name_text_field);
                TextView type = (TextView) convertView.findViewById(R.id.book_type_text_view);
                TextView delivery = (TextView) convertView.findViewById(R.id.delivery_date_text_view);

                description.setText(item.getDescription());
                name.setText(item.getName());
                type.setText(item.getItemType());


                // Claimable items show the claim button and a claim-by date. The others show a
                // queue position of remaining people plus one, so 2 remaining people displays 3,
                // followed by the return date.
                if (item.isClaimable()) {

                    claimButton.setVisibility(View.VISIBLE);

                    String claimDate = formatDate(item.getClaimValidDateTime());

                    delivery.setText(getResources().getString(R.string.claim_by) + ": " + claimDate);
                } else {

                    claimButton.setVisibility(View.GONE);

                    delivery.setText(getResources().getString(R.string.book_in_queue) +
                            ": " + (item.getRemainingPeople() + 1) + "  " + getResources().getString(R.string.return_date) +
                            ": " + formatDate(item.getReturnDate()));
                }

                return convertView;
            }
        };

        listView.setAdapter(adapter);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Parses the string with Joda-Time in the device's default zone and prints it as
     * day-month-year; an empty input gives an empty string instead of a parse.
     */
    private String formatDate(String date) {
        if (!date.isEmpty()) {
            org.joda.time.DateTime parsed = new org.joda.time.DateTime(date, org.joda.time.DateTimeZone.getDefault());
            return parsed.toString("dd-MM-yyyy");
        } else {
            return "";
        }
    }

    /**
     * Does nothing when the item's book code is empty; otherwise it sends a reservation cancel for
     * that book code.
     */
    private void deleteItem(final ReserveItem item, final int position) {

        if (!item.getBookCode().isEmpty()) {

            // This blocking loading dialog cannot be cancelled. It is dismissed when any response
            // or a failure arrives.
            final Dialog dialog = new Dialog(getActivity(), R.style.LoadingDialogTheme);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.loading_dialog);
            dialog.show();
            // The loading dialog is shown before the request, so the user cannot act on the list
            // while it runs.
            String token = SessionManager.getInstance().getSession().getToken().getNumericId();

            ServiceHub.Companion.getInstance().getTkShopAPI().cancelReservation(token, item.getBookCode(), new ResultListener<ItemClaimRequest>() {
                @Override
                public void onSuccess(@NotNull ItemClaimRequest data) {
                    handleDeleteResponse(data);
                }

                @Override
                public void onNotModified(@NotNull ItemClaimRequest data) {
                    ignoreDeleteResponse(data);
                }

                // The row is not removed on success itself, only when the user confirms the
                // success alert, and it is removed at the position captured when the row was
                // bound.
                public void handleDeleteResponse(ItemClaimRequest response) {
                    dialog.dismiss();

                    // Without a description the message names only the item; otherwise it reads
                    // description, dash, name.
                    if(item.getDescription() == null) {
                        AlertHelper.showAlert(getActivity(), false, getResources().getString(R.string.success),
                                getResources().getString(R.string.deleted) + " " + item.getName() + " " + getResources().getString(R.string.success),
                                getResources().getString(R.string.delete),
                                getResources().getString(R.string.edit),
                                false, true,
                                new AlertHelper.AlertCallback() {
                                    @Override
                                    public void onConfirm() {
                                        items.remove(position);
                                        adapter.notifyDataSetChanged();
                                    }
                                }, null);
                    } else {
                        AlertHelper.showAlert(getActivity(), false, getResources().getString(R.string.success),
                                getResources().getString(R.string.deleted) + " " + item.getDescription() + " - " + item.getName() + " " + getResources().getString(R.string.success),
                                getResources().getString(R.string.delete),
                                getResources().getString(R.string.edit),
                                false, true,
                                new AlertHelper.AlertCallback() {
                                    @Override
                                    public void onConfirm() {
                                        items.remove(position);
                                        adapter.notifyDataSetChanged();
                                    }
                                }, null);
                    }
                }

                // A not-modified answer only closes the loading dialog and shows no alert.
                public void ignoreDeleteResponse(ItemClaimRequest response) {
                    dialog.dismiss();
                }

                @Override
                public void onApiError(@NotNull melnevex.lib.response.ApiError error) {
                    dialog.dismiss();
                    if (error.getCode() == 401) {
                        AppStateHolder.getInstance().getDataProvider().onUnauthorized();
                    }
                }

                @Override
                public void onFailure(@NotNull String reason) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Guarded by a non-empty book code, like deleteItem; the claimItem request itself carries the
     * item code.
     */
    private void cancelItem(final ReserveItem item, final int position) {
        if (!item.getBookCode().isEmpty()) {

            final Dialog dialog = new Dialog(getActivity(), R.style.LoadingDialogTheme);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.loading_dialog);
            dialog.show();
            String token = SessionManager.getInstance().getSession().getToken().getNumericId();
            ServiceHub.Companion.getInstance().getTkShopAPI().claimItem(token, item.getItemCode(), new ResultListener<BookHeaderInfoRequest>() {
                @Override
                public void onSuccess(@NotNull BookHeaderInfoRequest data) {
                    handleCancelResponse(data);
                }

                @Override
                public void onNotModified(@NotNull BookHeaderInfoRequest data) {
                    ignoreCancelResponse(data);
                }

                public void handleCancelResponse(BookHeaderInfoRequest response) {
                    dialog.dismiss();
                    // The payload's success flag picks the branch: a success alert that removes
                    // the row on confirm, or an error alert showing the server message.
                    if (response.getData().isSuccess()) {

                        // Same message layout as in deleteItem, but it starts with the cancel
                        // string instead of the deleted string.
                        if(item.getDescription() == null) {
                            AlertHelper.showAlert(getActivity(), false, getResources().getString(R.string.success),
                                    getResources().getString(R.string.cancel) + " " + item.getName() + " " + getResources().getString(R.string.success),
                                    getResources().getString(R.string.delete),
                                    getResources().getString(R.string.edit),
                                    false, true,
                                    new AlertHelper.AlertCallback() {
                                        @Override
                                        public void onConfirm() {
                                            items.remove(position);
                                            adapter.notifyDataSetChanged();
                                        }

                                    }, null);
                        } else {
                            AlertHelper.showAlert(getActivity(), false, getResources().getString(R.string.success),
                                    getResources().getString(R.string.cancel) + " " + item.getDescription() + " - " + item.getName() + " " + getResources().getString(R.string.success),
                                    getResources().getString(R.string.delete),
                                    getResources().getString(R.string.edit),
                                    false, true,
                                    new AlertHelper.AlertCallback() {
                                        @Override
                                        public void onConfirm() {
                                            items.remove(position);
                                            adapter.notifyDataSetChanged();
                                        }

                                    }, null);
                        }

                    } else {
                        // The error alert has no callback, so the row stays in the list.
                        AlertHelper.showAlert(getActivity(), false, getResources().getString(R.string.error)
                                , "" + response.getData().getMessage(),
                                getResources().getString(R.string.delete),
                                null,
                                false, true, null, null);
                    }
                }

                public void ignoreCancelResponse(BookHeaderInfoRequest response) {
                    dialog.dismiss();
                }

                @Override
                public void onApiError(@NotNull melnevex.lib.response.ApiError error) {
                    dialog.dismiss();
                    // As in the other calls, only a 401 triggers the unauthorized handler; the
                    // loading dialog is closed first in every case.
                    if (error.getCode() == 401) {
                        AppStateHolder.getInstance().getDataProvider().onUnauthorized();
                    }
                }

                @Override
                public void onFailure(@NotNull String reason) {
                    dialog.dismiss();
                }

            });
        }
    }
}

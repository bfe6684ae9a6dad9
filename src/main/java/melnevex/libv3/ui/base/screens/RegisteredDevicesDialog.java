/*
 * Lists the devices authorized for the signed-in account and lets the user remove any device
 * except the current one. onCreateView builds the view once and caches it in a FrameLayout.
 * onStart starts the AuthController, checks login and network, picks a session, then requests the
 * device list from TkAccountManager's service and fills a ListView adapter with the result.
 * Confirming a removal drops the row at once and sends a remove request; a successful reply sets a
 * flag that onDismiss passes to a DismissListener, and onStop stops the controller.
 */
package melnevex.libv3.ui.base.screens;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;
import java.util.Observable;

import app.auth.model.AuthorizedDevicesResponse;
import app.model.RegisteredDevice;
import app.auth.model.StatusRequest;
import melnevex.lib.analytics.BaseFragment;
import melnevex.lib.app.StorageConfig;
import melnevex.lib.net.TkAccountManager;
import melnevex.lib.callback.ResultListener;
import melnevex.lib.response.ApiError;
import melnevex.lib.ookbeeme.service.Session;
import melnevex.lib.ookbeeme.service.SessionManager;
import melnevex.lib.ookbeeme.service.ApiClient;
import melnevex.lib.ookbeeme.service.UserSession;
import melnevex.lib.ookbeeme.service.user.AuthorInfo;
import melnevex.lib.ui.settings.AlertHelper;
import melnevex.lib.ui.settings.FragmentNavigator;
import melnevex.lib.v3.storage.DeviceInfo;
import melnevex.library.AppResources.Id;
import melnevex.library.AppResources.Layout;
import melnevex.library.AppResources.StringRes;
import melnevex.libv3.service.auth.AuthController;
import melnevex.libv3.utilities.AppContext;

public class RegisteredDevicesDialog extends BaseFragment {

    private ListView deviceList;
    private TextView emptyText;
    private TextView contentText;
    private View contentView;
    private ProgressBar progressBar;
    private AuthController deviceApi=new AuthController();
    private FrameLayout container3;
    /**
     * False by default. When true, the login check is skipped and a separate session is built from
     * deviceRequest.
     */
    private boolean manageMode;
    /**
     * Set only when a remove reply reports success. It is never reset, so it reports whether any
     * removal succeeded during this fragment's life.
     */
    private boolean devicesChanged;
    /**
     * Read only in manage mode, where it must be non-null because setUserId is called on it.
     */
    private AuthorInfo deviceRequest;


    /**
     * May stay null; onDismiss then skips the callback.
     */
    private DismissListener dismissListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }





    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {



        // Built once; later calls return the same wrapper with its bound views.
        if(container3==null) {
            contentView = inflater.inflate(Layout.registered_devices_dialog, container, false);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);


            container3 = new FrameLayout(getActivity());
            container3.setLayoutParams(params);
            contentView.setClickable(true);
            // Binding must happen here, because onStart and the callbacks use progressBar,
            // emptyText, contentText and deviceList.
            bindViews(contentView);
            container3.addView(contentView);
           return container3;
        }else
        {
            return container3;
        }

    }







    @Override
    public void onStart() {
        super.onStart();

        // Started before any early return, so the stop call in onStop always has a matching start.
        deviceApi.start(getActivity());
        boolean loggedIn = app.auth.SessionManager.getInstance().isLoggedIn();
        // In manage mode the condition is false and loading goes on. Otherwise a signed-out user
        // gets the spinner hidden and no request is sent.
        if(manageMode? false : (loggedIn==false))
        {
            progressBar.setVisibility(View.GONE);
            return;
        }
        // Offline, a toast is shown and the method returns with the spinner still visible and no
        // list loaded.
        if(!DeviceInfo.isNetworkAvailable(getActivity()))
        {
            Toast.makeText(getActivity(),"No internet connection",Toast.LENGTH_SHORT).show();
            return;
        }


        Session<ApiClient> ssOld = SessionManager.getInstance().getSession();
        Session<ApiClient> ss = ssOld;
        // In manage mode the requests run on a separate session bound to the managed profile.
        if (manageMode) {
            // The token expiry is refreshed only after the new session exists, and the token is
            // then set on the temporary user session.
            deviceRequest.setUserId(-2);
            UserSession temp = new UserSession("ManageUser");

            ss = new Session<>(temp, deviceRequest);
            ss.setClient(SessionManager.getInstance().getApiClient().copy());
            deviceRequest.refreshExpiryTime();
            temp.setToken(deviceRequest);
        }

        // The device list and removal requests below go through TkAccountManager's service, not
        // through deviceApi.
        deviceApi.setSession(ss);

        // The user name always comes from the signed-in TK session, even in manage mode.
        String userName = app.auth.SessionManager.getInstance().getSession().getProfile().getUsername();

        // Only success changes the screen. Not-modified and failure do nothing, which leaves the
        // progress bar as it is.
        TkAccountManager.Companion.getInstance().getService().getAuthorizedDevices(userName, new ResultListener<AuthorizedDevicesResponse>() {
            @Override
            public void onSuccess(AuthorizedDevicesResponse devices) {
                showDevices(devices);

            }

            @Override
            public void onNotModified(AuthorizedDevicesResponse devices) {
                ignoreResponse(devices);
            }

            @Override
            public void onFailure(String message) {

            }

            private void ignoreResponse(AuthorizedDevicesResponse response) {
            }

            public void showDevices(AuthorizedDevicesResponse devices) {
                // An empty list shows the empty text, and the next check still sets an adapter
                // with zero rows. On every path the spinner is hidden and contentText is shown.
                if ((devices.getData().getItems() == null) || (devices.getData().getItems().size() == 0)) {
                    progressBar.setVisibility(View.GONE);
                    emptyText.setVisibility(View.VISIBLE);
                }
                if (devices.getData().getItems() != null) {
                    deviceList.setAdapter(createAdapter(devices.getData().getItems()));
                }
                progressBar.setVisibility(View.GONE);
                contentText.setVisibility(View.VISIBLE);
            }


            @Override
            public void onApiError(ApiError error) {
                progressBar.setVisibility(View.GONE);
                // With a null error or a null message only the spinner is hidden.
                if(error!=null) {
                    if (error.toString() != null) {
                        FragmentNavigator.showToast(getActivity(), error.toString(), Toast.LENGTH_LONG);
                    }
                }
                return;

            }
        });

    }

    @Override
    public void onStop() {
        deviceApi.stop();
        super.onStop();
    }

    @Override
    protected void createContent() {

    }

    private void bindViews(View rootView) {
        deviceList = (ListView) rootView.findViewById(Id.device_list);
        // A transparent selector means tapped rows show no highlight.
        deviceList.setSelector(android.R.color.transparent);
        emptyText = (TextView) rootView.findViewById(Id.empty_text);
        progressBar = (ProgressBar) rootView.findViewById(Id.progress_bar);
        contentText = (TextView) rootView.findViewById(Id.content_text);
    }

    @Override
    protected String getScreenName() {
        return "registered-devices";
    }

    /**
     * The adapter reads the passed list directly instead of ArrayAdapter's own storage (built with
     * resource 0). Removing from that list and calling notifyDataSetChanged therefore redraws the
     * rows.
     */
    private ArrayAdapter<RegisteredDevice> createAdapter(final List<RegisteredDevice> devices) {
        ArrayAdapter<RegisteredDevice> adapter = new ArrayAdapter<RegisteredDevice>(getActivity(),0) {
            @Override
            public int getCount() {
                return devices.size();
            }

            public RegisteredDevice getDeviceAt(int position) {
                return (RegisteredDevice) devices.get(position);
            }


            @Override
            public RegisteredDevice getItem(int position) {

                return getDeviceAt(position);
            }

            @Override
            public long getItemId(int position) {
                // The id is just the position, so it changes after a removal.
                return (long) position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Inflates only when no recycled row is offered. Every field below is set again,
                // so a hidden remove button is not carried over to another device's row.
                if (convertView == null) {
                    convertView = ((LayoutInflater) getContext().getSystemService("layout_inflater")).inflate(Layout.device_item, null);
                }
                final RegisteredDevice device = (RegisteredDevice) getDeviceAt(position);
                TextView tvName = (TextView) convertView.findViewById(Id.device_name);
                TextView tvOS = (TextView) convertView.findViewById(Id.device_os);

                TextView tvTrust = (TextView) convertView.findViewById(Id.device_trust);
                TextView localID = (TextView) convertView.findViewById(Id.device_local_id);
                // A missing name shows the literal text "null".
                if(device.getName()==null)
                {
                    tvName.setText("null");
                }else
                {
                    tvName.setText(device.getName());
                }

                // The OS and trust fields keep their space but are not shown.
                tvOS.setVisibility(View.INVISIBLE);
                tvTrust.setVisibility(View.INVISIBLE);
                localID.setText(device.getId());

                final ImageView btnRemove = (ImageView) convertView.findViewById(Id.remove_button);
                Log.d("ID", "localID " + device.getId()  );
                Log.d("ID", "MatchineID " + StorageConfig.deviceId);

                // The current device is matched by id against StorageConfig.deviceId and cannot
                // remove itself. equals is called on the device id, so that id must be non-null.
                if(device.getId().equals(StorageConfig.deviceId))
                {
                    btnRemove.setVisibility(View.GONE);

                }else {
                    btnRemove.setVisibility(View.VISIBLE);
                }


                // A new listener on each bind captures this row's device.
                btnRemove.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        Resources res = AppContext.resourcesFor(getActivity());
                        AlertHelper.showConfirmDialog(getActivity(), true, res.getString(StringRes.remove_device_title), res.getString(StringRes.remove_device_message), res.getString(StringRes.remove_device_confirm), res.getString(StringRes.remove_device_cancel), true, true, new AlertHelper.AlertCallback() {
                            @Override
                            public void onConfirm() {
                                // The row is removed locally before the request is sent, so it
                                // disappears even if the server later refuses. For example,
                                // removing one of three devices leaves two rows, and removing the
                                // last one shows the empty text.
                                devices.remove(device);
                                removeDevice(device);
                                if (devices.size() == 0) {
                                    emptyText.setVisibility(View.VISIBLE);
                                }
                                getTracker().trackDeviceRemoved(device.getKey());
                                notifyDataSetChanged();
                            }

                        }, new AlertHelper.NegativeCallback() {
                            @Override
                            public void onCancel() {

                            }
                        });


                    }
                });
                return convertView;
            }
        };
        // Taps on a row do nothing; only the remove button acts.
        deviceList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
        return adapter;
    }

    /**
     * The request identifies the device by its key, not by the id shown in the row, and uses the
     * TK session's user name.
     */
    private void removeDevice(final RegisteredDevice device) {
        String userName = app.auth.SessionManager.getInstance().getSession().getProfile().getUsername();

        TkAccountManager.Companion.getInstance().getService().removeAuthorizedDevice(userName, device.getKey(), new ResultListener<StatusRequest>() {
            @Override
            public void onSuccess(StatusRequest status) {
                markDevicesChanged(status);
            }

            @Override
            public void onFailure(String message) {
                reportFailure(message);
            }

            @Override
            public void onNotModified(StatusRequest status) {
                ignoreStatus(status);
            }

            private void reportFailure(String message) {
                // A null message falls back to a fixed default text.
                FragmentNavigator.showToast(getActivity(), message != null ? message : "Could not remove device", Toast.LENGTH_LONG);
            }

            private void ignoreStatus(StatusRequest status) {
            }

            @Override
            public void onApiError(ApiError error) {
                // API errors use the same toast, with the error's message when there is one.
                reportFailure(error != null ? error.getErrorMessage() : null);
            }

            public void markDevicesChanged(StatusRequest status) {
                // Only a reply flagged as success sets devicesChanged; any other reply shows the
                // default failure toast.
                if (status.getData().isSuccess()) {
                    devicesChanged = true;
                } else {
                    reportFailure(null);
                }
            }



        });
    }

    @Override
    public void update(Observable o, Object arg) {

    }


    /**
     * The base dismissal runs first, then the listener is told whether any removal succeeded.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        if (dismissListener != null) {
            dismissListener.onDevicesChanged(devicesChanged);

        }
    }

    /**
     * Receives true when at least one removal succeeded while this screen was alive.
     */
    public interface DismissListener {
        void onDevicesChanged(boolean changed);
    }
}

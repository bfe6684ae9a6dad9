/*
 * Restores in-app purchases. When a logged-in user presses restore, a BillingHelper is set up
 * once, the owned SKUs are listed with a spinner each, and each purchase is sent to the server. A
 * server success marks the row done, consumes the SKU and sets AppConfig.restorePurchased. Async
 * callbacks refer to rows by their index in the shared items list. A long press on a row still
 * waiting for the server offers to consume that purchase by hand.
 */
package melnevex.libv3.ui.base.screens;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Observable;

import com.app.AppConfig;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import melnevex.lib.analytics.BaseFragment;
import melnevex.lib.ookbeeme.service.ApiClient;
import melnevex.lib.ookbeeme.service.SessionManager;
import melnevex.lib.ookbeeme.service.user.StatusResponse;
import melnevex.lib.ui.settings.AlertHelper;
import melnevex.lib.ui.settings.FragmentNavigator;
import melnevex.lib.v3.config.LibraryManager;
import melnevex.lib.v3.storage.DeviceInfo;
import melnevex.library.R;
import melnevex.libv3.service.play.billing.BillingHelper;

public class RestorePurchaseFragment extends BaseFragment {

	private FrameLayout containerLayout;
	private View contentView;
	/**
	 * Backs the adapter; rows are added in loadPurchases and changed from dialog and network
	 * callbacks by position.
	 */
	private ArrayList<PurchaseItem> items = new ArrayList<PurchaseItem>();
	private ListView listView;
	private ArrayAdapter<PurchaseItem> adapter;
	private ProgressDialog progressDialog;
	private SpiceManager spiceManager;
	private BillingHelper billingService;

	public RestorePurchaseFragment(SpiceManager spiceManager) {
		this.spiceManager = spiceManager;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The progress dialog is built in onCreate from getActivity and is later shown only while
		// billing setup runs.
		createProgressDialog();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Built on the first call only; later calls return the same wrapper with the same list and
		// adapter.
		if (containerLayout == null) {
			contentView = inflater.inflate(R.layout.fragment_restore_purchase, container, false);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT);
			containerLayout = new FrameLayout(getActivity());
			containerLayout.setLayoutParams(params);
			contentView.setClickable(true);
			initViews(contentView);
			containerLayout.addView(contentView);
		}
		return containerLayout;
	}

	@Override
	public void onStart() {
		super.onStart();
		trackScreenView();
	}

	private void initViews(View view) {
		listView = (ListView) view.findViewById(R.id.listView);

		// A resource id of 0 is passed because getView inflates item_list itself and never uses
		// the ArrayAdapter's own layout.
		adapter = new ArrayAdapter<PurchaseItem>(getActivity(), 0, items) {
			@Override
			public int getCount() {
				return items.size();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				PurchaseItem item = items.get(position);
				if ((convertView == null)) {
					LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(
							Context.LAYOUT_INFLATER_SERVICE);
					convertView = layoutInflater.inflate(R.layout.item_list, null, true);
				}
				TextView textView = (TextView) convertView.findViewById(R.id.textView);
				textView.setText(item.title);
				TextView statusTextView = (TextView) convertView.findViewById(R.id.statusTextView);
				ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
				// A purchased row shows the status text, and any other row shows a spinner until
				// the server confirms it.
				if (item.purchased) {
					statusTextView.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.INVISIBLE);
				} else {
					statusTextView.setVisibility(View.INVISIBLE);
					progressBar.setVisibility(View.VISIBLE);
				}
				return convertView;
			}
		};
		listView.setAdapter(adapter);
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				consumeItem(position);
				// Returning false reports the long press as not consumed.
				return false;
			}
		});

		Button restoreButton = (Button) view.findViewById(R.id.restoreButton);
		restoreButton.setOnClickListener(restoreClickListener);
	}

	private View.OnClickListener restoreClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Restore runs only for a logged-in user; otherwise the press does nothing.
			if (v.getId() == R.id.restoreButton && SessionManager.getInstance().isLoggedIn()) {
				connectBilling();
			}
		}
	};

	private void consumeItem(final int index) {
		// Rows already confirmed by the server cannot be consumed from here.
		if (items.get(index).purchased) {
			return;
		}

		SessionManager.getInstance().getSession().getUser().getUserName();
		Resources resources = getActivity().getResources();
		String title = "Make this item to consumable purchases ?";
		String okButtonTitle = resources.getString(R.string.yes_button);
		String cancelButtonTitle = resources.getString(R.string.no_button);
		AlertHelper.showConfirmDialog(getActivity(), true, "", title, okButtonTitle, cancelButtonTitle, true, true,
				new AlertHelper.AlertCallback() {
					@Override
					public void onConfirm() {
						// A result of 0 counts as success; the row is then removed, which moves
						// every later row up by one position.
						int response = billingService.consumePurchase(items.get(index).title);
						if (response == 0) {
							Toast.makeText(getActivity(), "Consumable success.", Toast.LENGTH_SHORT).show();
							items.remove(index);
							adapter.notifyDataSetChanged();
						} else {
							Toast.makeText(getActivity(), "Consumable not success.", Toast.LENGTH_SHORT).show();
						}
					}
				}, new AlertHelper.CancelCallback() {
					@Override
					public void onCancel() {
					}
				});

	}

	private void createProgressDialog() {
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage("Loading. Please wait...");
		progressDialog.setIndeterminate(true);
	}

	private void connectBilling() {
		// Once the helper exists, later presses skip setup and reload purchases at once.
		if (billingService != null) {
			loadPurchases();
			return;
		}

		progressDialog.show();
		billingService = new BillingHelper(getActivity(), 0);
		billingService.setListener(new BillingHelper.SetupListener() {
			@Override
			public void onSetupFinished(int statusCode) {
				progressDialog.dismiss();
				loadPurchases();
			}

			@Override
			public void onFailure() {

			}
		});
		billingService.startSetup();
	}

	private void loadPurchases() {
		// Without a network the list is left as it was and only a toast is shown.
		if (!DeviceInfo.isNetworkAvailable(getActivity())) {
			Toast.makeText(getActivity(), "No network connection.", Toast.LENGTH_SHORT).show();
			return;
		}

		TextView noDataTextView = (TextView) contentView.findViewById(R.id.noDataTextView);
		noDataTextView.setVisibility(View.INVISIBLE);

		// The three lists are read in parallel: entry i of each belongs to the same purchase.
		Bundle ownedItems = billingService.getPurchases();

		ArrayList<String> skuList = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
		ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
		ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");

		// Every owned SKU starts as not purchased, so each row shows a spinner until its
		// verification returns.
		items.clear();
		for (String sku : skuList) {
			PurchaseItem item = new PurchaseItem(sku, false);
			items.add(item);
		}
		adapter.notifyDataSetChanged();

		// An empty list shows the no-data text and sends no server requests.
		if (items.size() == 0) {
			noDataTextView.setVisibility(View.VISIBLE);
			return;
		}

		for (int i = 0; i < ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST").size(); i++) {
			// The SKU picks the product type: one containing "audio", such as "pack_audio_1", gets
			// 4, which verifyPurchase maps to "au"; any other gets 1, mapped to "ob".
			int productType = 1;
			if (skuList.get(i).contains("audio")) {
				productType = 4;
			}

			String sku = skuList.get(i);
			String purchaseData = purchaseDataList.get(i);
			String signature = signatureList.get(i);
			verifyPurchase(i, productType, sku, purchaseData, signature);
		}
	}

	private void verifyPurchase(final int index, int productType, final String sku, String purchaseData,
			String signature) {
		String product_type = "";
		// Any type other than 1 or 4 would leave product_type empty.
		switch (productType) {
		case 1:
			product_type = "ob";
			break;
		case 4:
			product_type = "au";
			break;
		}

		ApiClient client = (ApiClient) melnevex.lib.ookbeeme.service.SessionManager.getInstance().getApiClient();

		com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = client.getProfileApi().createSubmitPurchaseRequest(purchaseData,
				signature, product_type);
		LibraryManager session = LibraryManager.getDefault();
		// The request runs on the spice manager from LibraryManager's API session, and the
		// listener receives the StatusResponse.
		session.getApiSession().getSpiceHolder().getSpiceManager().execute(request, new RequestListener<StatusResponse>() {
			@Override
			public void onRequestSuccess(final StatusResponse response) {
				handleSuccess(response);
			}

			@Override
			public void onRequestFailure(final SpiceException error) {
				String messageStr = "";
				String causeStr = "";
				// Message and cause are shown only when both are non-null; otherwise the toast
				// reads just "RequestFailure" and an empty cause.
				if (error.getMessage() != null && error.getCause() != null) {
					messageStr = error.getMessage();
					causeStr = error.getCause().toString();

				}
				FragmentNavigator.showMessage(getActivity(), "RequestFailure" + messageStr + " \n cause by : "
						+ causeStr, Toast.LENGTH_LONG);
			}

			public void handleSuccess(StatusResponse response) {
				if (response.isSuccess()) {
					// index is the row's position from when loadPurchases ran; the size check only
					// skips the update when the list is empty.
					if (items.size() != 0) {
						items.get(index).purchased = true;
						adapter.notifyDataSetChanged();
					}

					// After the server accepts a purchase, the SKU is consumed with Play and the
					// app-wide restore flag is set.
					billingService.consumePurchase(sku);
					AppConfig.restorePurchased = true;
				} else {
					Toast.makeText(getActivity(), response.getError().getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	protected void createContent() {

	}

	@Override
	public void update(Observable observable, Object data) {
	}

	@Override
	protected String getScreenName() {
		return "restore-purchase";
	}

	/**
	 * One list row: title holds the SKU string, and purchased turns true after the server confirms
	 * it.
	 */
	private class PurchaseItem {
		private PurchaseItem(String title, boolean purchased) {
			this.title = title;
			this.purchased = purchased;
		}

		private String title;
		private boolean purchased;

	}
}

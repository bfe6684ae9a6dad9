/*
 * Starts purchases of single items and of the shopping cart, and adds free items to the user's
 * library. All of them show a progress dialog, send a network request through the SpiceManager or
 * the service layer, dismiss the dialog in the listener and then call the PurchaseCallback or open
 * BuyWebMainView. Cart payment runs in two steps. payCart stores the request code and
 * DismissListener in fields and opens a dialog, and the dialog's PageListener later starts the
 * regular or the one-time-click payment, both of which read those fields.
 */
package melnevex.libv3.older;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.widget.Toast;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.api.AsyncRequest;
import melnevex.lib.api.RequestResult;
import melnevex.lib.api.ResultCallback;
import melnevex.lib.api.ServiceManager;
import melnevex.lib.data.PayItemInfo;
import melnevex.lib.data.PaysbuyRequestInfo;
import melnevex.lib.ookbeeme.service.SessionManager;
import melnevex.lib.ookbeeme.service.audioapi.AudioGeneralCore;
import melnevex.lib.ui.callback.PurchaseCallback;
import melnevex.lib.ui.settings.AlertHelper;
import melnevex.lib.ui.settings.FragmentNavigator;
import melnevex.library.AppResources;
import melnevex.libv3.listener.DismissListener;
import melnevex.libv3.listener.PageListener;
import melnevex.libv3.service.shop.payment.ObServicePaymentContext;
import melnevex.libv3.service.shop.payment.SmartPaymentTransactionCore;
import melnevex.libv3.service.shop.payment.dialog.SMARTAirtimeDialog;
import melnevex.libv3.ui.base.BuyWebMainView;
import melnevex.libv3.ui.base.dialog.CartDialogFragment;
import melnevex.libv3.ui.base.screens.AppStateHolder;
import melnevex.libv3.ui.product.model.purchase.PurchaseOption;

public class PurchaseController {

	/**
	 * Passed by callers as the mode argument of purchase, which reaches the server as the item's
	 * period; MODE_NONE is 0 by default.
	 */
	public static int MODE_DEFAULT = 1;
	public static int MODE_NONE;
	private final String labelPrefix = "Purchase ";
	private Activity activity;
	private SpiceManager requestManager;

	/**
	 * The activity hosts every dialog, toast and started activity, and requestManager runs the
	 * SpiceManager requests, so both must outlive the pending requests.
	 */
	public PurchaseController(Activity activity, SpiceManager requestManager) {
		this.activity = activity;
		this.requestManager = requestManager;
	}

	/**
	 * Owned entities are sent as "Subscribe" and others as "Book"; mode is forwarded unchanged as
	 * the period, and progress code 4 selects the generic loading message.
	 */
	public void purchase(PurchaseOption entity, int mode, PurchaseCallback callback) {
		showProgressDialog(4);
		String purchaseMODE = "Book";
		if (entity.isOwned()) {
			purchaseMODE = "Subscribe";
		}
		payItem(entity.getPurchaseCode(), mode, purchaseMODE, callback);
	}

	public void addToLibrary(String purchaseCode, PurchaseCallback callback) {
		showProgressDialog(4);

		// Uses the session user's token, so a user must be signed in before this is called; the
		// fixed 2 is passed through as given.
		com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = SessionManager.getInstance().getApiClient().getAudioApi().requestAddFreeBook(
				SessionManager.getInstance().getSession().getUser().getToken(), purchaseCode, 2);

		requestManager.execute(request, new RequestListener() {
			@Override
			public void onRequestFailure(SpiceException spiceException) {
				dismissProgressDialog();
				Toast.makeText(activity, "Fail to add library", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onRequestSuccess(Object o) {
				// The response is cast to AudioGeneralCore, so the request above must produce that
				// type.
				handleResponse((AudioGeneralCore) o);
			}

			public void handleResponse(AudioGeneralCore o) {
				dismissProgressDialog();
				// The boolean inside the response data decides the outcome, even when the request
				// itself succeeded.
				boolean success = o.getData().getValue();

				if (success) {
					callback.onSuccess();
				} else {
					Toast.makeText(activity, "Fail to add library", Toast.LENGTH_LONG).show();
					callback.onFailure();
				}
			}
		});
	}

	/**
	 * Wraps the single code in a one-element list and checks it out under the user id as a string;
	 * the callback is final so the listener below can use it.
	 */
	private void payItem(String purchaseCode, int period, String purchaseMODE, final PurchaseCallback callback) {

		List<PayItemInfo> purchaseList = new ArrayList<PayItemInfo>();
		purchaseList.add(new PayItemInfo(purchaseCode, period, purchaseMODE));

		AsyncRequest<PaysbuyRequestInfo> req = ServiceManager.getInstance().getCheckoutService().checkOutFreeBooks(
				String.valueOf(SessionManager.getInstance().getSession().getUser().getToken().getUserId()), purchaseList);

		req.setListener(new ResultCallback<PaysbuyRequestInfo>() {
			@Override
			public void onResult(RequestResult<PaysbuyRequestInfo> result) {
				dismissProgressDialog();
				// Two levels of success: result.isSuccess covers the request, and isIssucess
				// covers the checkout itself; each failure level shows its own message.
				if (result.isSuccess()) {
					if (result.getValue().isIssucess()) {
						// The data provider is refreshed before onSuccess, so the callback runs
						// while the new data is still being fetched.
						AppStateHolder.getInstance().getDataProvider().refresh(false, false);
						callback.onSuccess();
					} else {
						FragmentNavigator.showMessage(activity, "false : " + result.getValue().getErrorMessage(), 1);
						callback.onFailure();
					}
				} else {
					FragmentNavigator.showMessage(activity, "Buy fail Please try again later" + result.getMessage(), 1);
					callback.onFailure();
				}
			}
		});

		// Nothing is sent until start2 runs; the listener has to be set first so it receives the
		// result.
		req.start2(activity);
	}

	/**
	 * Pays for the cart's items with the payment method of the code (105 to 107, see
	 * paymentTypeName): the user picks the regular or the one-time-click payment, whose page then
	 * opens; the listener hears when it has opened.
	 */
	public void payCart(int requestCode, DismissListener listener) {
		// Stored before the dialog opens because the payment methods read this.requestCode for the
		// payment type and the listener after the user picks.
		this.requestCode = requestCode;
		this.listener = listener;
		new SMARTAirtimeDialog(activity, progressCallback, requestCode).show();
	}

	/**
	 * onPageSelected starts the regular payment and onPageScrolled the one-time-click payment; the
	 * position given by the dialog becomes their requestCode parameter.
	 */
	private PageListener progressCallback = new PageListener() {
		@Override
		public void onPageSelected(int position) {
			purchaseRegular(position);
		}

		@Override
		public void onPageScrolled(int position) {
			purchaseOneTimeClick(position);
		}
	};

	private void purchaseRegular(int requestCode) {

		showProgressDialog(4);

		// Single-issue items go to the front of the cart list
		List<PayItemInfo> payitem = new ArrayList<PayItemInfo>();
		// Each single-issue item is prepended, so those items end up in reverse order: A(1), B(3),
		// C(1) becomes C, A, B.
		for (PayItemInfo item : CartDialogFragment.CartStore.getPayItems()) {
			if (item.getIssueCount() == 1) {
				payitem.add(0, item);
			} else {
				payitem.add(item);
			}
		}

		// The payment type name comes from the field stored by payCart, not from the position
		// parameter.
		com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServicePaymentContext.getInstance().requestPaymentRegularShoppingCart(
				paymentTypeName(this.requestCode),
				SessionManager.getInstance().getSession().getUser().getToken().getUserId(), CartDialogFragment.CartStore.getTotalPrice(),
				"http://payment-result.example/info.aspx", payitem);

		requestManager.execute(request, new RequestListener() {
			@Override
			public void onRequestFailure(SpiceException spiceException) {
				dismissProgressDialog();
				Toast.makeText(activity, "Regular Connection fail.", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onRequestSuccess(Object o) {
				// The response must be a SmartPaymentTransactionCore.
				handleResponse((SmartPaymentTransactionCore) o);
			}

			public void handleResponse(SmartPaymentTransactionCore o) {
				dismissProgressDialog();
				if (o.getResult().isSuccess()) {
					String uri = o.getResult().getUri();

					String CALLBACK_URL = "http://payment-result.example/info.aspx";
					Intent intent = new Intent(activity, BuyWebMainView.class);
					intent.putExtra("key_callback_url", CALLBACK_URL);
					intent.putExtra("url", uri);
					// Type 105 marks the regular payment for BuyWebMainView, and the callback URL
					// tells it which page ends the payment.
					intent.putExtra("type", 105);

					// requestCode here is the method parameter (the dialog position), which
					// shadows the field, so the activity result comes back with that position.
					activity.startActivityForResult(intent, requestCode);

					if (listener != null) {
						// Only the regular payment notifies the DismissListener once the page has
						// opened.
						listener.onClose();
					}
				} else {
					String errorMessage = o.getResult().getMessage();
					// A rejected payment shows the server's message in a single-button alert, and
					// no page is opened.
					AlertHelper.showDialog(activity, false, "", errorMessage, activity.getResources().getString(AppResources.StringRes.alert_button), "", false, true, null, null);
				}
			}
		});
	}

	private void purchaseOneTimeClick(int requestCode) {

		showProgressDialog(4);

		// Single-issue items go to the front of the cart list
		List<PayItemInfo> payitem = new ArrayList<PayItemInfo>();
		// Same ordering as in purchaseRegular, so both payments send the cart in the same order.
		for (PayItemInfo item : CartDialogFragment.CartStore.getPayItems()) {
			if (item.getIssueCount() == 1) {
				payitem.add(0, item);
			} else {
				payitem.add(item);
			}
		}

		com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServicePaymentContext.getInstance()
				.requestPaymentOneTimeClickShoppingCart(
						paymentTypeName(this.requestCode),
						SessionManager.getInstance().getSession().getUser().getToken().getUserId(), CartDialogFragment.CartStore.getTotalPrice(),
						"http://payment-result.example/info.aspx", payitem);

		requestManager.execute(request, new RequestListener() {
			@Override
			public void onRequestFailure(SpiceException spiceException) {
				dismissProgressDialog();
				Toast.makeText(activity, "OneTimeClick Connection fail.", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onRequestSuccess(Object o) {
				handleResponse((SmartPaymentTransactionCore) o);
			}

			public void handleResponse(SmartPaymentTransactionCore o) {
				dismissProgressDialog();
				if (o.getResult().isSuccess()) {
					String uri = o.getResult().getUri();

					String CALLBACK_URL = "http://payment-result.example/info.aspx";
					Intent intent = new Intent(activity, BuyWebMainView.class);
					intent.putExtra("key_callback_url", CALLBACK_URL);
					intent.putExtra("url", uri);
					// Type 106 marks the one-time-click payment; unlike the regular payment, this
					// path never calls the DismissListener.
					intent.putExtra("type", 106);
					activity.startActivityForResult(intent, requestCode);
				} else {
					String errorMessage = o.getResult().getMessage();
					AlertHelper.showDialog(activity, false, "", errorMessage, activity.getResources().getString(AppResources.StringRes.alert_button), "", false, true, null, null);
				}
			}
		});
	}

	private ProgressDialog progressDialog;

	/**
	 * Codes 7, 9 and 12 choose special messages and any other code shows the generic loading text;
	 * every caller here passes 4.
	 */
	private void showProgressDialog(int x) {
		Resources res = activity.getResources();
		if (x == 7) {
			progressDialog = ProgressDialog.show(activity, res.getString(AppResources.StringRes.progress_dialog_title), "Sending Sms...");
		} else if (x == 9) {
			progressDialog = ProgressDialog.show(activity, res.getString(AppResources.StringRes.progress_dialog_title), "Checking transaction please wait...");
		} else if (x == 12) {
			progressDialog = ProgressDialog.show(activity, res.getString(AppResources.StringRes.progress_dialog_title), "Purchaseing...");
		} else {
			progressDialog = ProgressDialog.show(activity, res.getString(AppResources.StringRes.progress_dialog_title), "Loading, Please wait...");
		}
	}

	/**
	 * Setting the field to null makes repeated calls harmless, because each response path calls
	 * this before doing anything else.
	 */
	public void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	private DismissListener listener;

	private int requestCode;

	private ResultCallback<PaysbuyRequestInfo> paysbuyCallback = new ResultCallback<PaysbuyRequestInfo>() {
		@Override
		public void onResult(RequestResult<PaysbuyRequestInfo> result) {
			dismissProgressDialog();
			if (result.isSuccess()) {
				String uri = "https://www.paysbuy.com/api_payment/paynow.aspx?refid=" + result.getValue().getRefString();

				Intent intent = new Intent(activity, BuyWebMainView.class);
				intent.putExtra("url", uri);
				activity.startActivityForResult(intent, requestCode);

				if (PurchaseController.this.listener != null) {
					listener.onClose();
				}
			} else {
				Toast.makeText(activity, result.getMessage(), Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Maps request codes to the payment type names sent to the server: 105 gives "smart", 106
	 * gives "sun", 107 gives "talkntext", and any other code gives an empty string.
	 */
	private String paymentTypeName(int type) {
		if (type == 105) {
			return "smart";
		} else if (type == 107) {
			return "talkntext";
		} else if (type == 106) {
			return "sun";
		}
		return "";
	}
}

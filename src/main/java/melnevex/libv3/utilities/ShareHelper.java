/*
 * Shares a book's link by email, a system chooser, Line, Facebook, Twitter or SMS. The link text
 * comes from the item service for the book's code or head code and is cached in shareText. The
 * constructor prefetches it silently; each public shareBy method shares at once when the cache is
 * filled, or otherwise fetches with a loading dialog and shares in the callback. Every doShare
 * method first records an analytics event, ignoring any tracker error, and handles a missing
 * target app in its own way.
 */
package melnevex.libv3.utilities;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.text.Html;
import android.widget.Toast;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import melnevex.lib.analytics.BaseActivity;
import melnevex.lib.callback.ResultListener;
import melnevex.lib.response.ApiError;
import melnevex.lib.ui.settings.AlertHelper;
import melnevex.lib.v3.service.ItemUrlResponse;
import melnevex.library.R;
import melnevex.libv3.api.ServiceHub;
import melnevex.libv3.service.shop.BookInfo;
import melnevex.libv3.ui.base.dialog.LoadingDialogHelper;

public class ShareHelper {

    /**
     * Chosen in the constructor from shareType and sent with it to getItemByType.
     */
    private String bookCode = "";
    private FragmentActivity activity;

    private BookInfo book;
    /**
     * Each instance owns its own SpiceManager; fetchShareText starts it on demand and the
     * callbacks ask it to stop.
     */
    private SpiceManager spiceManager = new SpiceManager(
            JacksonSpringAndroidSpiceService.class);

    /**
     * Empty means the link has not loaded yet; every shareBy method tests this before deciding
     * whether to fetch.
     */
    private String shareText = "";
    private LoadingDialogHelper loadingDialog;
    private int shareType;

    public ShareHelper(FragmentActivity activity, BookInfo book, int shareType) {
        this.activity = activity;
        this.book = book;
        this.shareType = shareType;
        // shareType 1 uses the book's own code; any other value uses its head code.
        if (shareType == 1) {
            bookCode = book.getCode();
        } else {
            bookCode = book.getHeadCode();
        }
        // Prefetches without a loading dialog so a later share can run at once. If this request
        // has not returned when a share is asked for, shareText is still empty and a second
        // request is made.
        fetchShareText(new ShareTextCallback() {
            @Override
            public void onTextLoaded(String data) {
                shareText = data;
            }
        }, false);
    }

    /**
     * The callback shares by reading the shareText field, which handleResponse filled just before
     * calling it. On an error no callback runs, so nothing is shared.
     */
    public void shareByEmail() {
        if (!shareText.isEmpty()) {
            doShareEmail();
        } else {
            fetchShareText(new ShareTextCallback() {
                @Override
                public void onTextLoaded(String data) {
                    try{
                        // Stops the SpiceManager started for this fetch; any exception is
                        // swallowed so the share still happens.
                        spiceManager.shouldStop();
                    }catch (Exception e){

                    }
                    doShareEmail();
                }
            }, true);
        }
    }

    private void doShareEmail() {
        // The cast fails when the activity is not a BaseActivity; the exception is swallowed so
        // tracking errors do not stop the share.
        try {
            ((BaseActivity) activity).getTracker().trackIssueShared("Email");
        } catch (Exception e) {

        }

        String shareText = this.shareText;
        // A generic text/plain send, so any app taking plain text can handle it; when none does,
        // an alert tells the user to install an email app.
        Intent i = new Intent(android.content.Intent.ACTION_SEND);
        i.putExtra(Intent.EXTRA_TITLE, "Readora");
        i.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
        i.setType("text/plain");
        try {
            activity.startActivity(i);
        } catch (ActivityNotFoundException e) {
            new AlertDialog.Builder(activity)
                    .setTitle(Html.fromHtml("<font color='#000000'>You don't have email application!</font>"))
                    .setMessage("Please install some application email..")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create()
                    .show();
        }
    }

    public void shareByOther() {
        if (!shareText.isEmpty()) {
            doShareOther();
        } else {
            fetchShareText(new ShareTextCallback() {
                @Override
                public void onTextLoaded(String data) {
                    try{
                        spiceManager.shouldStop();
                    }catch (Exception e){

                    }
                    doShareOther();
                }
            }, true);
        }
    }

    private void doShareOther() {
        try {
            ((BaseActivity) activity).getTracker().trackIssueShared("ETC");
        } catch (Exception e) {

        }

        String shareText = this.shareText;
        Resources resources = activity.getResources();

        // The chooser wraps a message/rfc822 intent and adds, as initial intents, one
        // LabeledIntent per activity that handles text/plain.
        Intent emailIntent = new Intent();
        emailIntent.setAction(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_TITLE, "Readora");
        emailIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        emailIntent.setType("message/rfc822");
        PackageManager pm = activity.getPackageManager();
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");

        Intent chooser = Intent.createChooser(emailIntent, resources.getString(R.string.share_chooser_title));

        String packageName;
        List<ResolveInfo> resInfo = pm.queryIntentActivities(send, 0);
        List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();
        for (int i = 0; i < resInfo.size(); i++) {
            // Repackage each matching app in a LabeledIntent
            ResolveInfo ri = resInfo.get(i);
            packageName = ri.activityInfo.packageName;

            // Packages containing "android.email" also pin the rfc822 intent to that package and
            // stay in the list. Names containing "twitter", "facebook" or "line" anywhere are left
            // out, so a package such as com.example.offline is skipped too.
            if (packageName.contains("android.email")) {
                emailIntent.setPackage(packageName);
            } else if (packageName.contains("twitter") || packageName.contains("facebook") || packageName.contains("line")) {
                continue;
            }

            Intent intent = new Intent();
            ComponentName cn = new ComponentName(packageName,
                    ri.activityInfo.name);
            intent.setComponent(cn);
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TITLE, "Readora");
            intent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
            intent.setType("text/plain");
            intentList.add(new LabeledIntent(intent, packageName, ri.loadLabel(pm), ri.icon));
        }

        // convert intentList to array
        LabeledIntent[] extraIntents = intentList.toArray(new LabeledIntent[intentList.size()]);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);

        // A failure to open the chooser is ignored, with no message to the user.
        try {
            activity.startActivity(chooser);
        } catch (ActivityNotFoundException e) {
        }
    }

    public void shareByLine() {
        if (!shareText.isEmpty()) {
            doShareLine();
        } else {
            fetchShareText(new ShareTextCallback() {
                @Override
                public void onTextLoaded(String data) {
                    try{
                        spiceManager.shouldStop();
                    }catch (Exception e){

                    }
                    doShareLine();
                }
            }, true);
        }
    }

    private void doShareLine() {
        try {
            ((BaseActivity) activity).getTracker().trackIssueShared("Line");
        } catch (Exception e) {

        }

        String shareText = this.shareText;
        Intent i = new Intent(android.content.Intent.ACTION_SEND);
        i.putExtra(Intent.EXTRA_TITLE, shareText);
        i.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
        i.setType("text/plain");
        // Targets the Line app directly; if it is not installed, AlertHelper shows an install hint
        // whose confirm does nothing.
        i.setPackage("jp.naver.line.android");
        try {
            activity.startActivity(i);
        } catch (ActivityNotFoundException e) {
            AlertHelper.showAlert(activity, false,
                    "You don't have Line application!",
                    "Please install some application Line..", "OK", "", true, false,
                    new AlertHelper.AlertCallback() {

                        @Override
                        public void onConfirm() {

                        }
                    }, null);
        }
    }

    public void shareByFacebook() {
        if (!shareText.isEmpty()) {
            doShareFacebook();
        } else {
            fetchShareText(new ShareTextCallback() {
                @Override
                public void onTextLoaded(String data) {
                    try{
                        spiceManager.shouldStop();
                    }catch (Exception e){

                    }
                    doShareFacebook();
                }
            }, true);
        }
    }

    private void doShareFacebook() {
        try {
            ((BaseActivity) activity).getTracker().trackIssueShared("Facebook");
        } catch (Exception e) {

        }

        String shareText = this.shareText;
        Intent share = new Intent(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_TEXT, shareText);
        share.setType("text/plain");
        // When the Facebook app is missing, the browser opens the sharer page with shareText
        // appended as the u parameter without encoding.
        share.setPackage("com.facebook.katana");
        try {
            activity.startActivity(share);
        } catch (android.content.ActivityNotFoundException ex) {
            // Facebook is not installed. Open the browser
            Intent intentWeb = new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("http://www.facebook.com/sharer.php?u=" + shareText));
            activity.startActivity(intentWeb);
        }
    }

    public void shareByTwitter() {
        if (!shareText.isEmpty()) {
            doShareTwitter();
        } else {
            fetchShareText(new ShareTextCallback() {
                @Override
                public void onTextLoaded(String data) {
                    try{
                        spiceManager.shouldStop();
                    }catch (Exception e){

                    }
                    doShareTwitter();
                }
            }, true);
        }
    }

    private void doShareTwitter() {
        try {
            ((BaseActivity) activity).getTracker().trackIssueShared("Twitter");
        } catch (Exception e) {

        }

        String shareText = this.shareText;
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_TITLE, shareText);
        share.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
        share.setType("text/plain");
        share.setPackage("com.twitter.android");
        Intent intentWeb = null;
        try {
            activity.startActivity(share);
        } catch (android.content.ActivityNotFoundException ex) {
            try {
                // The web fallback URL-encodes the text as UTF-8 and adds the book's own code as
                // t, even when bookCode came from the head code.
                intentWeb = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/intent/tweet?text=" + URLEncoder.encode(shareText, "UTF-8") + "&t=" + URLEncoder.encode(book.getCode(), "UTF-8")));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            activity.startActivity(intentWeb);
        }
    }

    public void shareBySms() {
        if (!shareText.isEmpty()) {
            doShareSms();
        } else {
            fetchShareText(new ShareTextCallback() {
                @Override
                public void onTextLoaded(String data) {
                    try{
                        spiceManager.shouldStop();
                    }catch (Exception e){

                    }
                    doShareSms();
                }
            }, true);
        }
    }

    private void doShareSms() {
        try {
            ((BaseActivity) activity).getTracker().trackIssueShared("Message");
        } catch (Exception e) {

        }

        String shareText = this.shareText;
        try {
            // Opens the SMS app with the text in sms_body; any exception, not only a missing app,
            // shows a toast.
            Intent sendIntent = new Intent(Intent.ACTION_VIEW);
            sendIntent.setData(Uri.parse("sms:"));
            sendIntent.putExtra("sms_body", shareText);
            activity.startActivity(sendIntent);
        } catch (Exception e) {
            Toast.makeText(activity, "Something went wrong while share via SMS.", Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Shows the dialog only when asked, starts the SpiceManager if needed, then requests the item
     * URL for shareType and bookCode.
     */
    private void fetchShareText(final ShareTextCallback callback, boolean shouldShowLoadingDialog) {
        if (shouldShowLoadingDialog)
            showLoading("");

        if (!spiceManager.isStarted()) {
            spiceManager.start(activity);
        }

        ServiceHub.Companion.getInstance().getObServiceAPI().getItemByType(shareType, bookCode, new ResultListener<ItemUrlResponse>() {
            @Override
            public void onSuccess(@NonNull ItemUrlResponse result) {
                handleResponse(result);
            }

            @Override
            public void onNotModified(@NonNull ItemUrlResponse cachedResult) {
                handleEmpty(cachedResult);
            }


            // API errors and failures only close the dialog and stop the manager; the pending
            // share is dropped without a message.
            @Override
            public void onApiError(@Nullable ApiError error) {
                dismissLoading();
                spiceManager.shouldStop();
            }

            @Override
            public void onFailure(@NonNull String errorMessage) {
                dismissLoading();
                spiceManager.shouldStop();
            }

            // Stores the URL in shareText before calling back, so the doShare methods, which read
            // the field, see the new value.
            public void handleResponse(ItemUrlResponse itemUrlResponse) {
                dismissLoading();
                shareText = itemUrlResponse.getItemUrl();
                callback.onTextLoaded(itemUrlResponse.getItemUrl());

            }

            public void handleEmpty(ItemUrlResponse itemUrlResponse) {

            }
        });

    }

    private void ensureDialog() {
        if (loadingDialog == null)
            loadingDialog = new LoadingDialogHelper(activity);
    }

    private void showLoading(String msg) {
        // The dialog helper is created before the activity check, and an empty message selects the
        // default loading text from resources.
        ensureDialog();
        if (activity == null) {
            return;
        }
        if (msg.isEmpty()) {
            loadingDialog.showMessage(false, activity.getString(R.string.loading_message));
        } else {
            loadingDialog.showMessage(false, msg);
        }
    }

    private void dismissLoading() {
        // Dismisses only a dialog that exists and is showing, so calls after the silent prefetch,
        // where no dialog was created, do nothing.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }


    /**
     * Receives the loaded item URL; the share callbacks ignore the argument and read shareText
     * instead.
     */
    public interface ShareTextCallback {
        void onTextLoaded(String shareText);
    }
}

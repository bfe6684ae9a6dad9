/*
 * Dialog that shows a promotion item's title, subtitle, detail and cover image, with a Facebook
 * share button and two controls that close it. onCreateView configures the dialog window and wraps
 * the inflated content in a FrameLayout with a fixed id. It then runs initialize, which finds
 * views, binds listeners and fills data in that order. Binding and filling both need the view
 * fields set by findViews.
 */
package melnevex.libv3.ui.base.dialog;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.nostra13.universalimageloader.core.ImageLoader;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import com.app.AppConfig;
import melnevex.lib.CommonUtil;
import melnevex.lib.share.FacebookShareHelper;
import melnevex.lib.ookbeeme.service.user.PromotionItem;
import melnevex.lib.ui.settings.FragmentNavigator;
import melnevex.library.R;
import melnevex.libv3.listener.ShareSource;

public class ShareDialogFragment extends DialogFragment {
    private final PromotionItem shareInfo;
    private final FragmentActivity host;
    private String message;
    private FrameLayout container;
    private View contentView;
    private TextView titleView;
    private TextView subtitleView;
    private TextView descriptionView;
    private ImageView imageView;
    private ImageView closeIcon;
    private Button facebookButton;
    private Button secondaryButton;
    private ShareSource shareSource;
    private boolean shouldPost;

    public ShareDialogFragment(PromotionItem shareInfo,String message, FragmentActivity host, ShareSource shareSource, boolean shouldPost) {
        this.shareInfo = shareInfo;
        this.host = host;
        this.message = message;
        this.shareSource = shareSource;
        this.shouldPost = shouldPost;
    }

    /**
     * Matches against the ids of the view fields, so it depends on findViews having run before it
     * is bound.
     */
    private final View.OnClickListener buttonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if(id == facebookButton.getId()){
                shareToFacebook();
            }else if(id == secondaryButton.getId()){
                // The secondary button and the close icon both close the dialog the same way.
                FragmentNavigator.closeDialog(ShareDialogFragment.this, true);
            }else if(id == closeIcon.getId()){
                FragmentNavigator.closeDialog(ShareDialogFragment.this, true);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // On phones, a frameless full theme is chosen by API level; tablets keep the default
        // dialog style. The style is set before super.onCreate so it applies when the dialog is
        // created.
        if(!AppConfig.isTablet) {
            if (Build.VERSION.SDK_INT < 11) {
                setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Dialog);
            } else {
                setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Holo_Light);
            }
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title feature is requested before any content is added, as Window.requestFeature
        // requires.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        // Phones get a full-screen window; tablets keep the dialog's own size.
        if(!AppConfig.isTablet)
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        this.container = new FrameLayout(host);
        this.container.setId(R.id.share_container);
        this.contentView = inflater.inflate(R.layout.dialog_share, null);
        // Only the close icon, the secondary button or back can close it, not a tap outside.
        getDialog().setCanceledOnTouchOutside(false);
        this.container.addView(contentView);
        initialize();
        return this.container;
    }

    private void initialize(){
        findViews();
        bindListeners();
        populateData();
    }

    private void findViews(){
        titleView = (TextView)contentView.findViewById(R.id.tv_title);
        subtitleView = (TextView)contentView.findViewById(R.id.tv_subtitle);
        descriptionView = (TextView)contentView.findViewById(R.id.tv_description);
        facebookButton = (Button)contentView.findViewById(R.id.btn_share_facebook);
        secondaryButton = (Button)contentView.findViewById(R.id.btn_secondary);
        imageView = (ImageView)contentView.findViewById(R.id.img_cover);
        closeIcon = (ImageView)contentView.findViewById(R.id.img_close);
        // The cover is capped at half the screen height, which needs an attached activity to
        // measure. When there is none, the cap is skipped.
        if(this.getActivity() != null) {
            DisplayMetrics metrics = CommonUtil.getDisplayMetrics(this.getActivity());
            int height = CommonUtil.getScreenHeight(metrics, this.getActivity());
            imageView.setMaxHeight(height / 2);
        }
    }

    private void bindListeners(){
        closeIcon.setOnClickListener(buttonListener);
        secondaryButton.setOnClickListener(buttonListener);
        facebookButton.setOnClickListener(buttonListener);
    }

    private void populateData(){
        titleView.setText(shareInfo.getTitle());
        subtitleView.setText(shareInfo.getSubTitle());
        descriptionView.setText(shareInfo.getDetail());
        ImageLoader.getInstance().displayImage(shareInfo.getCoverUrl(), imageView);
    }

    private void shareToFacebook(){
        // Request code 999 is the one this helper is built with for the share flow.
        FacebookShareHelper helper = new FacebookShareHelper(getActivity(), 999);
        // The link title joins title and subtitle with " - ", so "A" and "B" give "A - B". The
        // cover URL and the parsed share link go with it. None of the callbacks close the dialog,
        // so it stays open after sharing.
        helper.shareLink(shareInfo.getTitle() + " - " + shareInfo.getSubTitle(), null, shareInfo.getCoverUrl(), Uri.parse(shareInfo.getShareLink()), new FacebookCallback() {
            @Override
            public void onSuccess(Object o) {
                // The untyped callback result is cast to Sharer.Result before being passed on.
                onShareResult((Sharer.Result) o);
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException e) {

            }

            public void onShareResult(Sharer.Result result) {

            }
        });
    }
}

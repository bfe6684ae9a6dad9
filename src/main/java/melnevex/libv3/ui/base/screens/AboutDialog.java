/*
 * Builds the settings "about" page: device id, version name and code, an info text, and three
 * tappable rows. One row opens a list of open-source attributions built from four parallel lists;
 * the other two open the policy and support addresses through an ACTION_VIEW intent. onCreateView
 * fills the lists on its first call, inflates and wires the layout once, wraps it in a FrameLayout
 * held in a field, and returns that same wrapper on every later call. onStart records a screen
 * view and an about-opened event through the base fragment's tracker.
 */
package melnevex.libv3.ui.base.screens;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.franmontiel.attributionpresenter.AttributionPresenter;
import com.franmontiel.attributionpresenter.entities.Attribution;
import com.franmontiel.attributionpresenter.entities.License;

import java.util.ArrayList;
import java.util.Observable;

import melnevex.lib.analytics.BaseFragment;
import melnevex.lib.app.StorageConfig;
import melnevex.library.AppResources.Id;
import melnevex.library.AppResources.Layout;
import melnevex.library.AppResources.StringRes;
import melnevex.libv3.utilities.AppContext;

public class AboutDialog extends BaseFragment {
    private View contentView;
    private TextView deviceIdText ;
    private TextView versionText;
    private RelativeLayout licensesRow;
    private RelativeLayout policyRow;
    private RelativeLayout supportRow;
    /**
     * Index k in each of the four lists describes one library. The click handler reads index k
     * from all four, up to the size of this list, so every list must hold the same number of
     * entries (31 now).
     */
    private ArrayList<String> libraryNames=new ArrayList<>();
    private ArrayList<String> libraryCopyrights=new ArrayList<>();
    private ArrayList<License> libraryLicenses=new ArrayList<>();
    private ArrayList<String> libraryUrls=new ArrayList<>();


    /**
     * Non-null once the view has been built. Later onCreateView calls return this wrapper, with
     * the views and listeners from the first build.
     */
    private FrameLayout container2;




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Filling only while empty stops repeated onCreateView calls from appending a second copy
        // of every entry, because the lists live as long as the fragment instance.
        if (libraryNames.isEmpty()) populateLibraries();
        // The settings menu shows this screen as a page, with no dialog of its own.
        if (getDialog() != null) {
            getDialog().setTitle(getResources().getString(StringRes.about_title));
        }

        // The layout is inflated and wired only on the first call; the else branch hands back the
        // cached wrapper.
        if(container2==null) {
            // attachToRoot is false because the view is added to container2 below rather than to
            // the passed container.
            contentView = inflater.inflate(Layout.about_dialog, container, false);

            deviceIdText =  contentView.findViewById(Id.device_id_text);
            versionText = contentView.findViewById(Id.version_text);
            licensesRow =contentView.findViewById(Id.licenses_row);
            policyRow =contentView.findViewById(Id.policy_row);
            supportRow =contentView.findViewById(Id.support_row);
            // Each tap builds a fresh presenter from the current lists, so nothing from an earlier
            // tap is reused.
            licensesRow.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    AttributionPresenter.Builder about;

                    about = new AttributionPresenter.Builder(getContext());

                    for (int k = 0; k<libraryNames.size(); k++)
                    {
                        // The entry from libraryUrls is passed as the attribution's website.
                        about.addAttributions(new Attribution.Builder(libraryNames.get(k)).addCopyrightNotice(libraryCopyrights.get(k)).addLicense(libraryLicenses.get(k)).setWebsite(libraryUrls.get(k)).build());

                    }
                    // The dialog title is a fixed literal, not a string resource, so it is not
                    // localized.
                    about.build().showDialog("Open Source Libraries");

                }
            });

            policyRow.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The address comes from a string resource through
                    // AppContext.getStringOrError. ACTION_VIEW leaves the choice of app to the
                    // system.
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(AppContext.getStringOrError(getActivity(),StringRes.policy_url)));
                    startActivity(i);

                }
            });

            supportRow.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same pattern as the policy row, using the support address resource.
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(AppContext.getStringOrError(getActivity(),StringRes.support_url)));
                    startActivity(i);
                }
            });

            // MATCH_PARENT in both directions makes the wrapper fill whatever parent it is placed
            // in.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            // Read once at build time. Because the view is cached, the text keeps this value for
            // the life of the fragment.
            deviceIdText.setText(StorageConfig.deviceId);
            // Stays empty if the package lookup fails, so the version line is left blank rather
            // than the screen failing.
            String versionString="";
            try {
                PackageInfo pInfo = null;


                    // Looks up the app's own package with no extra flags; only the name and code
                    // are used.
                    pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);

                String version = pInfo.versionName;
                int verCode = pInfo.versionCode;

                // A versionName of "2.4.1" and a versionCode of 57 give "2.4.1 (57)".
                versionString=version+" ("+verCode+")";

            } catch (PackageManager.NameNotFoundException e) {
                // The failure is only printed; the rest of the screen is still built.
                e.printStackTrace();
            }

            versionText.setText(versionString);


            ((TextView) contentView.findViewById(Id.about_info_text)).setText(StringRes.about_info);
            container2 = new FrameLayout(getActivity());
            container2.setLayoutParams(params);
            // A clickable root consumes touches on empty areas, so they do not reach views lying
            // underneath.
            contentView.setClickable(true);
            container2.setLayoutParams(params);
            container2.addView(contentView);


            return container2;


        }else
        {
            // The inflater and container passed on this call are ignored.
            return container2;
        }


    }




    @Override
    protected void createContent() {

    }

    /**
     * Runs on every start, so coming back to the screen is tracked again.
     */
    @Override
    public void onStart() {
        super.onStart();
        trackScreenView();
        getTracker().trackAboutOpened();
    }

    @Override
    protected String getScreenName() {
        // The name this screen reports to the base fragment.
        return "about";
    }

    @Override
    public void update(Observable observable, Object data) {

    }


    // Parallel lists: name, copyright notice, license and license URL share the same index.
    private void populateLibraries(){
        // Order here fixes each library's index. A new library must be inserted at the same
        // position in all four lists.
        libraryNames.add("Crashlytics"); //0
        libraryNames.add("AttributionPresenter");//1
        libraryNames.add("Retrofit"); //2
        libraryNames.add("OkHttp3");//3
        libraryNames.add("EventBus");//4
        libraryNames.add("RxAndroid");//5
        libraryNames.add("RxJava");//6
        libraryNames.add("Facebook");//7
        libraryNames.add("Android-Segmented");//8
        libraryNames.add("NineOldAndroids");//9
        libraryNames.add("AndroidAnimations");//10
        libraryNames.add("Gson");//11
        libraryNames.add("RoboSpice");//12
        libraryNames.add("OrmLite");//13
        libraryNames.add("Joda-Time");//14
        libraryNames.add("AsyncJob");//15
        libraryNames.add("Glide");//16
        libraryNames.add("ButterKnife");//17
        libraryNames.add("HashSelector");//18
        libraryNames.add("ExoPlayer");//19
        libraryNames.add("StickyListHeaders");//20
        libraryNames.add("ExpandableTextView");//21
        libraryNames.add("HorizontalListView");//22
        libraryNames.add("HtmlCleaner");//23
        libraryNames.add("ImageZoom");//24
        libraryNames.add("ActionBarPullToRefresh");//25
        libraryNames.add("RoundedImageView");//26
        libraryNames.add("Stateless4j");//27
        libraryNames.add("Picasso");//28
        libraryNames.add("PermissionsDispatcher");//29
        libraryNames.add("PdfBox-Android-Lite");//30



        // Same order as the names. Some notices repeat word for word for different libraries; each
        // still belongs to its own index.
        libraryCopyrights.add("Copyright (c) 2008 Logical Awesome, LLC");
        libraryCopyrights.add("Copyright 2017 Francisco José Montiel Navarro");
        libraryCopyrights.add("Copyright 2013 Square, Inc.");
        libraryCopyrights.add("Copyright 2019 Square, Inc.");
        libraryCopyrights.add("Copyright (C) 2012-2020 Markus Junginger, greenrobot");
        libraryCopyrights.add("Copyright 2015 The RxAndroid authors");
        libraryCopyrights.add("Copyright (c) 2016-present, RxJava Contributors");
        libraryCopyrights.add("Copyright (c) 2014-present, Facebook, Inc. All rights reserved.");
        libraryCopyrights.add("Copyright 2014 The MITRE Corporation");
        libraryCopyrights.add("Copyright 2012 Jake Wharton");
        libraryCopyrights.add("Copyright (c) 2019 Gayan Kuruppu");
        libraryCopyrights.add("Copyright 2008 Google Inc.");
        libraryCopyrights.add("Copyright (C) 2012 Octo Technology");
        libraryCopyrights.add("Copyright (c) 2013 Service Stack");
        libraryCopyrights.add("Copyright 2011 Joda Stephen");
        libraryCopyrights.add("Copyright 2014 Jorge Martín Espinosa (Arasthel)");
        libraryCopyrights.add("Copyright 2021 Sam Judd");
        libraryCopyrights.add("Copyright 2013 Jake Wharton");
        libraryCopyrights.add("Copyright (c) 2015 Peter Williams");
        libraryCopyrights.add("Copyright 2008 Google Inc.");
        libraryCopyrights.add("Copyright 2014 Emil Sjölander");
        libraryCopyrights.add("Copyright 2020 @Wayne");
        libraryCopyrights.add("Copyright 2020 MorganRise");
        libraryCopyrights.add("Copyright (c) 2006-2013, Vladimir Nikic");
        libraryCopyrights.add("Copyright (C) 2007 Free Software Foundation, Inc.");
        libraryCopyrights.add("Copyright 2013 Chris Banes");
        libraryCopyrights.add("Copyright 2017 Vincent Mi");
        libraryCopyrights.add("Copyright 2014 John Oxley");
        libraryCopyrights.add("Copyright 2013 Square, Inc.");
        libraryCopyrights.add("Copyright 2016 Shintaro Katafuchi, Marcel Schnelle, Yoshinori Isogai");
        libraryCopyrights.add("Copyright 2010 Atos Worldline SAS");


        // License constants from AttributionPresenter, in name order.
        libraryLicenses.add(License.MIT);
        libraryLicenses.add(License.APACHE);
        libraryLicenses.add(License.APACHE);
        libraryLicenses.add(License.APACHE);
        libraryLicenses.add(License.APACHE);
        libraryLicenses.add(License.APACHE);
        libraryLicenses.add(License.APACHE);
        libraryLicenses.add(License.APACHE);
        libraryLicenses.add(License.APACHE);
        libraryLicenses.add(License.APACHE);
        libraryLicenses.add(License.MIT);
        libraryLicenses.add(License.APACHE);
        libraryLicenses.add(License.APACHE);
        libraryLicenses.add(License.GPL_3);
        libraryLicenses.add(License.APACHE);
        libraryLicenses.add(License.APACHE);
        libraryLicenses.add(License.BSD_3);
        libraryLicenses.add(License.APACHE);
        libraryLicenses.add(License.MIT);
        libraryLicenses.add(License.APACHE);
        libraryLicenses.add(License.APACHE);
        libraryLicenses.add(License.APACHE);
        libraryLicenses.add(License.APACHE);
        libraryLicenses.add(License.BSD_3);
        libraryLicenses.add(License.GPL_3);
        libraryLicenses.add(License.APACHE);
        libraryLicenses.add(License.APACHE);
        libraryLicenses.add(License.APACHE);
        libraryLicenses.add(License.APACHE);
        libraryLicenses.add(License.APACHE);
        libraryLicenses.add(License.APACHE);

        // License page addresses in name order; they end up in the attribution's website field.
        libraryUrls.add("https://github.com/crashlytics/crashlytics-services/blob/master/LICENSE");
        libraryUrls.add("https://github.com/franmontiel/AttributionPresenter/blob/master/LICENSE.txt");
        libraryUrls.add("https://github.com/square/retrofit/blob/master/LICENSE.txt");
        libraryUrls.add("https://github.com/square/okhttp/blob/master/LICENSE.txt");
        libraryUrls.add("https://github.com/greenrobot/EventBus/blob/master/LICENSE");
        libraryUrls.add("https://github.com/ReactiveX/RxAndroid/blob/3.x/LICENSE");
        libraryUrls.add("https://github.com/ReactiveX/RxJava/blob/3.x/LICENSE");
        libraryUrls.add("https://github.com/facebook/facebook-android-sdk/blob/master/LICENSE.txt");
        libraryUrls.add("https://github.com/klongmitre/android-segmented-control-view/blob/master/LICENSE");
        libraryUrls.add("https://github.com/JakeWharton/NineOldAndroids/blob/master/LICENSE.txt");
        libraryUrls.add("https://github.com/gayanvoice/android-animations/blob/master/LICENSE");
        libraryUrls.add("https://github.com/google/gson/blob/master/LICENSE");
        libraryUrls.add("https://github.com/stephanenicolas/robospice/blob/release/LICENSE.txt");
        libraryUrls.add("https://github.com/ServiceStack/ServiceStack.OrmLite/blob/master/license.txt");
        libraryUrls.add("https://github.com/JodaOrg/joda-time/blob/master/LICENSE.txt");
        libraryUrls.add("https://github.com/jmartinesp/AsyncJobLibrary/blob/master/LICENSE");
        libraryUrls.add("https://github.com/bumptech/glide/blob/master/LICENSE");
        libraryUrls.add("https://github.com/JakeWharton/butterknife/blob/master/LICENSE.txt");
        libraryUrls.add("https://github.com/pezra/hash-selector/blob/master/LICENSE.txt");
        libraryUrls.add("https://github.com/google/ExoPlayer/blob/release-v2/LICENSE");
        libraryUrls.add("https://github.com/emilsjolander/StickyListHeaders/blob/master/LICENSE");
        libraryUrls.add("https://github.com/YKW93/ExpandableTextView/blob/master/LICENSE");
        libraryUrls.add("https://github.com/MorganRise/HorizontalListView-1/blob/master/LICENSE");
        libraryUrls.add("https://github.com/amplafi/htmlcleaner/blob/master/licence.txt");
        libraryUrls.add("https://github.com/okaybroda/ImageZoom/blob/master/LICENSE.md");
        libraryUrls.add("https://github.com/chrisbanes/ActionBar-PullToRefresh#license");
        libraryUrls.add("https://github.com/vinc3m1/RoundedImageView/blob/main/LICENSE");
        libraryUrls.add("https://github.com/stateless4j/stateless4j/blob/master/LICENSE.txt");
        libraryUrls.add("https://github.com/square/picasso/blob/master/LICENSE.txt");
        libraryUrls.add("https://github.com/permissions-dispatcher/PermissionsDispatcher/blob/master/LICENSE");
        libraryUrls.add("https://github.com/WirecardMobileServices/pdfbox-android-lite/blob/master/LICENSE.txt");




    }
}

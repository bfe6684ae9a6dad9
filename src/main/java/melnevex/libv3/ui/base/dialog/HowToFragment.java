/*
 * Shows one page of a step-by-step how-to pager: a step image, an HTML description with inline
 * icons, and a button that either advances or finishes. The constructor fixes the page (position)
 * and the layout (layoutMode); onCreateView inflates the layout and finds the views, and onStart
 * fills them. When the app_name resource equals StorageConfig.appName, the five login images and
 * stepTexts are used; otherwise one of the six-image sets is used. Advancing goes through the
 * OnNextListener, and finishing goes through the abstract onFinish that subclasses implement.
 * getDrawable supplies the inline images for Html.fromHtml.
 */
package melnevex.libv3.ui.base.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import melnevex.lib.CommonUtil;
import melnevex.lib.app.StorageConfig;
import melnevex.library.AppResources;
import melnevex.libv3.ui.base.FragmentTabs;
import pager.listener.OnNextListener;

public abstract class HowToFragment extends Fragment implements Html.ImageGetter {

    /**
     * Five entries, matching the five stepTexts. They are indexed by position in the app-name
     * branch, so position must be 0 to 4 there.
     */
    public final static int[] loginImageIds = {
            AppResources.DrawableRes.how_to_login_1,    // step 1
            AppResources.DrawableRes.how_to_login_2,    // step 2
            AppResources.DrawableRes.how_to_login_3,    // step 3
            AppResources.DrawableRes.how_to_login_4,    // step 4
            AppResources.DrawableRes.how_to_login_5     // step 5
    };

    /**
     * Six images used when layoutMode is 1 outside the app-name branch, so position must be 0 to
     * 5.
     */
    public final static int[] firstStepImageIds = {
            AppResources.DrawableRes.how_to_first_1,   // step 1
            AppResources.DrawableRes.how_to_first_2,   // step 2
            AppResources.DrawableRes.how_to_first_3,   // step 3
            AppResources.DrawableRes.how_to_first_4,   // step 4
            AppResources.DrawableRes.how_to_first_5,   // step 5
            AppResources.DrawableRes.how_to_first_6    // step 6
    };

    /**
     * Six images used for any other layoutMode. Its last index, 5, is the page whose primary
     * button reads Start and finishes.
     */
    public final static int[] secondStepImageIds = {
            AppResources.DrawableRes.how_to_second_1,   // step 1
            AppResources.DrawableRes.how_to_second_2,   // step 2
            AppResources.DrawableRes.how_to_second_3,   // step 3
            AppResources.DrawableRes.how_to_second_4,   // step 4
            AppResources.DrawableRes.how_to_second_5,   // step 5
            AppResources.DrawableRes.how_to_second_6    // step 6
    };

    private View rootView;
    private TextView descriptionText;
    private ImageView stepImage;
    private Button primaryButton, secondaryButton;

    /**
     * Hex color inserted into the FONT tags of the step texts to highlight key phrases.
     */
    private final String highlightColor = "#FF3048";

    /**
     * Each step text is HTML. Its img tags name sources that getDrawable maps to drawables, and
     * its FONT tags carry colors that Html.fromHtml turns into spans.
     */
    private final String stepOneText = "<img src ='img_num_how_to_melnevex_1.png'> LOGIN ผ่าน <img src ='img_facebook_how_to_melnevex.png' align=\"top\" ><FONT COLOR=\"#3b5998\"> Facebook </FONT> " +
            "ง่ายกว่า มีสิทธิ์ <FONT COLOR=\"" + highlightColor + "\">รับหนังสือฟรีทุกสัปดาห์</FONT>";
    private final String stepTwoText = "<img src ='img_num_how_to_melnevex_2.png'><FONT COLOR=\"" + highlightColor + "\"> เมนูด้านข้าง </FONT>สามารถกดเพื่อเข้าดู " +
            "โปรโมชั่นหรือเลือกหมวดหมู่หนังสือได้";
    private final String stepThreeText = "<img src ='img_num_how_to_melnevex_3.png'> เลือกหมวดหมู่ <FONT COLOR=\"" + highlightColor + "\"> หนังสือ แมกกาซีน หนังสือพูดได้ </FONT>" +
            "ที่ชอบและสามารถ<FONT COLOR=\"" + highlightColor + "\"> \"กด Follow\" </FONT>เพื่อติดตาม";
    private final String stepFourText = "<img src ='img_num_how_to_melnevex_4.png'> ตามหาหนังสือ แมกกาซีน หนังสือพูดได้ เล่มโปรด <FONT COLOR=\"" + highlightColor + "\"> ไปที่ปุ่มค้นหาและพิมพ์ชื่อหนังสือ แมกกาซีน ชื่อผู้แต่ง ได้เลย </FONT>";
    private final String stepFiveText = "<img src ='img_num_how_to_melnevex_5.png'> เจอแล้ว สามารถทดลองอ่าน หรือฟังก่อนได้ โดยกดที่ <FONT COLOR=\"" + highlightColor + "\"> Preview หนังสือ </FONT>" +
            "หรือถ้าถูกใจ <FONT COLOR=\"" + highlightColor + "\">กดปุ่ม Buy </FONT>ซื้อได้เลย";



    /**
     * Index i is shown together with loginImageIds[i], so both arrays must keep the same length
     * and order.
     */
    private final String[] stepTexts = new String[]{
            stepOneText,
            stepTwoText,
            stepThreeText,
            stepFourText,
            stepFiveText
    };



    /**
     * Zero-based page index that picks the image, the text and which button appears.
     */
    private int position;
    private OnNextListener listener;
    /**
     * 1 selects the first layout and image set; any other value selects the second set.
     */
    private int layoutMode = 1;



    /**
     * The values are kept only in fields; nothing is put into the fragment's arguments bundle.
     */
    public HowToFragment(int position, int layoutModel, final OnNextListener listener) {
        super();
        this.listener = listener;
        this.position = position;
        this.layoutMode = layoutModel;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // onStart uses all four views looked up below without null checks, so both layouts need
        // these ids.
        if(layoutMode == 1) {
            rootView = inflater.inflate(AppResources.Layout.fragment_how_to_first, container, false);
        } else {
            rootView = inflater.inflate(AppResources.Layout.fragment_how_to_second, container, false);
        }

        primaryButton = rootView.findViewById(AppResources.Id.btn_primary);
        secondaryButton = rootView.findViewById(AppResources.Id.btn_secondary);
        descriptionText = rootView.findViewById(AppResources.Id.txt_description);
        stepImage = rootView.findViewById(AppResources.Id.img_step);

        // A screen width under 350, as returned by CommonUtil.pxToDp, shrinks the description to
        // 15 scaled pixels, the unit setTextSize uses by default. For example, a width of 320 gets
        // the smaller text, while 360 keeps the layout's size.
        int width = CommonUtil.pxToDp(CommonUtil.getScreenWidth((Context) FragmentTabs.currentActivity), FragmentTabs.currentActivity);
        if (width < 350)
            descriptionText.setTextSize(15);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Comparing the app_name string with StorageConfig.appName picks the content. A match uses
        // the login images and HTML texts and ignores layoutMode.
        if (getResources().getString(AppResources.StringRes.app_name).equals(StorageConfig.appName)) {
            stepImage.setImageResource(loginImageIds[position]);

            // Passing this as the ImageGetter makes fromHtml call getDrawable once per img tag; no
            // TagHandler is given.
            Spanned sp = Html.fromHtml(stepTexts[position], this, null);
            descriptionText.setText(sp);

            // Position 4, the last of five, shows the primary button, which calls onFinish.
            // Positions 0 to 3 show only the secondary button, which advances.
            if (position == loginImageIds.length - 1) {
                primaryButton.setVisibility(View.VISIBLE);
                secondaryButton.setVisibility(View.GONE);
                primaryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onFinish();
                    }
                });
            } else {
                secondaryButton.setVisibility(View.VISIBLE);
                primaryButton.setVisibility(View.GONE);
            }
        } else {
            // Outside the app-name branch, layoutMode 1 sets only the image and leaves button
            // visibility as the layout defines it.
            if (layoutMode == 1) {
                stepImage.setImageResource(firstStepImageIds[position]);
            } else {

                stepImage.setImageResource(secondStepImageIds[position]);

                // In the second set, page 0 shows only the advancing secondary button. Page 5
                // shows a primary button labelled Start that finishes, and pages 1 to 4 show a
                // primary button that advances.
                if (position == 0) {
                    primaryButton.setVisibility(View.GONE);
                    secondaryButton.setVisibility(View.VISIBLE);
                } else if (position == firstStepImageIds.length - 1) {
                    primaryButton.setVisibility(View.VISIBLE);
                    secondaryButton.setVisibility(View.GONE);
                    primaryButton.setText("Start");
                    primaryButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onFinish();
                        }
                    });
                } else {
                    primaryButton.setVisibility(View.VISIBLE);
                    secondaryButton.setVisibility(View.GONE);
                    primaryButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onNext();
                            }
                        }
                    });
                }
            }
        }

        // Set on every path, so wherever the secondary button is visible, a tap calls onNext if a
        // listener exists.
        secondaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNext();
                }
            }
        });
    }

    /**
     * Maps each img source used in stepTexts to a drawable resource. The checks are independent
     * ifs, so the last one that matches wins.
     */
    @Override
    public Drawable getDrawable(String source) {

        int resId = 0;

        if (source.equals("img_num_how_to_melnevex_1.png")) {
            resId = AppResources.DrawableRes.how_to_number_1;
        }
        if (source.equals("img_num_how_to_melnevex_2.png")) {
            resId = AppResources.DrawableRes.how_to_number_2;
        }
        if (source.equals("img_num_how_to_melnevex_3.png")) {
            resId = AppResources.DrawableRes.how_to_number_3;
        }
        if (source.equals("img_num_how_to_melnevex_4.png")) {
            resId = AppResources.DrawableRes.how_to_number_4;
        }
        if (source.equals("img_num_how_to_melnevex_5.png")) {
            resId = AppResources.DrawableRes.how_to_number_5;
        }
        if (source.equals("img_facebook_how_to_melnevex.png")) {
            resId = AppResources.DrawableRes.how_to_facebook;
        }

        // The drawable becomes level 0 of a LevelListDrawable and gets bounds equal to its
        // intrinsic size. The text span sizes the inline icon from these bounds, so without them
        // the icon would take no space.
        LevelListDrawable d = new LevelListDrawable();
        Drawable empty = getResources().getDrawable(resId);
        d.addLevel(0, 0, empty);
        d.setBounds(0, 0, empty.getIntrinsicWidth(), empty.getIntrinsicHeight());

        return d;
    }

    /**
     * Called by the last page's primary button; subclasses decide what finishing the guide does.
     */
    public abstract void onFinish();

}

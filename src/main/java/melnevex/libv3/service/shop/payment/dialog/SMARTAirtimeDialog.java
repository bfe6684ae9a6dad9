/*
 * Shows an untitled dialog with two radio choices and OK/Cancel buttons, then reports the choice,
 * with the pay method it was created with, to a PageListener. The constructor sets the content
 * view and window size before init looks up the views, so init depends on setContentView having
 * run first. OK calls summit, which sends the regular choice to onPageSelected and the other
 * choice to onPageScrolled, then dismisses; Cancel dismisses without calling the listener. The
 * spice manager is started in onStart and stopped in onStop, following the dialog's visibility.
 */
package melnevex.libv3.service.shop.payment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;

import com.app.AppConfig;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;

import melnevex.lib.ookbeeme.service.ApiRequestService;
import melnevex.libv3.listener.PageListener;
import melnevex.library.AppResources;

public class SMARTAirtimeDialog extends Dialog{

    private RadioButton radioRegular;
    private RadioButton radioOnetime;
    private Context context;
    private ApiRequestService mSpiceManager = new ApiRequestService(JacksonSpringAndroidSpiceService.class);
    private PageListener _listener;
    private int mPayMethod;
    public SMARTAirtimeDialog(Context context,PageListener listener,int payMethod) {
        super(context);
        mPayMethod = payMethod;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(AppResources.Layout.dialogSmartAirtime);
        // Phones wrap the window to its content; tablets get a fixed size from the width and
        // height dimension resources, cast from float to int pixels.
        if(!AppConfig.isTablet) {
            getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }else{
            getWindow().setLayout((int)getContext().getResources().getDimension(AppResources.Dimen.width), (int)getContext().getResources().getDimension(AppResources.Dimen.height));
        }
        // A transparent window background lets the layout's own drawing show without the default
        // dialog backdrop colour.
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        _listener = listener;
        init();
    }

    private void init(){
        radioRegular = (RadioButton)findViewById(AppResources.Id.radioRegular);
        radioRegular.setOnClickListener(_click);
        radioOnetime = (RadioButton)findViewById(AppResources.Id.radioOnetime);
        radioOnetime.setOnClickListener(_click);
        btnCancel = (Button)findViewById(AppResources.Id.btnCancel);
        btnCancel.setOnClickListener(_click);
        btnOK = (Button)findViewById(AppResources.Id.btnOk);
        btnOK.setOnClickListener(_click);
    }

    private void summit(){
        // If neither radio is checked, the else branch still runs, so a dialog with no choice made
        // reports through onPageScrolled.
        if(radioRegular.isChecked()) {
            _listener.onPageSelected(mPayMethod);
        }else {
            _listener.onPageScrolled(mPayMethod);
        }
        dismiss();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mSpiceManager.start(getContext());
    }

    @Override
    protected void onStop() {
        mSpiceManager.shouldStop();
        super.onStop();
    }

    private View.OnClickListener _click = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            if (v.getId() == AppResources.Id.btnOk) {
                summit();
            } else if (v.getId() == AppResources.Id.btnCancel) {
                dismiss();
            }else if(v.getId() == AppResources.Id.radioRegular){
                // the two radio buttons are not in a group, so keep them exclusive by hand
                radioOnetime.setChecked(false);
            }else if(v.getId() == AppResources.Id.radioOnetime){
                radioRegular.setChecked(false);
            }
        }
    };

    private Button btnCancel;
    private Button btnOK;
}

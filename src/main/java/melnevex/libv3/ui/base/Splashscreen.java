/*
 * Shows a splash layout for 200 ms, then starts FragmentTabs and finishes without a transition
 * animation. If the launching intent carries a 'melnevex' scheme URI, that intent is copied and
 * pointed at FragmentTabs so its data and extras reach the main screen. Non-tablet devices are
 * locked to portrait, and back is ignored while the splash is up. A result for request code 69
 * repeats the same navigation on success, or on failure shows a toast and kills the process after
 * five seconds.
 */
package melnevex.libv3.ui.base;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.Toast;

import melnevex.library.AppResources;
import melnevex.library.LogUtils;

public class Splashscreen extends Activity{
    
    /**
     * Created with the activity, so posted runnables run on the main thread's looper.
     */
    final Handler handler = new Handler();
    /**
     * Non-null only when the launch intent had the 'melnevex' scheme; decides whether navigation
     * forwards that intent.
     */
    private Intent forwardIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Checked only here; an intent delivered later through onNewIntent is stored with
        // setIntent but never copied into forwardIntent.
        if (isMelnevexIntent(getIntent())) {
            forwardIntent = getIntent();
        }
        showSplash();
        LogUtils.debugLog("APPDEBUG", "test");
    }
    
    @Override
    protected void onStart() {
    	super.onStart();
    }
    
    @Override
    public void onBackPressed() {
    	// do nothing
    }
    
    
    private void showSplash(){
    	if (!FragmentTabs.isTablet(this)) {
    		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    	}
	    setContentView(AppResources.Layout.splashscreen);
    	// Navigation is posted 200 ms later instead of run now, so the layout set above is shown
    	// first.
    	delayNavigate(200);
    }
    
    private void delayNavigate(int delay) {
    	  handler.postDelayed(new Runnable() {
    	    @Override
    	    public void run() {
    	    	navigateToMain();
    	    }
    	  }, delay);
    	}    

    private void navigateToMain(){
		final Intent intent;
        if (forwardIntent != null) {
            // The copy keeps the original data URI and extras, while setClass retargets it from
            // this activity to FragmentTabs.
            intent = new Intent(forwardIntent);
            intent.setClass(getApplicationContext(), FragmentTabs.class);
        } else {
            intent = new Intent(getApplicationContext(), FragmentTabs.class);
        }
        startActivity(intent);
        finish();
        // Called right after finish to suppress the window animation for the switch.
        overridePendingTransition(0, 0);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case 69: {
                if (resultCode == RESULT_OK) {
                    final Intent intent;
                    if (forwardIntent != null) {
                        intent = new Intent(forwardIntent);
                        intent.setClass(getApplicationContext(), FragmentTabs.class);
                    } else {
                        intent = new Intent(getApplicationContext(), FragmentTabs.class);
                    }
                    startActivity(intent);
                    finish();
                } else {
                    // Any result other than RESULT_OK finishes this activity and then kills the
                    // whole process 5000 ms later.
                    Toast.makeText(getApplication(), "error screen checker will close in 5 sec", Toast.LENGTH_SHORT).show();
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    }, 5000);

                }
                break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    private boolean isMelnevexIntent(Intent intent) {
        // Returns false for a null intent, a missing data URI or a URI without scheme, and true
        // only when the scheme is exactly 'melnevex' (case-sensitive).
        return (intent != null && intent.getData() != null && intent.getData().getScheme() != null && intent.getData().getScheme().equals("melnevex")) ? true : false;
    }
    
}

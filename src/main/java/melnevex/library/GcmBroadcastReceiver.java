/*
 * Forwards each received broadcast to GCMIntentServiceNewVersion by setting its component and
 * starting it with startWakefulService, which holds a wake lock until the service calls
 * completeWakefulIntent.
 */
package melnevex.library;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ComponentName comp = new ComponentName(context.getPackageName(), GCMIntentServiceNewVersion.class.getName());
        // Start the service, keeping the device awake while it is launching.
        startWakefulService(context,
                (intent.setComponent(comp)));
        setResultCode(Activity.RESULT_OK);
    }
}

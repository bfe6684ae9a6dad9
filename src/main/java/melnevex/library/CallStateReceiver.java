/*
 * Turns telephony phone-state broadcasts into call-level events for subclasses. onReceive maps the
 * EXTRA_STATE string to a TelephonyManager CALL_STATE constant and passes it to
 * onCallStateChanged. That method compares the new state with the last one seen and may fire one
 * of the five empty hooks: ringing, outgoing started, missed, incoming ended or outgoing ended. A
 * NEW_OUTGOING_CALL broadcast only stores the dialled number, which a later off-hook transition
 * reports.
 */
package melnevex.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import java.util.Date;

public class CallStateReceiver extends BroadcastReceiver {
    /**
     * Static so the call state outlives any single receiver instance; every instance reads and
     * writes the same values.
     */
    private static boolean incomingCall = false;
    private static String phoneNumber = null;
    private static int lastCallState = TelephonyManager.CALL_STATE_IDLE;
    private static Date callStartTime;

    @Override
    public void onReceive(Context context, Intent intent) {
        int callStateReceived;

        // Only the number is recorded here; no hook fires for this broadcast.
        if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {
            phoneNumber = intent.getExtras().getString("android.intent.extra.PHONE_NUMBER");
        } else {
            String stateStr = intent.getExtras().getString(TelephonyManager.EXTRA_STATE);
            String number = intent.getExtras().getString(TelephonyManager.EXTRA_INCOMING_NUMBER);
           if (stateStr.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                callStateReceived = TelephonyManager.CALL_STATE_IDLE;
            }
            else
            if (stateStr.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                callStateReceived = TelephonyManager.CALL_STATE_OFFHOOK;;
            }
            else if (stateStr.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                callStateReceived = TelephonyManager.CALL_STATE_RINGING;;
            }
            else {
                // Any unrecognised state string is treated as idle, which ends whatever call was
                // in progress.
                callStateReceived = TelephonyManager.CALL_STATE_IDLE;
            }

            onCallStateChanged(context, callStateReceived, number);
        }
    }

    //Derived classes should override these to respond to specific events of interest
    protected void onIncomingCallRinging(Context ctx, String number, Date start){}
    protected void onIncomingCallEnded(Context ctx, String number, Date start, Date end){}
    protected void onOutgoingCallEnded(Context ctx, String number, Date start, Date end){}
    protected void onMissedCall(Context ctx, String number, Date start){}
    protected void onOutgoingCallStarted(Context ctx, String number, Date start){}

    public void onCallStateChanged(Context context, int state, String number) {
        // Repeated broadcasts for the same state, such as two ringing broadcasts in a row, return
        // here and fire no hook.
        if(lastCallState == state){
            //No change, debounce extras
            return;
        }
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                incomingCall = true;
                callStartTime = new Date();
                phoneNumber = number;
                onIncomingCallRinging(context, number, callStartTime);
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                //Transition of ringing->offhook are pickups of incoming calls.  Nothing done on them
                if(lastCallState != TelephonyManager.CALL_STATE_RINGING){
                    incomingCall = false;
                    callStartTime = new Date();
                    onOutgoingCallStarted(context, phoneNumber, callStartTime);
                }
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                //Went to idle-  this is the end of a call.  What type depends on previous state(s)
                if(lastCallState == TelephonyManager.CALL_STATE_RINGING){
                    //Ring but no pickup-  a miss
                    onMissedCall(context,phoneNumber,callStartTime);
                }
                else if(incomingCall){
                    // Trace: ringing, then off-hook, then idle leaves incomingCall true, so this
                    // hook fires with the ring time as start; idle, then off-hook, then idle
                    // reaches the outgoing branch instead.
                    onIncomingCallEnded(context, phoneNumber, callStartTime, new Date());
                }
                else{
                    onOutgoingCallEnded(context, phoneNumber, callStartTime, new Date());
                }
                break;
        }
        // Updated only after dispatch, so each case above compares against the previous state.
        lastCallState = state;
    }
}

package melnevex.lib.runtime.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Checks and asks for a group of runtime permissions, e.g. STORAGE, explaining why first when the
 * system says the user should be told.
 */
public class PermissionChecker {

    public static final String[] STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /** The request code of requestPermission() without one. */
    private static final int DEFAULT_REQUEST_CODE = 1;

    private final Context context;
    private final String rationale;
    private final String[] permissions;

    public PermissionChecker(Context context, String rationale, String[] permissions) {
        this.context = context;
        this.rationale = rationale;
        this.permissions = permissions;
    }

    public boolean hasPermission() {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public void requestPermission() {
        requestPermission(DEFAULT_REQUEST_CODE);
    }

    /** The answer comes to the activity's onRequestPermissionsResult with this request code. */
    public void requestPermission(int requestCode) {
        if (!(context instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) context;
        for (String permission : permissions) {
            if (rationale != null && ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                Toast.makeText(activity, rationale, Toast.LENGTH_LONG).show();
                break;
            }
        }
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}

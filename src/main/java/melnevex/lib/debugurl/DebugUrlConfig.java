/*
 * Two static helpers back a debug URL switcher. BuildChecker classifies the running app from a
 * static override flag and the installed package's version name. UrlRegistry owns a class-wide,
 * ordered map of the services whose URLs can be switched. That map is filled once, when
 * UrlRegistry is first loaded, and is handed out directly, so every caller shares and mutates the
 * same items.
 */
package melnevex.lib.debugurl;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.LinkedHashMap;

import melnevex.lib.debugurl.dialog.model.DebugUrlItem;

public class DebugUrlConfig {
   /**
    * Private, and nothing in this class assigns it, so in this code the override branch of
    * checkStatus is not taken.
    */
   private static boolean debugEnabled = false;

   public static class BuildChecker {
      // 0 when overridden, 1 when the version name contains "build", 2 otherwise or on error
      public static int checkStatus(Context context) {
         try {
            // The override is checked before the version. For example, version name "1.2-Build"
            // lowercases to contain "build" and yields 1.
            return isOverridden() ? 0 : (isBuildVersion(context) ? 1 : 2);
         } catch (Exception e) {
            return 2;
         }
      }

      private static boolean isOverridden() {
         return debugEnabled;
      }

      private static boolean isBuildVersion(Context context) {
         if (context == null) {
            return false;
         }
         String versionName;
         try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pInfo.versionName;
         } catch (PackageManager.NameNotFoundException e) {
            return false;
         } catch (Exception e) {
            return false;
         }
         // This line sits outside the try. A null versionName throws here, and the catch in
         // checkStatus turns that into 2.
         return versionName.toLowerCase().contains("build");
      }
   }

   public static class UrlRegistry {

      /**
       * LinkedHashMap keeps insertion order, and the dialog relies on that order to map list
       * positions to items.
       */
      private static final LinkedHashMap<String, DebugUrlItem> urls = new LinkedHashMap<>();

      static {
         urls.put(
               "key_debug_url_user_tk_park",
               new DebugUrlItem.DebugUrlItemBuilder("UserApi Service", "key_debug_url_user_tk_park").build()
         );
         urls.put(
               "key_debug_url_shop_tk_park",
               new DebugUrlItem.DebugUrlItemBuilder("ShopApi Service", "key_debug_url_shop_tk_park").build()
         );
         urls.put(
               "key_debug_url_library_tk_park",
               new DebugUrlItem.DebugUrlItemBuilder("LibraryApi Service", "key_debug_url_library_tk_park").build()
         );
      }

      public static LinkedHashMap<String, DebugUrlItem> getUrls() {
         // Returns the live map, not a copy.
         return urls;
      }
   }
}

/*
 * A serializable setting for one service, built through DebugUrlItemBuilder from a display title
 * and a key that the dialog uses as its map key. It holds the protocol, an environment type and an
 * optional custom URL. The dialog treats envType 0 as production, 1 as staging and 2 as custom.
 */
package melnevex.lib.debugurl.dialog.model;

import java.io.Serializable;

public class DebugUrlItem implements Serializable{
   private String title;
   private String key;
   private boolean https = true;
   private int envType;

   private String customUrl;

   public DebugUrlItem(final DebugUrlItemBuilder builder) {
      this.title = builder.title;
      this.key = builder.key;
      // The builder's https is never changed from true in the shown code, so this assignment keeps
      // the field's initial value.
      this.https = builder.https;
      // New items start in production; customUrl stays null until the dialog sets it.
      this.envType = 0;
   }

   public static class DebugUrlItemBuilder {
      private final String title;
      private final String key;
      private boolean https = true;
      private boolean defaultFlag = true;

      public DebugUrlItemBuilder(final String title,final String key) {
         this.title = title;
         this.key = key;
      }

      public DebugUrlItem build() {
         return new DebugUrlItem(this);
      }
   }

   public String getTitle() {
      return title;
   }

   public String getKey() {
      return key;
   }

   public boolean isHttps() {
      return https;
   }

   public void setHttps(boolean https) {
      this.https = https;
   }

   public int getEnvType() {
      return envType;
   }

   public void setEnvType(int envType) {
      this.envType = envType;
   }

   public String getCustomUrl() {
      return customUrl;
   }

   public void setCustomUrl(String customUrl) {
      this.customUrl = customUrl;
   }

}

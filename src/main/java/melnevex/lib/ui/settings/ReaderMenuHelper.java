/*
 * Opens popup menus for a reader: a general menu that MenuPopup fills itself, a theme menu with
 * three entries and a font menu with size controls and five typeface entries. Entries are
 * ActionDialogFragment.ActionItem holders whose click listeners call the matching method on the
 * passed-in theme or font callback and then dismiss the popup. Each popup also receives the
 * ReaderMenuCallback held at that moment, which is null until setCallback has run.
 */
package melnevex.lib.ui.settings;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;

import melnevex.lib.ui.menu.FontMenuCallback;
import melnevex.lib.ui.menu.ReaderMenuCallback;
import melnevex.lib.ui.menu.ThemeMenuCallback;
import melnevex.lib.v3.storage.SettingsPrefs;

public class ReaderMenuHelper {

    private Activity activity;
    private ReaderMenuCallback callback;
    private Context context;
    /**
     * Popup ids: the general menu uses 1, the font menu 2, and the theme menu defaultId, which is
     * never assigned and so is 0.
     */
    private static int themeMenuId = 1;
    private static int fontMenuId = 2;
    private static int defaultId;

    public ReaderMenuHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Only popups opened after this call receive the new callback.
     */
    public void setCallback(ReaderMenuCallback callback) {
        this.callback = callback;
    }

    public void showMenu(View anchor) {
        // buildItems runs before show, so the popup fills its own entries for id 1 before it
        // appears.
        context = anchor.getContext();
        MenuPopup menuPopup = new MenuPopup(anchor, themeMenuId, callback);
        menuPopup.buildItems();
        menuPopup.show();
    }

    public void showThemeMenu(View anchor, final ThemeMenuCallback callback, int currentTheme) {
        context = anchor.getContext();
        // The ReaderMenuCallback field goes to the popup, while item clicks go to the
        // ThemeMenuCallback parameter that shadows it; menupopup is final so the listeners can
        // capture it.
        final MenuPopup menupopup = new MenuPopup(anchor, defaultId, this.callback);
        final ActionDialogFragment.ActionItem normal = new ActionDialogFragment.ActionItem();
        final ActionDialogFragment.ActionItem sepia = new ActionDialogFragment.ActionItem();
        final ActionDialogFragment.ActionItem night = new ActionDialogFragment.ActionItem();
        normal.setLabel("Normal");
        sepia.setLabel("Sepia");
        night.setLabel("Night");

        // Color.BLACK is a colour value, the kind setColor expects.
        normal.setColor(Color.BLACK);
        sepia.setColor(Color.BLACK);
        night.setColor(Color.BLACK);
        normal.setClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                callback.onNormalTheme();
                menupopup.dismiss();

            }
        });
        sepia.setClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                callback.onSepiaTheme();
                menupopup.dismiss();

            }
        });
        night.setClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                callback.onNightTheme();
                menupopup.dismiss();

            }
        });
        if (currentTheme == SettingsPrefs.ReadingPrefs.ReadingTheme.THEME_NORMAL.getValue()) {
            normal.setColor(Color.BLACK);
        } else if (currentTheme == SettingsPrefs.ReadingPrefs.ReadingTheme.THEME_NIGHT.getValue()) {
            night.setColor(Color.BLACK);
        } else if (currentTheme == SettingsPrefs.ReadingPrefs.ReadingTheme.THEME_SEPIA.getValue()) {
            sepia.setColor(Color.BLACK);
        }

        // Entries are added in the order normal, night, sepia, which differs from the order they
        // were built.
        menupopup.addItem(normal);
        menupopup.addItem(night);
        menupopup.addItem(sepia);
        menupopup.show();
    }

    public void showFontMenu(View anchor, final FontMenuCallback callback,
                             int currentSize, String currentFont) {
        context = anchor.getContext();
        final MenuPopup menupopup = new MenuPopup(anchor, fontMenuId, this.callback);
        // setSize runs before addSizeControls, and both come before any typeface entry is added.
        menupopup.setSize(currentSize);
        menupopup.addSizeControls();
        final ActionDialogFragment.ActionItem arial = new ActionDialogFragment.ActionItem();
        final ActionDialogFragment.ActionItem times = new ActionDialogFragment.ActionItem();
        final ActionDialogFragment.ActionItem courier = new ActionDialogFragment.ActionItem();
        final ActionDialogFragment.ActionItem georgia = new ActionDialogFragment.ActionItem();
        final ActionDialogFragment.ActionItem linux = new ActionDialogFragment.ActionItem();
        // Each variable keeps its name but carries its own label: arial shows "Sans-Serif", times
        // "Serif", courier "Angsima", georgia "Bromlila" and linux "Corada"; each click calls the
        // callback method for that label.
        arial.setLabel("Sans-Serif");
        times.setLabel("Serif");
        courier.setLabel("Angsima");
        georgia.setLabel("Bromlila");
        linux.setLabel("Corada");

        arial.setColor(Color.BLACK);
        times.setColor(Color.BLACK);
        courier.setColor(Color.BLACK);
        georgia.setColor(Color.BLACK);
        linux.setColor(Color.BLACK);
        arial.setClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                callback.onSansSerif();
                menupopup.dismiss();

            }
        });
        times.setClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                callback.onSerif();
                menupopup.dismiss();

            }
        });
        courier.setClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                callback.onAngsima();
                menupopup.dismiss();

            }
        });
        georgia.setClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                callback.onBromlila();
                menupopup.dismiss();

            }
        });
        linux.setClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                callback.onCorada();
                menupopup.dismiss();

            }
        });

        // currentFont is compared case-insensitively with each label, so "SERIF" selects the times
        // entry; an unmatched name selects none, and a null currentFont throws a
        // NullPointerException here.
        if (currentFont.equalsIgnoreCase("sans-serif")) {
            arial.setSelected(true);
        } else if (currentFont.equalsIgnoreCase("serif")) {
            times.setSelected(true);
        } else if (currentFont.equalsIgnoreCase("Angsima")) {
            courier.setSelected(true);
        } else if (currentFont.equalsIgnoreCase("Bromlila")) {

            georgia.setSelected(true);
        } else if (currentFont.equalsIgnoreCase("Corada")) {

            linux.setSelected(true);
        }

        // Entries are added in the same order they were built.
        menupopup.addItem(arial);
        menupopup.addItem(times);
        menupopup.addItem(courier);
        menupopup.addItem(georgia);
        menupopup.addItem(linux);

        menupopup.show();
    }


}

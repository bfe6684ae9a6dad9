package melnevex.lib.ui.options;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import melnevex.lib.v3.storage.SettingsPrefs.ReadingPrefs;
import melnevex.lib.v3.storage.SettingsPrefs.ReadingPrefs.ReadingKey;
import melnevex.lib.v3.storage.SettingsPrefs.ReadingPrefs.ReadingTheme;

/**
 * The reading options of the settings menu: the reading theme and the landscape, table of
 * contents and screen lock switches, each saved in the reading preferences as soon as it changes.
 */
public class OptionsFragment extends Fragment {

    private final boolean isTablet;
    private final boolean showTitle;

    /**
     * isTablet widens the margins; showTitle adds the screen's own title, for hosts that show none.
     */
    public OptionsFragment(boolean isTablet, boolean showTitle) {
        this.isTablet = isTablet;
        this.showTitle = showTitle;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Context context = inflater.getContext();
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        int margin = isTablet ? 48 : 24;
        content.setPadding(margin, margin, margin, margin);

        if (showTitle) {
            TextView title = new TextView(context);
            title.setText("Options");
            title.setTextSize(20);
            content.addView(title);
        }

        TextView themeLabel = new TextView(context);
        themeLabel.setText("Reading theme");
        content.addView(themeLabel);
        content.addView(createThemeGroup(context));

        content.addView(createSwitch(context, "Landscape reading", ReadingKey.KEY_LANDSCAPE));
        content.addView(createSwitch(context, "Show table of contents", ReadingKey.KEY_ENABLE_TOC));
        content.addView(createSwitch(context, "Lock screen orientation", ReadingKey.KEY_LOCK_SCREEN));

        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(content);
        return scrollView;
    }

    private View createThemeGroup(final Context context) {
        final ReadingTheme[] themes = {ReadingTheme.THEME_NORMAL, ReadingTheme.THEME_SEPIA, ReadingTheme.THEME_NIGHT};
        final String[] labels = {"Normal", "Sepia", "Night"};
        int current = ReadingPrefs.getReadingInt(context, ReadingTheme.THEME_NORMAL, ReadingKey.KEY_THEME);

        RadioGroup group = new RadioGroup(context);
        for (int i = 0; i < themes.length; i++) {
            RadioButton button = new RadioButton(context);
            button.setId(View.generateViewId());
            button.setText(labels[i]);
            button.setTag(themes[i]);
            group.addView(button);
            if (themes[i].getValue() == current) {
                group.check(button.getId());
            }
        }
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                View checked = radioGroup.findViewById(checkedId);
                if (checked != null) {
                    ReadingPrefs.setReadingInt(context, (ReadingTheme) checked.getTag(), ReadingKey.KEY_THEME);
                }
            }
        });
        return group;
    }

    private View createSwitch(final Context context, String label, final ReadingKey key) {
        CheckBox checkBox = new CheckBox(context);
        checkBox.setText(label);
        checkBox.setChecked(ReadingPrefs.getReadingFlag(context, key));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ReadingPrefs.setReadingFlag(context, isChecked, key);
            }
        });
        return checkBox;
    }
}

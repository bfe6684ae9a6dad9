/*
 * Turns a scheme URI into a SkillLane screen or dialog. handleSchemeUri reads the url and hint
 * query parameters and derives two values from the hint: a ContentType by substring and a numeric
 * tag by exact match. It passes both to executeScheme, which can skip dispatch under parental
 * control. dispatchScheme then routes tag 801 to the detail activity and tag 802 to the dialog.
 */
package melnevex.libv3.utilities;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.logging.AppLog;
import melnevex.lib.v3.storage.ParentalControlPrefs;
import melnevex.libv3.ui.skilllane.SkillLaneDetailActivity;
import melnevex.libv3.ui.v4.widget.SkillLaneFragment;

public final class SchemeExecutor {

    private static void dispatchScheme(FragmentActivity activity, int scheme, String url,
                                       String title, int textType) {
        // Any tag other than 801 or 802, including values passed directly to executeScheme, is
        // ignored.
        switch (scheme) {
            case 801:
                openSkillLane(activity, url, title, textType);
                return;

            case 802:
                showDialog(activity, url, title, textType);
                return;

            default:
                // do nothing
                return;
        }
    }

    private static void openSkillLane(FragmentActivity activity, String url, String title,
                                      int textType) {

        // textType arrives as ContentType.getIntValue() and is parsed back here, so a caller that
        // passes tag 801 with any type other than SkillLane starts nothing.
        ContentType type = ContentType.parseType(textType);
        if (type != ContentType.SKILLLANE) {
            return;
        }

        Intent skillLaneIntent = new Intent(activity, SkillLaneDetailActivity.class);
        skillLaneIntent.putExtra("LINK_URL_KEY", url);
        skillLaneIntent.putExtra("DETAIL_TITLE_KEY", title);
        activity.startActivity(skillLaneIntent);
    }

    private static void showDialog(FragmentActivity activity, String url, String title,
                                   int textType) {

        // title doubles as the fragment tag; handleSchemeUri passes an empty title.
        DialogFragment fragment = SkillLaneFragment.newInstance(url, title);
        if (fragment != null) {
            fragment.show(activity.getSupportFragmentManager(), title);
        } else {
            AppLog.info("ObSchemeExecutor", "DialogFragment is null maybe type not matched");
        }

    }

    /**
     * Returns without action when url is absent or hint is null or empty. Hint "skilllane" gives
     * SKILLLANE and tag 801, "widget.skilllane" gives SKILLLANE and tag 802, and "book" gives tag
     * -404, which executeScheme drops. Parental control is not checked on this path because false
     * is passed.
     */
    public static void handleSchemeUri(String uri, FragmentActivity activity) {
        Uri schemeUrl = Uri.parse(uri);
        String url = schemeUrl.getQueryParameter("url");
        if (url != null) {
            String urlhint = schemeUrl.getQueryParameter("hint");

            if (urlhint == null || TextUtils.isEmpty(urlhint)) {
                return;
            }
            ContentType contentTypeHint = parseContentType(urlhint);

            int tag = SchemeExecutor.resolveTag(urlhint);
            SchemeExecutor.executeScheme(activity, tag, schemeUrl.getQueryParameter("url"), "", contentTypeHint.getIntValue(), false);
        }
    }

    /**
     * Parse string of url hint such as "http://.../?...&hint=book" to the ContentType enum object.
     * It will return ContentType.NONE instead if there is no correct hint found
     */
    private static ContentType parseContentType(String urlHint) {
        // Checks run in order and the first substring hit wins: "audiobook" maps to BOOK before
        // the audio check is reached, and any hint containing "skilllane" maps to SKILLLANE.
        if (urlHint.contains("skilllane")) {
            return ContentType.SKILLLANE;
        }
        if (urlHint.contains("book")) {
            return ContentType.BOOK;
        } else if (urlHint.contains("magazine")) {
            return ContentType.MAGAZINE;
        } else if (urlHint.contains("newspaper")) {
            return ContentType.NEWSPAPER;
        } else if (urlHint.contains("audio")) {
            return ContentType.AUDIO;
        } else if (urlHint.contains("novel")) {
            return ContentType.NOVEL;
        } else if (urlHint.contains("disney")) {
            return ContentType.DISNEYBOOK;
        } else {
            return ContentType.NONE;
        }
    }

    /**
     * With isParentalControl true, dispatch happens only when ParentalControlPrefs reports the
     * feature disabled for this activity.
     */
    public static void executeScheme(FragmentActivity activity, int scheme, String url,
                                     String title, int textType, boolean isParentalControl) {
        if (scheme == -404) {
            return;
        }
        if (!isParentalControl) {
            dispatchScheme(activity, scheme, url, title, textType);
        } else {
            if (!ParentalControlPrefs.isParentalControlEnabled(activity)) {
                dispatchScheme(activity, scheme, url, title, textType);
            }
        }
    }

    // 802: SkillLane dialog, 801: SkillLane detail screen, -404: unknown hint
    private static int resolveTag(String tag) {
        int tagCode;

        // Matching is exact, unlike parseContentType, so a hint such as "skilllane.widget" yields
        // SKILLLANE as its type but tag -404.
        if (TextUtils.equals(tag, "widget.skilllane")) {
            tagCode = 802;

        } else if (TextUtils.equals(tag, "skilllane")) {
            tagCode = 801;

        } else {
            tagCode = -404;
        }

        return tagCode;
    }

}

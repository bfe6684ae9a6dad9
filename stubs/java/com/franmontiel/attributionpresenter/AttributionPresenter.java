// Stand-in for AttributionPresenter (com.franmontiel:AttributionPresenter, not served by Maven Central): shows the
// attributions it is given as a list in a dialog; a tap on one opens its website.
package com.franmontiel.attributionpresenter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.franmontiel.attributionpresenter.entities.Attribution;
import com.franmontiel.attributionpresenter.entities.License;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AttributionPresenter {

    private final Context context;
    private final List<Attribution> attributions;

    private AttributionPresenter(Builder builder) {
        context = builder.context;
        attributions = builder.attributions;
    }

    public AlertDialog showDialog(String title) {
        CharSequence[] items = new CharSequence[attributions.size()];
        for (int i = 0; i < items.length; i++) {
            Attribution attribution = attributions.get(i);
            StringBuilder text = new StringBuilder(attribution.getName());
            for (String notice : attribution.getCopyrightNotices()) {
                text.append('\n').append(notice);
            }
            for (License license : attribution.getLicenses()) {
                text.append('\n').append(license.getLicenseName());
            }
            items[i] = text;
        }
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String website = attributions.get(which).getWebsite();
                        if (website != null) {
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(website)));
                        }
                    }
                })
                .create();
        dialog.show();
        return dialog;
    }

    /**
     * This Builder takes only attributions; the library's can also set item and licence layouts
     * and click listeners.
     */
    public static class Builder {
        private final Context context;
        private final List<Attribution> attributions = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addAttributions(Attribution... attributions) {
            this.attributions.addAll(Arrays.asList(attributions));
            return this;
        }

        public AttributionPresenter build() {
            return new AttributionPresenter(this);
        }
    }
}

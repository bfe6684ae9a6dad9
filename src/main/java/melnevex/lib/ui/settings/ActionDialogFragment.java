/*
 * Builds a framed dialog whose layout holds a title, a left button that dismisses it, an optional
 * right button wired to refreshContainer and a container into which the fragment from the
 * subclass's createContent2 is added as a child. Instances made through the three-argument
 * constructor join the static openDialogs list and leave it in onDestroy, so dismissAll can close
 * whatever is still registered. Both show overloads set a frameless theme before delegating, and
 * onCreateView reads the title and flags kept by the constructor. ActionItem is a separate value
 * holder for menu entries, as ReaderMenuHelper uses it.
 */
package melnevex.lib.ui.settings;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;

import melnevex.lib.AppResources;
import melnevex.lib.analytics.BaseFragment;
import melnevex.lib.analytics.BaseFragmentHost;

/**
 * Base for framed dialogs with a title bar, a dismiss button, an optional right action button and
 * a child content fragment supplied by createContent2.
 */
public abstract class ActionDialogFragment extends BaseFragment {

    /**
     * Title and the two flags are set only by the three-argument constructor; the no-argument one
     * leaves title null and both flags false, which hides the divider and the right button.
     */
    private String title;
    private boolean showExtra;
    private boolean showClose;
    /**
     * Left for subclasses; this class never assigns or reads it.
     */
    protected ActionItem item;
    /**
     * Static registry shared by all instances; it keeps references until onDestroy or dismissAll
     * removes them.
     */
    public static final ArrayList<DialogFragment> openDialogs = new ArrayList<DialogFragment>();

    public static void dismissAll() {
        // Each registered dialog is dismissed allowing state loss, so this works even after the
        // host has saved its state; a NullPointerException from one dialog is swallowed so the
        // rest still get dismissed.
        for (DialogFragment dialog : openDialogs) {
            if (dialog != null) {
                try {
                    dialog.dismissAllowingStateLoss();
                } catch (NullPointerException e) {

                }
            }
        }
        // Clearing afterwards empties the list even for dialogs whose dismissal threw; a later
        // onDestroy then removes nothing, which is harmless.
        openDialogs.clear();
    }

    public ActionDialogFragment() {

    }

    /**
     * Registration happens at construction, before the dialog is shown, so a dialog built but
     * never shown stays in openDialogs until dismissAll.
     */
    public ActionDialogFragment(String title, boolean showExtra, boolean showClose) {
        this.title = title;
        this.showExtra = showExtra;
        this.showClose = showClose;
        openDialogs.add(this);
    }

    @Override
    public void onDestroy() {
        // remove does nothing for instances never added, such as those made by the no-argument
        // constructor.
        openDialogs.remove(this);
        super.onDestroy();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The dialog already exists when the view is created, so its window attributes can be set
        // here; this assignment replaces the WINDOW_EXIT value written in onCreateDialog.
        getDialog().getWindow().getAttributes().windowAnimations =
                AppResources.Animation.WINDOW_ENTER;
        View rootView = inflater.inflate(
                AppResources.Layout.ACTION_DIALOG, container, false);
        ImageButton leftActionButton = (ImageButton) rootView
                .findViewById(AppResources.Id.CLOSE_BUTTON);
        FrameLayout contentLayout = (FrameLayout) rootView
                .findViewById(AppResources.Id.CONTENT_LAYOUT);
        TextView titleHeader = (TextView) rootView
                .findViewById(AppResources.Id.TITLE);
        View extraDivider = rootView
                .findViewById(AppResources.Id.EXTRA_DIVIDER);
        final ImageButton rightActionButton = (ImageButton) rootView
                .findViewById(AppResources.Id.ACTION_BUTTON);
        // showExtra only toggles the divider; the right button is governed by showClose below.
        if (showExtra) {
            extraDivider.setVisibility(View.VISIBLE);
        } else {
            extraDivider.setVisibility(View.GONE);
        }
        titleHeader.setText(title);
        contentLayout.setBackgroundColor(getBackgroundColor());
        leftActionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();

            }
        });
        // When showClose is false the right action button is hidden; when true it keeps the
        // visibility the layout gives it.
        if (!showClose) {
            rightActionButton.setVisibility(View.GONE);
        }
        // The right button asks the subclass to refresh its content rather than closing the
        // dialog.
        rightActionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                refreshContainer();
            }
        });
        FragmentTransaction transaction = getChildFragmentManager()
                .beginTransaction();
        // A null from createContent2 leaves the content container empty and commits no
        // transaction.
        BaseFragmentHost content = createContent2();
        if (content != null) {
            // setFragmentManager(this) is called before the add, so it happens before the child is
            // attached.
            content.setFragmentManager(this);
            // places the content fragment into the container and commits
            transaction.add(AppResources.Id.CONTENT_CONTAINER,
                    content);
            // commit is asynchronous, so the child's views appear after onCreateView has returned.
            transaction.commit();
        }
        return rootView;
    }

    /**
     * Called from the right action button's click; subclasses decide what refreshing means.
     */
    public abstract void refreshContainer();

    /**
     * Called on each onCreateView; returning null shows no content.
     */
    protected abstract BaseFragmentHost createContent2();

    @Override
    public void show(FragmentManager manager, String tag) {
        // setStyle has to come before super.show because the style only takes effect when the
        // dialog is created; API levels below 11 lack the Holo themes, so they get Theme_Dialog.
        if (Build.VERSION.SDK_INT < 11) {
            setStyle(STYLE_NO_FRAME, android.R.style.Theme_Dialog);
        } else {
            setStyle(STYLE_NO_FRAME, android.R.style.Theme_Holo_Light);
        }
        super.show(manager, tag);

    }

    /**
     * Same style choice as the FragmentManager overload, for callers that show the dialog inside
     * their own transaction; returns the identifier from super.
     */
    @Override
    public int show(FragmentTransaction transaction, String tag) {
        if (Build.VERSION.SDK_INT < 11) {
            setStyle(STYLE_NO_FRAME, android.R.style.Theme_Dialog);
        } else {
            setStyle(STYLE_NO_FRAME, android.R.style.Theme_Holo_Light);
        }
        return super.show(transaction, tag);
    }

    /**
     * Passed straight to setBackgroundColor on the content area, so it is a colour value, not a
     * resource id.
     */
    protected abstract int getBackgroundColor();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Sets WINDOW_EXIT on the window; onCreateView later overwrites the same field with
        // WINDOW_ENTER.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().getAttributes().windowAnimations =
                AppResources.Animation.WINDOW_EXIT;
        return dialog;
    }

    /**
     * Holder for one menu entry: colour, label, visibility, selection, enabled state and click
     * listener; it draws nothing itself.
     */
    public static class ActionItem {

        /**
         * Defaults: the darker_gray resource id as colour, an empty label, visible, not selected,
         * enabled and no listener.
         */
        private int color = android.R.color.darker_gray;
        private String label = "";
        private boolean visible = true;
        private View.OnClickListener clickListener;
        private boolean selected = false;
        private boolean enabled = true;

        /**
         * visible can only be set through this constructor; no setter exists.
         */
        public ActionItem(int color, boolean visible) {
            this.color = color;
            this.visible = visible;
        }

        public ActionItem() {
        }

        /**
         * A colour value (not a resource id) for the item's label, as MenuPopup draws it.
         */
        public void setColor(int color) {
            this.color = color;
        }

        public int getColor() {
            return color;
        }

        public String getLabel() {
            return label;
        }

        public boolean isVisible() {
            return visible;
        }

        public boolean isSelected() {
            return selected;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public View.OnClickListener getClickListener() {
            return clickListener;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public void setClickListener(View.OnClickListener clickListener) {
            this.clickListener = clickListener;
        }

    }

}

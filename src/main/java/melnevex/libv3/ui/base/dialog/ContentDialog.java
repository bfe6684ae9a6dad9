package melnevex.libv3.ui.base.dialog;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import melnevex.lib.AppResources;

/**
 * Framed dialog with a colored title bar, a close button, an optional search button and a child
 * content fragment, for example the list of a magazine's other issues. The setters must run before
 * the dialog is shown, because the view is built from them.
 */
public class ContentDialog extends DialogFragment {

    private String title = "";
    private int headerColor;
    private boolean headerColorIsResource;
    private boolean headerColorSet;
    private boolean searchEnabled;
    private View.OnClickListener searchClickListener;
    private Fragment content;

    public static ContentDialog newInstance() {
        return new ContentDialog();
    }

    /**
     * With isResource the color is a color resource id, read when the view is built; otherwise it
     * is the color value itself.
     */
    public void setHeaderColor(int color, boolean isResource) {
        this.headerColor = color;
        this.headerColorIsResource = isResource;
        this.headerColorSet = true;
    }

    /**
     * The fragment shown in the dialog's body.
     */
    public void setAdapter(Fragment content) {
        this.content = content;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSearchEnabled(boolean searchEnabled) {
        this.searchEnabled = searchEnabled;
    }

    public void setOnSearchClickListener(View.OnClickListener listener) {
        this.searchClickListener = listener;
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        if (Build.VERSION.SDK_INT < 11) {
            setStyle(STYLE_NO_FRAME, android.R.style.Theme_Dialog);
        } else {
            setStyle(STYLE_NO_FRAME, android.R.style.Theme_Holo_Light);
        }
        return super.show(transaction, tag);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(AppResources.Layout.ACTION_DIALOG, container, false);
        TextView titleView = (TextView) rootView.findViewById(AppResources.Id.TITLE);
        View closeButton = rootView.findViewById(AppResources.Id.CLOSE_BUTTON);
        View searchButton = rootView.findViewById(AppResources.Id.ACTION_BUTTON);
        View searchDivider = rootView.findViewById(AppResources.Id.EXTRA_DIVIDER);

        titleView.setText(title);
        if (headerColorSet) {
            int color = headerColorIsResource ? getResources().getColor(headerColor) : headerColor;
            ((View) titleView.getParent()).setBackgroundColor(color);
        }
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        searchButton.setVisibility(searchEnabled ? View.VISIBLE : View.GONE);
        searchDivider.setVisibility(searchEnabled ? View.VISIBLE : View.GONE);
        searchButton.setOnClickListener(searchClickListener);

        // The content is added once; a view rebuilt later finds it in the child manager.
        if (content != null && getChildFragmentManager().findFragmentById(AppResources.Id.CONTENT_CONTAINER) == null) {
            getChildFragmentManager().beginTransaction()
                    .add(AppResources.Id.CONTENT_CONTAINER, content)
                    .commit();
        }
        return rootView;
    }
}

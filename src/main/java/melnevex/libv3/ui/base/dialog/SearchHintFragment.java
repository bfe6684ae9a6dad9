/*
 * Fragment that shows the search-prefix string followed by the search text in double quotes.
 * newInstance stores the text in the arguments, onCreate reads it back, and onCreateView renders
 * it, so the text is kept when the fragment is recreated.
 */
package melnevex.libv3.ui.base.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import melnevex.library.R;
import melnevex.libv3.utilities.AppContext;

public class SearchHintFragment extends Fragment {
    /**
     * Argument key shared by newInstance, which writes it, and onCreate, which reads it.
     */
    private static String KEY_TEXT_SEARCH = "key_text_search";
    private String searchText = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            searchText = bundle.getString(KEY_TEXT_SEARCH);
        }
    }

    public static SearchHintFragment newInstance(String searchText) {
        SearchHintFragment fragment = new SearchHintFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_TEXT_SEARCH,searchText);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_search_hint, container, false);
        final TextView tvSearchText = (TextView) view.findViewById(R.id.tv_search_text);
        // For search text cat, the label reads as the prefix string followed by "cat" in quotes.
        tvSearchText.setText(AppContext.getStringOrError(getActivity(), R.string.search_text_prefix) + "\"" + searchText + "\"");
        return view;
    }
}

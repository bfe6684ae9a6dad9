/*
 * Dialog that lists the user's subscriptions, showing each magazine name and its remaining count.
 * It fills the screen on phones and uses fixed dimension resources on tablets. The constructor
 * builds the adapter and then loads data; loading uses listView and adapter, so the adapter must
 * be built first. The adapter reads the `subscriptions` field directly, so assigning a new list
 * and calling notifyDataSetChanged updates the view.
 */
package melnevex.libv3.ui.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import com.app.AppConfig;
import melnevex.lib.api.ServiceManager;
import melnevex.lib.api.SubscriptionCallback;
import melnevex.lib.api.UserDataLoader;
import melnevex.lib.data.UserSubscriptionInfo;
import melnevex.library.R;

public class SubscriptionListDialog extends Dialog{
    /**
     * Replaced rather than modified: first from the cached state, then from the load callback.
     */
    List<UserSubscriptionInfo> subscriptions;
    ListView listView;
    ArrayAdapter<UserSubscriptionInfo> adapter;

    public SubscriptionListDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_subscription_list);
        if(!AppConfig.isTablet){
            getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }else{
            getWindow().setLayout((int)getContext().getResources().getDimension(R.dimen.dialog_width),(int)getContext().getResources().getDimension(R.dimen.dialog_height));
        }
        setupAdapter();
        loadSubscriptions();
    }
    
    private void setupAdapter() {
        listView = ((ListView)findViewById(R.id.list_subscriptions));
        Button b = (Button)findViewById(R.id.btn_close);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // getView and getCount are overridden to read the field, so later reassignments of
        // `subscriptions` are seen.
        adapter = new ArrayAdapter<UserSubscriptionInfo>(getContext(), 0, subscriptions) {
            
            @Override
            public View getView (int position, View convertView, ViewGroup parent) {
                final UserSubscriptionInfo info = subscriptions.get(position);
                View row = convertView;
                if (row == null) {
                    LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    row = li.inflate(R.layout.item_subscription, null, true);
                }
                TextView title = (TextView)row.findViewById(R.id.tv_magazine_name);
                TextView remaining = (TextView)row.findViewById(R.id.tv_remaining);
                title.setText(info.getMagazineName());
                // Appending "" makes a string, so setText shows the number instead of treating it
                // as a resource id; a count of 3 shows "3".
                remaining.setText(info.getRemaining() + "");
                return row;
            }
            
            @Override
            public int getCount() {
                return subscriptions.size();
            }
            
        };
    }

    private void loadSubscriptions() {
        UserDataLoader status =  ServiceManager.getInstance().getStatus();
        // When the data is not loaded yet, the current cached value is shown first, then a load is
        // started whose callback swaps in the results and refreshes.
        if(!status.isLoaded()) {
            subscriptions = status.getSubscriptionState().request().getValue();
            listView.setAdapter(adapter);
            status.loadSubscriptions(getContext(), new SubscriptionCallback() {
                @Override
                public void onLoaded(List<UserSubscriptionInfo> results) {
                    subscriptions = results;
                    adapter.notifyDataSetChanged();
                }
            });
        }else {
            // Already loaded: the stored subscriptions are used directly with no request.
            subscriptions = status.getSubscriptions();
            adapter.notifyDataSetChanged();
            listView.setAdapter(adapter);
        }
    }
}

/*
 * Sets up billing when the dialog is built, lists the owned product ids once setup reports 0, and
 * lets a tap consume that id. The status line above the list shows each state: connecting,
 * unavailable, read failure, empty, or the result of a consume. The billing helper is disposed
 * when the fragment is destroyed.
 */
package melnevex.libv3.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import melnevex.libv3.service.play.billing.BillingHelper;

/**
 * Debug dialog (SettingsActivity): lists the in-app products Google Play reports as owned, and
 * consumes the one tapped so it can be bought again.
 */
public class ConsumableProductDialog extends DialogFragment {

    private BillingHelper billingHelper;
    private ArrayAdapter<String> adapter;
    private TextView statusText;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = getActivity();
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(32, 16, 32, 16);
        statusText = new TextView(activity);
        statusText.setText("Connecting to billing...");
        content.addView(statusText);
        ListView listView = new ListView(activity);
        adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                consume(adapter.getItem(position));
            }
        });
        content.addView(listView);

        // Created per dialog, so every opening sets billing up again; setup is asynchronous and
        // reports through the listener below.
        billingHelper = new BillingHelper(activity, 0);
        billingHelper.setListener(new BillingHelper.SetupListener() {
            @Override
            public void onSetupFinished(int resultCode) {
                // Only 0 counts as a successful setup; any other code is shown to the user as it
                // is.
                if (resultCode == 0) {
                    loadProducts();
                } else {
                    statusText.setText("Billing is not available (" + resultCode + ").");
                }
            }

            @Override
            public void onFailure() {
                statusText.setText("Billing is not available.");
            }
        });
        billingHelper.startSetup();

        return new AlertDialog.Builder(activity)
                .setTitle("Owned in-app products")
                .setView(content)
                .setNegativeButton("Close", null)
                .create();
    }

    private void loadProducts() {
        Bundle owned = billingHelper.getPurchases();
        // The list is cleared first, so a failed read leaves it empty rather than stale.
        adapter.clear();
        if (owned == null) {
            statusText.setText("Owned products could not be read.");
            return;
        }
        // A Bundle without this key yields null, which is treated the same as an empty list.
        ArrayList<String> skus = owned.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
        if (skus != null) {
            adapter.addAll(skus);
        }
        // The count is read after the add, so an empty or missing list gives "No owned products.".
        statusText.setText(adapter.getCount() == 0 ? "No owned products." : "Tap a product to consume it.");
    }

    private void consume(String sku) {
        int resultCode = billingHelper.consumePurchase(sku);
        // The list is reloaded even when consuming fails. The status is written afterwards so the
        // result message replaces the one that loadProducts sets. For example, code 0 shows "<sku>
        // consumed.".
        loadProducts();
        statusText.setText(resultCode == 0 ? sku + " consumed." : sku + " not consumed (" + resultCode + ").");
    }

    @Override
    public void onDestroy() {
        if (billingHelper != null) {
            // Null when the fragment is destroyed before onCreateDialog has run.
            billingHelper.dispose();
        }
        super.onDestroy();
    }
}

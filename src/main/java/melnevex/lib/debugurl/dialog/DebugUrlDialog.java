/*
 * A dialog fragment lets a tester choose, for each service, a production, staging or custom base
 * URL plus HTTP or HTTPS, and saves the choices as JSON. onCreateView copies the registry items
 * into urlItems. It then builds a header with two global switches and a RecyclerView with one row
 * per item. Rows and switches edit the shared DebugUrlItem objects in place and call saveUrls,
 * which writes the whole map through AppPrefs. The updating flag is raised while a row is bound,
 * so switch handlers skip refreshing the list mid-bind, and rows find their item by position in
 * the map's insertion order.
 */
package melnevex.lib.debugurl.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import melnevex.lib.AppResources;
import melnevex.lib.api.ServiceUrls;
import melnevex.lib.debugurl.DebugUrlConfig;
import melnevex.lib.debugurl.dialog.model.DebugUrlItem;
import melnevex.lib.v3.storage.AppPrefs;

public class DebugUrlDialog extends DialogFragment {
   private View rootView;
   private RecyclerView recyclerView;
   private UrlListAdapter adapter;
   /**
    * Holds the same item objects as the registry map, because loadUrls copies references. Edits
    * made here also change what UrlRegistry.getUrls returns.
    */
   private LinkedHashMap<String, DebugUrlItem> urlItems = new LinkedHashMap<>();
   private LinearLayout listContainer;
   private LinearLayout switchContainer;
   private SwitchCompat envSwitch;
   private SwitchCompat protocolSwitch;

   /**
    * True from the start of UrlViewHolder.bind until the end of bindProtocol. The global switch
    * listeners, applyHttps and applyHttp check it before calling notifyDataSetChanged.
    */
   private boolean updating;

   @Nullable
   @Override
   public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
      rootView = inflater.inflate(AppResources.Layout.dialogSwitchServiceUrl, container);
      // Order matters: items must be loaded before the adapter reads their count, and views must
      // be bound before setupViews uses them.
      loadUrls();
      bindViews();
      setupViews();
      return rootView;
   }

   @NonNull
   @Override
   public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
      Dialog dialog = super.onCreateDialog(savedInstanceState);
      dialog.setTitle("Switch service URL");
      return dialog;
   }

   private void bindViews() {
      recyclerView = rootView.findViewById(AppResources.Id.urlList);
      listContainer = rootView.findViewById(AppResources.Id.headerContainer);
   }

   private void setupViews() {
      LinearLayoutManager llm = new LinearLayoutManager(getActivity());
      // 1 is LinearLayoutManager.VERTICAL. Stacking from the end lays rows out from the bottom
      // when they don't fill the list.
      llm.setOrientation(1);
      llm.setStackFromEnd(true);
      recyclerView.setLayoutManager(llm);
      adapter = new UrlListAdapter();
      recyclerView.setAdapter(adapter);
      switchContainer = (LinearLayout) LayoutInflater.from(getActivity()).inflate(AppResources.Layout.headerSwitchServiceUrl, null);
      protocolSwitch = switchContainer.findViewById(AppResources.Id.protocolSwitch);
      envSwitch = switchContainer.findViewById(AppResources.Id.environmentSwitch);
      // Both switches are checked before their listeners are attached. This initial state
      // therefore triggers no applyProduction or applyHttps call and no save.
      envSwitch.setChecked(true);
      protocolSwitch.setChecked(true);
      protocolSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
         @Override
         public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
               applyHttps();
               buttonView.setText("HTTPS");
            } else {
               applyHttp();
               buttonView.setText("HTTP");
            }
            // The apply methods have already changed the items; this refresh rebinds the rows so
            // their switches and spinners show the new values.
            if (!updating) {
               adapter.notifyDataSetChanged();
            }
         }
      });
      envSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
         @Override
         public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
               applyProduction();
               buttonView.setText("Production");
            } else {
               applyStaging();
               buttonView.setText("Staging");
            }
            if (!updating) {
               adapter.notifyDataSetChanged();
            }
         }
      });
      // The container is cleared before adding, so only one copy of the switch header is shown.
      listContainer.removeAllViews();
      listContainer.addView(switchContainer);
   }

   private ArrayAdapter<String> spinnerAdapter;

   /**
    * Called from each UrlViewHolder constructor. The list order fixes spinner positions 0, 1 and 2
    * to the envType values the row listener writes.
    */
   public void setupSpinner(Spinner spinner) {
      List<String> list = new ArrayList<>();
      list.add("Production");
      list.add("Staging");
      list.add("Custom");

      spinnerAdapter = new ArrayAdapter<>(getActivity(),
            android.R.layout.simple_spinner_item, list);
      spinnerAdapter.setDropDownViewResource
            (android.R.layout.simple_spinner_dropdown_item);
      spinner.setAdapter(spinnerAdapter);
   }

   private String resolveUrl(DebugUrlItem item) {
      String key = item.getKey();
      int envType = item.getEnvType();
      // Only the account-service key has URLs here: envType 0 gives the production URL, 1 the dev
      // URL and 2 the stored custom URL. Any other key, or an envType outside 0 to 2, leaves the
      // switch and reaches the fallback string.
      switch (key) {
         case "key_debug_url_account_service": {
            switch (envType) {
               case 0:
                  return ServiceUrls.getAccountProdUrl();
               case 1:
                  return ServiceUrls.getAccountDevUrl();
               case 2:
                  return item.getCustomUrl();
            }
         }
      }
      return "url not available";
   }

   private void loadUrls() {
      urlItems.clear();
      // putAll copies entries, not items, so the dialog edits the registry's own objects.
      urlItems.putAll(DebugUrlConfig.UrlRegistry.getUrls());
   }

   private void applyHttps() {
      for (DebugUrlItem item : urlItems.values()) {
         item.setHttps(true);
         urlItems.put(item.getKey(), item);
         // Saves once per item, so with three registered items the map is written three times.
         saveUrls();
      }
   if(!updating)
      adapter.notifyDataSetChanged();
   }

   private void applyHttp() {
      for (DebugUrlItem item : urlItems.values()) {
         item.setHttps(false);
         urlItems.put(item.getKey(), item);
         saveUrls();
      }
if(!updating)
      adapter.notifyDataSetChanged();
   }

   private void applyProduction() {

      for (DebugUrlItem item : urlItems.values()) {
         // Only envType changes; each item's customUrl is left as stored.
         item.setEnvType(0);
         urlItems.put(item.getKey(), item);
         saveUrls();
      }
   }

   private void applyStaging() {
      for (DebugUrlItem item : urlItems.values()) {
         item.setEnvType(1);
         urlItems.put(item.getKey(), item);
         saveUrls();
      }
   }

   /*** Recycler adapter **/
   public class UrlListAdapter extends RecyclerView.Adapter {

      @Override
      public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
         return createHolder(parent, viewType);
      }

      public UrlViewHolder createHolder(final ViewGroup parent, final int viewType) {
         View view = LayoutInflater.from(parent.getContext()).inflate(AppResources.Layout.itemSwitchServiceUrl, parent, false);
         return new UrlViewHolder(view);
      }

      @Override
      public void onAttachedToRecyclerView(RecyclerView recyclerView) {
         super.onAttachedToRecyclerView(recyclerView);
         // No override of getItemViewType is shown, so 0 is the adapter's only view type. A pool
         // size of 0 keeps scrapped rows out of the pool, so new holders are inflated instead of
         // reused.
         recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 0);
      }

      @Override
      public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
         bindHolder((UrlViewHolder) holder, position);
      }

      public void bindHolder(final UrlViewHolder holder, final int position) {
         holder.bind(position);
      }

      @Override
      public int getItemCount() {
         return urlItems.size();
      }

      public class UrlViewHolder extends RecyclerView.ViewHolder {
         public AppCompatTextView titleText;
         public TextView urlText;
         public SwitchCompat httpsSwitch;
         public AppCompatEditText urlEdit;
         public Spinner envSpinner;

         public UrlViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(AppResources.Id.serviceTitle);
            urlText = itemView.findViewById(AppResources.Id.saveUrlText);
            httpsSwitch = itemView.findViewById(AppResources.Id.httpsSwitch);
            urlEdit = itemView.findViewById(AppResources.Id.customUrlEdit);
            envSpinner = itemView.findViewById(AppResources.Id.environmentSpinner);
            // Each row gets its own spinner adapter. The spinnerAdapter field ends up pointing at
            // the last one created.
            setupSpinner(envSpinner);
         }

         public void bind(int position) {
            updating = true;
            // Relies on LinkedHashMap order: position 1 is the second item inserted, "ShopApi
            // Service". toArray builds a new array on each call, so each bind takes time linear in
            // the number of items.
            DebugUrlItem item = (DebugUrlItem) urlItems.values().toArray()[position];
            int spinnerSelection = 0;
            String itemCustomUrl = item.getCustomUrl();
            int itemEnvType = item.getEnvType();
            titleText.setText(item.getTitle());
            // Listeners are detached before the widgets are set from the item. The programmatic
            // setChecked and setSelection calls below therefore do not write back or save.
            httpsSwitch.setOnCheckedChangeListener(null);
            envSpinner.setOnItemSelectedListener(null);
            // envType 0 and 1 show the resolved URL read-only, and 2 shows the editable custom
            // URL. Any other value keeps spinner position 0 and leaves the text field unchanged.
            switch (itemEnvType) {
               case 0:
                  spinnerSelection = 0;
                  urlEdit.setText(resolveUrl(item));
                  urlEdit.setEnabled(false);
                  break;
               case 1:
                  spinnerSelection = 1;
                  urlEdit.setText(resolveUrl(item));
                  urlEdit.setEnabled(false);
                  break;
               case 2:
                  spinnerSelection = 2;
                  urlEdit.setText(itemCustomUrl);
                  urlEdit.setEnabled(true);
                  break;
            }
            bindProtocol(item, spinnerSelection);
         }

         private void bindProtocol(DebugUrlItem item, int spinnerSelection) {
            httpsSwitch.setChecked(item.isHttps());
            httpsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
               @Override
               public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                  // Looks the item up again by the row's adapter position when the switch changes,
                  // instead of capturing the bound item.
                  DebugUrlItem item = (DebugUrlItem) urlItems.values().toArray()[getAdapterPosition()];
                  if (isChecked) {
                     buttonView.setText("isHttps");
                  } else {
                     buttonView.setText("isHttp");
                  }
                  item.setHttps(isChecked);
                  urlItems.put(item.getKey(), item);
                  saveUrls();
               }
            });
            // The selection is set while no listener is attached, so restoring the stored
            // environment writes nothing back.
            envSpinner.setSelection(spinnerSelection);
            envSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                    @Override
                                                    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                                                       DebugUrlItem item = (DebugUrlItem) urlItems.values().toArray()[getAdapterPosition()];
                                                       // Spinner positions 0, 1 and 2 map directly to
                                                       // envType 0, 1 and 2. Only the Custom case saves at
                                                       // once; Production and Staging are written by a
                                                       // later save, such as the one in onDestroy.
                                                       switch (position) {
                                                          case 0: {
                                                             urlEdit.setEnabled(false);
                                                             item.setEnvType(0);
                                                             urlItems.put(item.getKey(), item);
                                                             break;
                                                          }
                                                          case 1: {
                                                             urlEdit.setEnabled(false);
                                                             item.setEnvType(1);
                                                             urlItems.put(item.getKey(), item);
                                                             break;
                                                          }
                                                          case 2: {
                                                             urlEdit.setEnabled(true);
                                                             item.setEnvType(2);
                                                             urlItems.put(item.getKey(), item);
                                                             saveUrls();
                                                             // A custom URL is saved by clicking urlText: the
                                                             // click copies the edit text into customUrl, saves
                                                             // and shows a toast. The handler is attached only
                                                             // after Custom is chosen in this row.
                                                             urlText.setOnClickListener(new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View v) {
                                                                   item.setCustomUrl(urlEdit.getText().toString());
                                                                   saveUrls();
                                                                   Toast.makeText(getActivity(), urlEdit.getText().toString() + " has saved", Toast.LENGTH_SHORT).show();
                                                                }
                                                             });
                                                          }
                                                       }
                                                       // Runs for every selection. When Custom is chosen
                                                       // for a key resolveUrl does not handle, the field
                                                       // shows the fallback string.
                                                       urlEdit.setText(resolveUrl(item));
                                                    }

                                                    @Override
                                                    public void onNothingSelected(AdapterView<?> parentView) {
                                                    }

                                                 }
            );
            // Lowers the flag raised in bind, after both listeners are in place.
            updating = false;
         }
      }
   }

   /**
    * Writes the whole map every time, not just the changed item.
    */
   private void saveUrls() {
      String urlListJson = toJson(urlItems);
      AppPrefs.SwitchServiceUrls.saveServiceUrlJson(getActivity(), urlListJson);
   }

   private String toJson(HashMap<String, DebugUrlItem> items) {
      Gson gson = new Gson();
      // The TypeToken gives Gson the generic map type, so the string keys and the DebugUrlItem
      // values are serialized field by field.
      Type listType = (new TypeToken<HashMap<String, DebugUrlItem>>() {
      }).getType();
      return gson.toJson(items, listType);
   }

   @Override
   public void show(FragmentManager manager, String tag) {
      // DialogFragment applies setStyle only if it is called before the dialog is created, so both
      // show overloads call it ahead of super.show.
      setStyle(DialogFragment.STYLE_NO_FRAME, AppResources.Style.dialogTheme);
      super.show(manager, tag);
   }

   @Override
   public int show(FragmentTransaction transaction, String tag) {
      setStyle(DialogFragment.STYLE_NO_FRAME, AppResources.Style.dialogTheme);
      return super.show(transaction, tag);
   }

   @Override
   public void onDestroy() {
      // A final save, so environment changes made from the spinner without a save of their own
      // still reach AppPrefs.
      saveUrls();
      super.onDestroy();
   }
}

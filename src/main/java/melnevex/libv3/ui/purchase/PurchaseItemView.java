/*
 * Renders one PurchaseOption as a row. The constructor inflates the purchase_item layout into this
 * view and caches its child views. bind then fills them from an option, and it can be called again
 * to reuse the row for another option. The row shows the description, the price text, an owned or
 * available cover icon, and a strip of small icons that Glide loads from either an image URL or
 * drawable resources.
 */
package melnevex.libv3.ui.purchase;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import melnevex.lib.CommonUtil;
import melnevex.library.AppResources;
import melnevex.libv3.ui.product.model.purchase.PurchaseOption;

public class PurchaseItemView extends LinearLayout{

    private LinearLayout iconContainer;
    private View dividerView;
    private ImageView coverView;
    private TextView nameView;
    private TextView descriptionView;
    private TextView priceView;
    private PurchaseOption option;

    public PurchaseItemView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with this view as root and attached, so the layout's views become children of
        // this LinearLayout and bindViews can find them straight after.
        inflater.inflate(AppResources.Layout.purchase_item, this, true);
        bindViews();
    }

    protected void bindViews(){
        nameView = (TextView) findViewById(AppResources.Id.purchase_name);
        priceView = (TextView) findViewById(AppResources.Id.purchase_price);
        coverView = (ImageView) findViewById(AppResources.Id.purchase_cover);
        iconContainer = (LinearLayout) findViewById(AppResources.Id.purchase_icons);
        dividerView = findViewById(AppResources.Id.purchase_divider);
        descriptionView = (TextView)findViewById(AppResources.Id.purchase_description);
    }

    /**
     * isLastItem swaps the price for the purchase_status view. On the last row the status shows
     * and the price is INVISIBLE, which keeps its space. Other rows hide the status and show the
     * option's price text.
     */
    public void bind(PurchaseOption option, boolean isLastItem){
        this.option = option;
        // The divider is hidden on every row, whatever its position.
        dividerView.setVisibility(GONE);

        descriptionView.setText(this.option.getDescription());

        if(isLastItem)
            findViewById(AppResources.Id.purchase_status).setVisibility(View.VISIBLE);
        else
            findViewById(AppResources.Id.purchase_status).setVisibility(View.GONE);

        if (isLastItem) {
            priceView.setVisibility(View.INVISIBLE);
        }
        else {
            priceView.setVisibility(View.VISIBLE);
            priceView.setText(this.option.getPriceText());
        }

        // Owned options get the owned cover and a fixed hex price color; all others get the
        // available cover and red.
        if(option.isOwned()) {
            coverView.setImageResource(AppResources.DrawableRes.ic_purchase_owned);
            priceView.setTextColor(Color.parseColor("#1A9BFC"));
        }else {
            coverView.setImageResource(AppResources.DrawableRes.ic_purchase_available);
            priceView.setTextColor(Color.RED);
        }

        // Clearing first keeps a rebound row from collecting icons left by earlier options.
        iconContainer.removeAllViews();

        // the purchase id holds an image url to show instead of the icon resources
        if(this.option.getPurchaseId() != null){
            // CarrierOption, for example, supplies its image URL here, while PlayStoreOption
            // returns null and gets its resource icon instead. Icons are 32 by 20 dp, converted to
            // pixels for this context, and Glide fills the added view asynchronously.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(CommonUtil.dpToPx(32, getContext()), CommonUtil.dpToPx(20, getContext()));
            ImageView imgView = new ImageView(getContext());
            imgView.setLayoutParams(lp);

            iconContainer.addView(imgView);
            Glide.with(getContext())
                    .load(this.option.getPurchaseId())
                    .into(imgView);
        } else {
            // One LayoutParams object is shared by every icon in the loop, so all icons get the
            // same size. An empty list leaves the strip empty.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(CommonUtil.dpToPx(32, getContext()), CommonUtil.dpToPx(20, getContext()));
            List<Integer> iconResIds = option.getIconResIds();
            for (Integer iconResId : iconResIds) {
                // create imageView
                ImageView imageView = new ImageView(getContext());
                imageView.setLayoutParams(lp);
                iconContainer.addView(imageView);

                Glide.with(getContext())
                        .load(iconResId)
                        .into(imageView);
            }
        }
    }

    public View getCoverView(){
        return coverView;
    }

}

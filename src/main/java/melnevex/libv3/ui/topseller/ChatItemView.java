/*
 * Row view for one chat message. The constructor inflates the chat item layout and finds its views
 * once. bindBook then fills in the sender, date and message text from an ItemChatInfo. Colors,
 * background, margins and icon visibility are applied on every bind rather than at construction.
 */
package melnevex.libv3.ui.topseller;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ms.square.android.expandabletextview.ExpandableTextView;

import melnevex.library.AppResources;
import melnevex.libv3.service.shop.ItemChatInfo;
import melnevex.libv3.ui.base.BaseLinearLayout;

public class ChatItemView extends BaseLinearLayout<ItemChatInfo> {

    private ExpandableTextView messageView;
    private TextView dateView;
    private ImageView badgeView;
    private ImageView statusView;
    private LinearLayout contentLayout;
    private TextView senderView;

    public ChatItemView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(AppResources.Layout.chat_item, this, true);
        // bindBook relies on the fields that setupViews sets, and setupViews needs the inflated
        // layout.
        setupViews();
    }

    @Override
    protected void setupViews() {
        messageView = (ExpandableTextView) findViewById(AppResources.Id.message_text);
        dateView = (TextView) findViewById(AppResources.Id.date_text);
        senderView = (TextView) findViewById(AppResources.Id.sender_text);

        badgeView = (ImageView) findViewById(AppResources.Id.badge_image);
        statusView = (ImageView) findViewById(AppResources.Id.status_image);
        contentLayout = (LinearLayout) findViewById(AppResources.Id.content_layout);
    }

    public void bindBook(ItemChatInfo bookInfo) {

        dateView.setTextColor(Color.parseColor("#000000"));
        senderView.setTextColor(Color.parseColor("#000000"));
        // On tablets the content block gets a 130 pixel right margin. requestLayout makes the new
        // margin take effect.
        if(com.app.AppConfig.isTablet){
            ((ViewGroup.MarginLayoutParams)contentLayout.getLayoutParams()).setMargins(0,0,130,0);
            contentLayout.requestLayout();
        }

        contentLayout.setBackgroundResource(AppResources.DrawableRes.chat_bubble_background);
        // The badge is always hidden and the status icon always shown for these rows.
        badgeView.setVisibility(View.GONE);
        statusView.setVisibility(View.VISIBLE);

        senderView.setText(bookInfo.getMessager());
        dateView.setText(bookInfo.getCreateDate());
        messageView.setText(bookInfo.getMessageText());
    }
}

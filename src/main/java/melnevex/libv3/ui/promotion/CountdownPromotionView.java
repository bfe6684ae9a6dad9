/*
 * Shows a promotion card with its image and a countdown to its expiry date, read in the pattern
 * yyyy/MM/dd HH:mm:ss. bind stores the promotion, works out the whole days left once, starts the
 * image load and renders the timer. A self-reposting runnable then re-renders the timer every
 * second on this view's handler. With at least one whole day left the timer shows that day count,
 * which is not recomputed while ticking; otherwise it shows hours, minutes and seconds taken fresh
 * from the clock on each tick.
 */
package melnevex.libv3.ui.promotion;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.AppConfig;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import melnevex.library.AppResources.Id;
import melnevex.library.AppResources.Layout;
import melnevex.library.AppResources.StringRes;
import melnevex.library.DisplayOptions;
import melnevex.libv3.service.shop.GetPromotionInfo;
import melnevex.libv3.ui.base.BaseLinearLayout;

public class CountdownPromotionView extends BaseLinearLayout<GetPromotionInfo> {

    /**
     * Holds totals, not remainders: days, hours, minutes and seconds each count the whole span,
     * and only the day total is read. A span of 90,000,000 ms gives {1, 25, 1500, 90000}.
     */
    private long remaining[] = new long[4];

    private GetPromotionInfo promotion;

    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;

    private View rootView;


    /**
     * Reposts itself after each run, so a single post keeps it ticking. bind removes any pending
     * run first, so a rebound view keeps a single chain.
     */
    private Runnable ticker = new Runnable() {
        @Override
        public void run() {
            updateCountdown();

            postDelayed(this, 1000);
        }
    };

    private ViewHolder holder;

    public CountdownPromotionView(Context context) {
        super(context);

        imageLoader = ImageLoader.getInstance();
        displayOptions = DisplayOptions.getDefaultOptions();

        // setupViews writes into holder and reads rootView, so both must be assigned before it
        // runs. The holder is then kept as the root's tag.
        if (holder == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rootView = inflater.inflate(Layout.view_countdown_promotion, this, true);

            holder = new ViewHolder();

            setupViews();

            rootView.setTag(holder);
        } else {
            holder = (ViewHolder) rootView.getTag();
        }
    }

    @Override
    protected void setupViews() {
        holder.imageView = (ImageView) rootView.findViewById(Id.countdown_image);
        holder.titleView = (TextView) rootView.findViewById(Id.countdown_title);
        holder.timerView = (TextView) rootView.findViewById(Id.countdown_timer);
        holder.container = (RelativeLayout) rootView.findViewById(Id.countdown_container);
    }

    private void updateCountdown() {
        if(AppConfig.isTablet)
            holder.timerView.setTextSize(14);
        else
            holder.timerView.setTextSize(12);

        // With two days and five hours left, remaining[0] is 2 and the day text is shown. Under
        // one day the total is 0, so the clock branch runs.
        if (remaining[0] != 0)
            holder.timerView.setText(getContext().getString(StringRes.countdown_prefix) + " " + String.valueOf(remaining[0]) + " " + getContext().getString(StringRes.countdown_day_unit));
        else {
            // parseDateMillis returns 0 for a missing or unreadable date. Math.abs makes a passed
            // date count upward. A span of 3,723,000 ms shows 1:2:3, with no zero padding and
            // hours wrapped at 24.
            long countdownTime = parseDateMillis(promotion.getExpiredDate()) - System.currentTimeMillis();
            long newTime = Math.abs(countdownTime);

            int seconds = (int) (newTime / 1000) % 60;
            int minutes = (int) ((newTime / (1000 * 60)) % 60);
            int hours = (int) ((newTime / (1000 * 60 * 60)) % 24);

            holder.timerView.setText(getContext().getString(StringRes.countdown_prefix) + " " + hours + ":" + minutes + ":" + seconds + " ");
        }
    }

    public void bind(GetPromotionInfo info) {
        promotion = info;

        removeCallbacks(ticker);
        remaining = computeRemaining(promotion.getExpiredDate());

        // Cancelling the earlier load and clearing the bitmap keeps a reused view from showing the
        // previous promotion's image or receiving it late.
        imageLoader.cancelDisplayTask(holder.imageView);
        holder.imageView.setImageBitmap(null);
        imageLoader.displayImage(info.getImageUrl(), holder.imageView, displayOptions);

        updateCountdown();
        postDelayed(ticker, 1000);
    }

    /**
     * A null date, or one that fails to parse, yields all zeros. The current time is formatted and
     * parsed back so that both dates go through the same pattern and lose their milliseconds.
     */
    private long[] computeRemaining(String date) {
        if (date != null) {
            long days, hours, minutes, seconds;

            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
            String currentDate = dateFormat.format(new Date());

            SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

            Date currentDateObj = null;
            Date expiredDate;
            try {
                currentDateObj = format.parse(currentDate);
                expiredDate = format.parse(date);
            } catch (ParseException e) {
                e.printStackTrace();
                expiredDate = null;
            }

            long diff = 0;

            if (expiredDate != null)
                diff = expiredDate.getTime() - currentDateObj.getTime();

            seconds = diff / 1000;
            minutes = seconds / 60;
            hours = minutes / 60;
            days = hours / 24;

            return new long[]{days, hours, minutes, seconds};
        } else
            return new long[4];
    }

    private long parseDateMillis(String strDate) {
        Date date = null;
        if (strDate != null) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

            try {
                date = format.parse(strDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            if (date != null)
                return date.getTime();
            else
                return 0;
        } else
            return 0;
    }

    static class ViewHolder {
        ImageView imageView;
        TextView timerView;
        RelativeLayout container;
        TextView titleView;
    }
}

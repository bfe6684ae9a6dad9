/*
 * Shows a review form for a named product in a dialog with no title bar: a title field, a body
 * field, a star rating and a counter of characters left in the body. The constructor inflates the
 * layout, finds the views, and wires the close button, the submit button and the body watcher. On
 * submit, the listener reads both fields. If neither is empty, it passes the title, the body and a
 * whole-number rating to the listener set through setReviewListener, clears the inputs and
 * dismisses the dialog. Otherwise it shows a short toast and keeps the dialog open.
 */
package melnevex.libv3.ui.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import melnevex.library.ContentActionListener;
import melnevex.library.R;

public class ReviewDialog extends Dialog{

    private ImageView closeButton;
    private TextView titleView;
    private EditText titleInput;
    private EditText bodyInput;
    private RatingBar ratingBar;
    private TextView charCounter;
    private ContentActionListener reviewListener;

    private String reviewTitle;
    private String reviewBody;
    private int rating;

    public ReviewDialog(Context context, String productName) {
        super(context);
        // Window features have to be requested before setContentView adds content, so this call
        // must stay ahead of the layout inflation.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_book_review);

        titleView = (TextView) findViewById(R.id.tag_header);
        titleView.setText(productName);

        titleInput = (EditText) findViewById(R.id.tag_input);
        bodyInput = (EditText) findViewById(R.id.caption_input);
        ratingBar = (RatingBar)findViewById(R.id.ratingBar);
        charCounter = (TextView)findViewById(R.id.char_counter);

        closeButton = (ImageView) findViewById(R.id.close_button);
        // submitClickListener is a field initializer, and field initializers run after super() but
        // before the rest of the constructor, so it is already non-null when it is bound here.
        bindSubmitButton();

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        bodyInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The counter shows 1000 minus the body length on every edit; for example, 250
                // typed characters display "750".
                charCounter.setText(String.valueOf(1000 - s.length()));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


    }

    private View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The id check means the listener reacts only when it is attached to the submit
            // button.
            if(v.getId() == R.id.btnSubmit) {
                // hide keyboard on dialog
                InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Uses the submit button's window token to close the soft keyboard before the
                // dialog goes away or the toast appears.
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);


                reviewTitle = titleInput.getText().toString();
                reviewBody = bodyInput.getText().toString();

                // cant submit zero length
                if(reviewTitle.length() != 0 && reviewBody.length() != 0 ) {
                    // getRating returns a float, and the cast drops the fraction, so 3.5 stars
                    // become 3.
                    rating = (int) ratingBar.getRating();
                    reviewListener.onTagSelected(reviewTitle, reviewBody, rating);
                    // Clearing the inputs and the cached strings lets the same dialog instance
                    // open empty the next time it is shown.
                    bodyInput.setText("");
                    titleInput.setText("");
                    reviewTitle = null;
                    reviewBody = null;
                    dismiss();
                } else{
                    Toast.makeText(getContext(),"Please insert review" ,Toast.LENGTH_SHORT).show();
                }

            }

        }
    };

    /**
     * Must be called before the user can submit, because the submit path calls this listener
     * directly.
     */
    public void setReviewListener(ContentActionListener reviewListener){
        this.reviewListener = reviewListener;
    }

    private void bindSubmitButton() {
        Button submitButton = (Button) findViewById(R.id.btnSubmit);
        submitButton.setOnClickListener(submitClickListener);
    }

}

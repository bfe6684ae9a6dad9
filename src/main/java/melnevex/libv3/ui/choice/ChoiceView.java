/*
 * Builds a three-button prompt. The constructor inflates the choice layout into this LinearLayout,
 * connects each button to the matching ChoiceListener callback and sets the message from the state
 * type. The setters then change the second button's label, the message and the third button's
 * visibility, and they work only once the constructor has looked up the views.
 */
package melnevex.libv3.ui.choice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import melnevex.library.AppResources.Id;
import melnevex.library.AppResources.Layout;
import melnevex.library.AppResources.StringRes;

public class ChoiceView extends LinearLayout {

    private TextView messageView;
    private Button firstButton, secondButton, thirdButton;

    private ChoiceListener listener;

    /**
     * There is one callback per button. Each is called with no arguments from that button's click
     * handler, so the receiver must know which prompt it showed.
     */
    public interface ChoiceListener {
        void onFirstButtonClick();

        void onSecondButtonClick();

        void onThirdButtonClick();
    }

    public void setSecondButtonText(String text) {
        secondButton.setText(text);
    }


    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setThirdButtonVisibility(int visibility) {
        thirdButton.setVisibility(visibility);
    }

    public ChoiceView(Context context, int stateType, ChoiceListener listener) {
        super(context);

        this.listener = listener;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, inflate returns the root passed in, so parent is this view and
        // the layout's children become its own children.
        LinearLayout parent = (LinearLayout) inflater.inflate(Layout.view_choice,
                this, true);
        parent.setLayoutParams(
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));

        messageView = (TextView) parent.findViewById(Id.choice_message);
        firstButton = (Button) parent.findViewById(Id.choice_first_button);
        firstButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onFirstButtonClick();
            }
        });

        secondButton = (Button) parent.findViewById(Id.choice_second_button);
        secondButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onSecondButtonClick();
            }
        });

        thirdButton = (Button) parent.findViewById(Id.choice_third_button);
        thirdButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onThirdButtonClick();
            }
        });

        // State type 1 shows the register message, 2 and 3 share the network message, and 4 shows
        // the location message. Any other value keeps whatever text the layout gives the message
        // view.
        if (stateType == 1)
            messageView.setText(getContext().getResources().getString(StringRes.choice_message_register));
        else if (stateType == 2 || stateType == 3)
            messageView.setText(getContext().getResources().getString(StringRes.choice_message_network));
        else if (stateType == 4)
            messageView.setText(getContext().getResources().getString(StringRes.choice_message_location));
    }
}

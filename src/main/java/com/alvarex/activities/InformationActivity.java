package com.alvarex.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alvarex.activities.abstracts.AbstractPinActivity;
import com.alvarex.android.R;
import com.alvarex.utils.FontManager;

/**
 * Activity with a description and button to close the activity
 * 
 */
public class InformationActivity extends AbstractPinActivity {
    /*
     * information activity tokens used to send the information data using the
     * intent .
     */
    public static String tokenTitle = "tokenTitle";
    /**
     * Intent extra keys; senders such as LoginActivity must put the title and description under
     * these exact keys.
     */
    public static String tokenDescription = "tokenDescription";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.information_activity_layout);

        // variables
        String title = null;
        String desc = null;

        // retrieve the data received with an intent
        Bundle extras = getIntent().getExtras();
        // With no extras, title and desc stay null and both text views are shown empty.
        if (extras != null) {
            title = extras.getString(tokenTitle);
            desc = extras.getString(tokenDescription);
        }

        // title view of the information activity
        TextView titleView = (TextView) this.findViewById(R.id.info_title);
        titleView.setText(title);
        FontManager.setRobotoRegular(titleView);
        // description view of the information activity
        TextView descriptionView = (TextView) this
                .findViewById(R.id.info_description);
        descriptionView.setText(desc);
        FontManager.setRobotoRegular(descriptionView);

        // set the ok button layout and click action
        Button btnOk = (Button) this.findViewById(R.id.btn_info_ok);
        btnOk.setOnClickListener(buttonOnClickListener);
        FontManager.setRobotoLight(btnOk);
    }

    /*
     * button onClick listener that closes the activity
     */
    private View.OnClickListener buttonOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Closes the screen without setting a result, so a caller using startActivityForResult
            // gets RESULT_CANCELED.
            InformationActivity.this.finish();
        }
    };
}

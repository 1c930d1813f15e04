/*
 * Shows a list of string options and returns the tapped one to the caller as "selectedValue" with
 * RESULT_OK. Callers build the intent with createNewIntent, or with createNewIntentForCallForward,
 * which adds the "show" extra; that extra reveals fields for a call-forward destination and delay,
 * pre-filled from SharedData. Both fields save to SharedData on every edit, and choosing "Forward
 * when no answer" saves that mode directly and keeps the screen open so the delay field can be
 * filled in.
 */
package com.talvaFen.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvaFen.R;
import com.talvaFen.util.SharedData;
import com.talvaFen.view.adapters.TransportAdapter;
import com.talvaFen.view.helper.NonScrollListView;

import java.util.ArrayList;
import java.util.List;

public class ItemPickerActivity extends AppCompatActivity {

    NonScrollListView transportList;
    TransportAdapter transportAdapter;
    String selectedItem;
    List<String> category;
    TextView tvTitle;
    ImageView back;

    /**
     * The "data" list supplies the rows in order and "selected" is passed to TransportAdapter
     * along with them.
     */
    public static Intent createNewIntent(Context context, ArrayList<String> valueList, String selected) {
        Intent intent = new Intent(context, ItemPickerActivity.class);
        intent.putStringArrayListExtra("data", valueList);
        intent.putExtra("selected", selected);
        return intent;
    }

    /**
     * Same extras plus "show"; onCreate only checks that "show" is non-null, so the value
     * "callforward" is never compared here.
     */
    public static Intent createNewIntentForCallForward(Context context, ArrayList<String> valueList, String selected) {
        Intent intent = new Intent(context, ItemPickerActivity.class);
        intent.putStringArrayListExtra("data", valueList);
        intent.putExtra("selected", selected);
        intent.putExtra("show", "callforward");
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_itempicker);

        category = getIntent().getStringArrayListExtra("data");
        selectedItem = getIntent().getStringExtra("selected");
        selectedItem = getIntent().getStringExtra("selected");

        final LinearLayout ll_callforward = (LinearLayout) findViewById(R.id.callforwardview);
        final LinearLayout ll_callforward_time = (LinearLayout) findViewById(R.id.callforwardafter);

        tvTitle = (TextView) findViewById(R.id.title);
        back = (ImageView) findViewById(R.id.back);

        tvTitle.setText("Pick An Option");
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
            }
        });

        final EditText tvDestinationNumber = (EditText) findViewById(R.id.tvDestinationNumber);
        final EditText tvCallForwardTime = (EditText) findViewById(R.id.tvCallForwardTime);

        // In the call-forward variant the delay row is visible only when the saved mode is exactly
        // "Forward when no answer", the same string the list click handler stores. Outside that
        // variant both rows stay hidden.
        if (getIntent().getStringExtra("show") != null) {
            SharedData sharedData = new SharedData(this);
            tvDestinationNumber.setText(sharedData.getCallForwardDestination());
            // Prefixing "" turns whatever getCallForwardTime returns into text for setText.
            tvCallForwardTime.setText("" + sharedData.getCallForwardTime());
            ll_callforward.setVisibility(View.VISIBLE);
            if (sharedData.getCallForwardMode().equals("Forward when no answer"))
                ll_callforward_time.setVisibility(View.VISIBLE);
            else
                ll_callforward_time.setVisibility(View.GONE);
        } else {
            ll_callforward.setVisibility(View.GONE);
            ll_callforward_time.setVisibility(View.GONE);
        }

        transportList = (NonScrollListView) findViewById(R.id.transport_list_view);
        transportAdapter = new TransportAdapter(getApplicationContext(), category, selectedItem);
        transportList.setAdapter(transportAdapter);

        transportList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Positions index category directly, so the adapter must list the rows in the same
                // order. This branch applies in both variants: it persists the mode and reveals
                // the delay field, but it neither sets a result nor finishes, so the screen stays
                // open.
                if (category.get(position).equals("Forward when no answer")) {
                    SharedData sharedData = new SharedData(getApplicationContext());
                    sharedData.setCallForwardMode("Forward when no answer");
                    sharedData.save();
                    ll_callforward_time.setVisibility(View.VISIBLE);
                } else {
                    // In the call-forward variant any other option is ignored while the trimmed
                    // destination is empty.
                    if (getIntent().getStringExtra("show") != null && tvDestinationNumber.getText().toString().trim().length() == 0)
                        return;
                    // Any other option hides the delay row, returns the option text and closes
                    // with the slide transition; the mode itself is not written to SharedData
                    // here.
                    ll_callforward_time.setVisibility(View.GONE);
                    Intent intent = new Intent();
                    intent.putExtra("selectedValue", category.get(position));
                    setResult(RESULT_OK, intent);
                    finish();
                    overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
                }
            }
        });

        // Attached after the prefill above, so setting the saved text does not write it back. From
        // then on each change writes the whole current text as the destination and saves,
        // including an empty string once the field is cleared; a failure to save is only logged.
        tvDestinationNumber.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                String strSearch = "";
                if ((s.length() == 0))
                    strSearch = "";
                else {
                    strSearch = s.toString();
                }

                try {
                    SharedData sharedData = new SharedData(getApplicationContext());
                    sharedData.setCallForwardDestination(strSearch);
                    sharedData.save();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Saves the delay as the raw field text on each change, with no numeric check; an empty
        // field stores an empty string.
        tvCallForwardTime.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                String strSearch = "";
                if ((s.length() == 0))
                    strSearch = "";
                else {
                    strSearch = s.toString();
                }

                try {
                    SharedData sharedData = new SharedData(getApplicationContext());
                    sharedData.setCallForwardTime(strSearch);
                    sharedData.save();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }
}

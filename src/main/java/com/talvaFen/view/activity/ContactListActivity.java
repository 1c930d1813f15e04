/*
 * Lets the user pick a phone number from the device contacts and hands it back to the caller as an
 * activity result. After READ_CONTACTS is granted, loadContactsUsingRx runs loadContacts on an I/O
 * thread, which builds mAdapter from ContactUtils, and then attaches that adapter to the list on
 * the main thread. The search box filters mAdapter as the text changes, and a tap reads the entry
 * from the adapter's filtered list, keeps only its digits and finishes with RESULT_OK.
 */
package com.talvaFen.view.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;
import com.talvaFen.R;
import com.talvaFen.models.Recent;
import com.talvaFen.util.ContactUtils;
import com.talvaFen.util.KeyboardControl;
import com.talvaFen.view.adapters.ContactActivityListAdapter;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class ContactListActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    ArrayList<Recent> data;
    TextView title;
    public ContactActivityListAdapter mAdapter;
    private ListView listView;
    EditText search;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        title = (TextView) toolbar.findViewById(R.id.title);
        title.setText("Contacts");
        listView = (ListView) findViewById(R.id.rv);
        search = (EditText) findViewById(R.id.search);
        listView.setOnItemClickListener(this);
        // Contacts load only in onGranted; on denial the list gets no adapter and the search box
        // does nothing because mAdapter stays null.
        Permissions.check(this, Manifest.permission.READ_CONTACTS, null, new PermissionHandler() {
            @Override
            public void onGranted() {
                loadContactsUsingRx();
            }

            @Override
            public void onDenied(Context context, ArrayList<String> deniedPermissions) {
                super.onDenied(context, deniedPermissions);
            }
        });

        search.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Typing before the contacts have loaded is dropped rather than queued, so text
                // entered early is not applied once the adapter arrives.
                if (mAdapter == null)
                    return;
                mAdapter.getFilter().filter(s.toString());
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

    public void loadContactsUsingRx() {
        // subscribeOn moves the contact read to an I/O thread and observeOn brings the single
        // result back to the main thread, where the adapter can be set. If loadContacts returns
        // null, Observable.just rejects the null and the stream ends in onError, so nothing is
        // shown.
        this.getContacts()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<String>() {
                    @Override
                    public void onNext(String contact) {
                        if (contact.equals("success")) {
                            try {
                                listView.setAdapter(mAdapter);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        error.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    Observable<String> getContacts() {

        // defer postpones calling loadContacts until subscription, so it runs on the subscribeOn
        // thread; building just(loadContacts()) directly would do the read on the caller's thread.
        return Observable.defer(() ->
                Observable.just(loadContacts())
        );
    }

    public String loadContacts() {
        data = new ContactUtils(this).getLoadedContacts();
        if (data != null) {
            mAdapter = new ContactActivityListAdapter(this, R.layout.item_contact_activity, data);
            return "success";
        }
        return null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        KeyboardControl.hideKeyboard(this, view);
        // The position indexes the filtered list, so a tap after searching maps to the entry
        // shown, not to the same index in data.
        Recent item = mAdapter.filteredList.get(position);
        // Every non-digit is dropped, e.g. "+1 (555) 123" becomes "1555123".
        String number = item.getContactNumber().replaceAll("[\\D]", "").trim();
        Intent data = new Intent();
        data.putExtra("number", number);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

}

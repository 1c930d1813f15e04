/*
 * Shows recent chat conversations in a RecyclerView through RecentIMAdapter and filters them by
 * display name as the user types in the search field. onCreateView builds the adapter first and
 * only then hands it a RealmRecentAdapter over the refreshed recents. While resumed, the fragment
 * is registered with MyApplication as an OnNewMessageListener, and each new message redraws the
 * whole list. The chat button opens the composer for a new conversation.
 */
package com.talvaFen.view.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.talvaFen.R;
import com.talvaFen.database.Recent;
import com.talvaFen.database.RecentIMDBController;
import com.talvaFen.listener.OnNewMessageListener;
import com.talvaFen.ui.MyApplication;
import com.talvaFen.view.activity.ComposerActivity;
import com.talvaFen.view.adapters.RealmRecentAdapter;
import com.talvaFen.view.adapters.RecentIMAdapter;

import io.realm.Realm;
import io.realm.RealmResults;

public class IMFragment extends Fragment implements OnNewMessageListener {

    private RecyclerView recycler;
    EditText search;
    private RecentIMAdapter adapter;
    private Realm realm;
    RealmRecentAdapter realmAdapter;
    private LayoutInflater inflater;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_im, null);
        recycler = view.findViewById(R.id.recycle_view);

        search = view.findViewById(R.id.search);
        realm = RecentIMDBController.with(this).getRealm();

        view.findViewById(R.id.btn_chat).setOnClickListener(
                v -> {
                    getActivity().startActivity(ComposerActivity.createNewChatIntent(getActivity()));
                    getActivity().overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                }
        );

        // Must run before setRealmAdapter, which calls into adapter and would throw a
        // NullPointerException if the adapter were not yet created.
        setupRecycler();
        // Refreshed before getRecents so the first results come from refreshed data.
        RecentIMDBController.with(this).refresh();
        setRealmAdapter(RecentIMDBController.with(this).getRecents());


        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                Log.e("onTextChanged", "onTextChanged");
                // Each change to the text replaces the list with the Recent rows whose
                // fromDisplayName contains the typed text. The match uses Realm's default
                // case-sensitive comparison, so "an" does not find "Ann".
                realmAdapter.updateData(realm.where(Recent.class).contains("fromDisplayName", search.getText().toString()).findAll());
                adapter.notifyDataSetChanged();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering on resume and removing on pause means onNewMessage runs only while the
        // fragment is visible. The redraw here picks up anything that changed while it was paused,
        // such as messages read in the composer.
        MyApplication.getInstance().addUIListener(OnNewMessageListener.class, this);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MyApplication.getInstance().removeUIListener(OnNewMessageListener.class, this);
    }

    /**
     * Wraps the given results in a new RealmRecentAdapter each call and redraws, replacing
     * whatever list was shown before.
     */
    public void setRealmAdapter(RealmResults<Recent> recents) {
        realmAdapter = new RealmRecentAdapter(getActivity(), recents, true);
        adapter.setRealmAdapter(realmAdapter);
        adapter.notifyDataSetChanged();

    }

    private void setupRecycler() {
        recycler.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recycler.setLayoutManager(layoutManager);

        adapter = new RecentIMAdapter(getActivity());
        recycler.setAdapter(adapter);
    }

    @Override
    public void onTyping(String sender) {

    }

    @Override
    public void onNewMessage() {

        // A full redraw is enough because every bind re-queries the unread and total counts for
        // its row.
        adapter.notifyDataSetChanged();
    }
}

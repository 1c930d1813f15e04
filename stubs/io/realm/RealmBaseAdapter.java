// Replacement for realm-android-adapters' RealmBaseAdapter (not served): a ListAdapter over
// RealmResults, with the one-argument constructor and updateData.
package io.realm;

import android.widget.BaseAdapter;

public abstract class RealmBaseAdapter<T extends RealmObject> extends BaseAdapter {
    protected RealmResults<T> adapterData;

    public RealmBaseAdapter(RealmResults<T> data) {
        this.adapterData = data;
    }

    @Override
    public int getCount() {
        return adapterData == null ? 0 : adapterData.size();
    }

    @Override
    public T getItem(int position) {
        return adapterData == null ? null : adapterData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void updateData(RealmResults<T> data) {
        this.adapterData = data;
        notifyDataSetChanged();
    }
}

// Replacement for Realm's RealmResults: a live list over a query. Each access reads the store
// again, so a list shows what the store holds now; iteration walks a snapshot.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Iterator;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {
    private final RealmQuery<E> query;

    RealmResults(RealmQuery<E> query) {
        this.query = query;
    }

    @Override
    public E get(int location) {
        return query.rows().get(location);
    }

    @Override
    public int size() {
        return query.rows().size();
    }

    @Override
    public Iterator<E> iterator() {
        return new ArrayList<>(query.rows()).iterator();
    }

    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        return new RealmResults<>(query.sorted(fieldName, sortOrder));
    }

    public E last() {
        return get(size() - 1);
    }

    public boolean deleteAllFromRealm() {
        boolean any = false;
        for (E row : this) {
            query.realm().remove(row);
            any = true;
        }
        return any;
    }
}

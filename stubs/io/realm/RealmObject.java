// Replacement for Realm's RealmObject (Realm's native library loads only on Android): the base of
// every stored model. An object is managed once the store holds it; deleteFromRealm removes it.
package io.realm;

public abstract class RealmObject {
    transient Realm realm;

    public final void deleteFromRealm() {
        if (realm == null) {
            throw new IllegalStateException("Object not managed by Realm, so it cannot be removed.");
        }
        realm.remove(this);
    }
}

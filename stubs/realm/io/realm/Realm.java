// Stand-in for Realm's Java API (io.realm): Realm is served, but its native library does not load
// on the JVM, so this keeps the objects in memory. Only the members that the project calls.
package io.realm;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Realm {
    private static final Realm defaultInstance = new Realm();
    final Map<Class<?>, List<Object>> tables = new HashMap<>();
    /**
     * Counts the writes, so that RealmResults know when to run their query again.
     */
    int version;

    public static Realm getDefaultInstance() {
        return defaultInstance;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    /**
     * Unlike Realm, which throws outside a write transaction, this stub inserts at any time.
     */
    public void insert(Collection<? extends RealmObject> objects) {
        for (RealmObject object : objects) {
            tables.computeIfAbsent(object.getClass(), k -> new ArrayList<>()).add(object);
        }
        version++;
    }

    public void deleteAll() {
        tables.clear();
        version++;
    }

    /**
     * As in Realm, the write lands after this call returns (here, posted to the main looper),
     * then onSuccess runs.
     */
    public void executeTransactionAsync(Transaction transaction, Transaction.OnSuccess onSuccess) {
        new Handler(Looper.getMainLooper()).post(() -> {
            transaction.execute(this);
            version++;
            onSuccess.onSuccess();
        });
    }

    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }
    }
}

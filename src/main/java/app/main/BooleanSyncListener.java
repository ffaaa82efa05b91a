/*
 * Copies a boolean read from the database onto a given reference on every change, treating a
 * missing value as false.
 */
package app.main;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

public final class BooleanSyncListener implements ValueEventListener {
    public final DatabaseReference reference;

    @Override
    public void onDataChange(DataSnapshot snapshot) {
        Boolean value = snapshot.getValue(boolean.class);
        // A missing node yields null, which becomes false so the branch below always has a value.
        if (value == null) {
            value = Boolean.FALSE;
        }
        if (value) {
            reference.setValue(Boolean.TRUE);
            // server resets the flag once this client disconnects
            reference.onDisconnect().setValue(Boolean.FALSE);
        } else {
            reference.setValue(Boolean.FALSE);
        }
    }

    public BooleanSyncListener(DatabaseReference reference) {
        this.reference = reference;
    }

    @Override
    public void onCancelled(DatabaseError error) {
    }
}

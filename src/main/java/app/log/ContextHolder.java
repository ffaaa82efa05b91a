package app.log;

import android.content.Context;

/**
 * Keeps a single Context for whoever owns this holder.
 */
public final class ContextHolder {
    public final Context context;

    public ContextHolder(Context context) {
        this.context = context;
    }
}

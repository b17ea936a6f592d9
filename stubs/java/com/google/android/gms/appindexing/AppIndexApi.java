// Stand-in for Play services' app-indexing API: it keeps the actions in progress; nothing is sent
// anywhere.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.List;

public final class AppIndexApi {
    public final List<Action> inProgress = new ArrayList<>();

    /**
     * Returns nothing, whereas the library returns a PendingResult<Status>.
     */
    public synchronized void start(GoogleApiClient client, Action action) {
        inProgress.add(action);
    }

    public synchronized void end(GoogleApiClient client, Action action) {
        inProgress.removeIf(started -> started.type.equals(action.type));
    }
}

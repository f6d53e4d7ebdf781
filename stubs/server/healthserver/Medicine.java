// Stand-in for the app's servers (s.healthserver.example:7072 main and report server,
// fx.healthserver.example information server, bbs.healthserver.example circle/BBS server):
// medicine and disease search.
package healthserver;

import java.util.Map;

final class Medicine {

    private final Store store;

    Medicine(Store store) {
        this.store = store;
    }

    void register(Map<String, BackendStandIn.Handler> routes) {
    }
}

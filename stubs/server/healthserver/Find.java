// Stand-in for the app's servers (s.healthserver.example:7072 main and report server,
// fx.healthserver.example information server, bbs.healthserver.example circle/BBS server):
// the find tab: mood, electronic cases, health reports, queue numbers, health information.
package healthserver;

import java.util.Map;

final class Find {

    private final Store store;

    Find(Store store) {
        this.store = store;
    }

    void register(Map<String, BackendStandIn.Handler> routes) {
    }
}

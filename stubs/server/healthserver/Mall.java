// Stand-in for the app's servers (s.healthserver.example:7072 main and report server,
// fx.healthserver.example information server, bbs.healthserver.example circle/BBS server):
// score, coins, the gift mall, shipping addresses and orders.
package healthserver;

import java.util.Map;

final class Mall {

    private final Store store;

    Mall(Store store) {
        this.store = store;
    }

    void register(Map<String, BackendStandIn.Handler> routes) {
    }
}

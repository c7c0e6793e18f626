// Stand-in for Jade's IWailaConfig: only the boss-bar overlap mode.
package snownee.jade.api.config;

public interface IWailaConfig {
    static IWailaConfig get() { return () -> () -> BossBarOverlapMode.PUSH_DOWN; }

    IConfigGeneral general();

    interface IConfigGeneral {
        BossBarOverlapMode getBossBarOverlapMode();
    }

    enum BossBarOverlapMode { NO_OPERATION, HIDE_BOSS_BAR, HIDE_TOOLTIP, PUSH_DOWN }
}

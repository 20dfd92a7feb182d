// Stand-in for WorldEdit's com.sk89q.worldedit.WorldEdit (no WorldEdit jar is served here).
package com.sk89q.worldedit;

import com.sk89q.worldedit.session.SessionManager;
import standin.Standins;

public final class WorldEdit {
    private static final WorldEdit INSTANCE = new WorldEdit();
    private final SessionManager sessionManager = new SessionManager();

    private WorldEdit() {}

    /** The singleton; like a missing jar, fails with NoClassDefFoundError while the WorldEdit stand-in is absent. */
    public static WorldEdit getInstance() {
        if (!Standins.isPresent("worldedit")) throw new NoClassDefFoundError("com/sk89q/worldedit/WorldEdit");
        return INSTANCE;
    }

    public SessionManager getSessionManager() { return sessionManager; }

    public EditSessionBuilder newEditSessionBuilder() { return new EditSessionBuilder(); }
}

// Stand-in for WorldEdit's com.sk89q.worldedit.session.SessionManager (no WorldEdit jar is served here).
package com.sk89q.worldedit.session;

import com.sk89q.worldedit.LocalSession;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class SessionManager {
    private final Map<UUID, LocalSession> sessions = new HashMap<>();

    /** The owner's session, created on first use. */
    public synchronized LocalSession get(SessionOwner owner) {
        return sessions.computeIfAbsent(owner.getUniqueId(), k -> new LocalSession());
    }
}

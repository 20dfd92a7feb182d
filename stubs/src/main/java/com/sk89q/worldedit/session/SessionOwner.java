// Stand-in for WorldEdit's com.sk89q.worldedit.session.SessionOwner (no WorldEdit jar is served here).
package com.sk89q.worldedit.session;

import java.util.UUID;

public interface SessionOwner {
    UUID getUniqueId();
}

/*
 * Answers whether each optional mod is loaded, asking Forge's ModList once per mod and caching the
 * answer in a static field for every later call.
 */
package com.mellavio.integration;

import net.minecraftforge.fml.ModList;

/** Cheap presence checks for the optional bridged mods. */
public final class Integrations {
    public static final String JAVD      = "javd";
    public static final String CNPCS     = "customnpcs";
    public static final String ALEX      = "alexsmobs";
    public static final String WORLDEDIT = "worldedit";
    public static final String CREATE    = "create";

    /**
     * Boxed so that null can mean "not yet checked"; once set, a field keeps its first answer for
     * the life of the class, so later changes to the mod list are not seen.
     */
    private static Boolean javd, cnpcs, alex, we, create;

    private Integrations() {}

    public static boolean isJavdLoaded() {
        if (javd == null) javd = ModList.get().isLoaded(JAVD);
        return javd;
    }

    public static boolean isCnpcsLoaded() {
        if (cnpcs == null) cnpcs = ModList.get().isLoaded(CNPCS);
        return cnpcs;
    }

    public static boolean isAlexLoaded() {
        if (alex == null) alex = ModList.get().isLoaded(ALEX);
        return alex;
    }

    public static boolean isWorldEditLoaded() {
        if (we == null) we = ModList.get().isLoaded(WORLDEDIT);
        return we;
    }

    public static boolean isCreateLoaded() {
        if (create == null) create = ModList.get().isLoaded(CREATE);
        return create;
    }
}

package com.cv.media.m.meta.local.xtream;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;

import tmdb.TmdbStandIn;

/** Test helper: catalogue replies put into BB's cache the way api() keeps them, and the TMDB stand-in. */
public final class Xtream {
    static HttpServer tmdb;

    /** Empties BB and BBD the way Remote.resetCatalog does and points the TMDB bases at the stand-in. */
    public static void reset() throws Exception {
        for (Class<?> c : new Class<?>[]{BB.class, BBD.class}) {
            for (Field f : c.getFields()) {
                int m = f.getModifiers();
                if (!Modifier.isStatic(m) || Modifier.isFinal(m) || f.getType().isPrimitive()) continue;
                if (f.get(null) instanceof Map) ((Map<?, ?>) f.get(null)).clear(); else f.set(null, null);
            }
        }
        if (tmdb == null) tmdb = TmdbStandIn.start("stubs/tmdb/data.json");
        String base = "http://127.0.0.1:" + tmdb.getAddress().getPort();
        System.setProperty("tmdb.api", base + "/3/");
        System.setProperty("tmdb.image", base + "/t/p/");
    }

    /** A reply of the Xtream action, written with ' for ". */
    public static void put(String action, String json) {
        BB.replies.put(action, json.replace('\'', '"'));
    }
}

/*
 * Serves pages of a category's item list by reading the category object through reflection and
 * returning a shallow copy whose items hold only one page. page and rows return copies with a
 * portrait layout, while previews returns first-page copies of up to 15 items with the layout
 * untouched. ticket and current let callers record a store's state together with an item and a
 * cover, then later test whether that record is still the latest and still matches. Cache is a
 * small least-recently-used map.
 */
package com.cv.media.remote;

import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicReference;

public final class Catalog {

    public static Object page(long category, int requestedPage, int size) {
        return slice(category, requestedPage, size, true);
    }

    /**
     * Synchronized on the class, so concurrent calls run one at a time. Pages are 1-based and size
     * is clamped to 1..60. For example, total=130, size=50, page 3 gives limit 50, pageIndex 2,
     * start 100 and end 130, so 30 items. Page 0 or below acts as page 1. A page past the end
     * gives start=end=total and an empty list.
     */
    private static synchronized Object slice(long category,
                                             int requestedPage,
                                             int size,
                                             boolean touchCategory) {
        try {
            Class<?> store = Class.forName(
                    "com.cv.media.m.meta.local.xtream.BB");
            Object source = store.getMethod("content",
                    long.class).invoke(null, category);
            if (source == null) {
                throw new IllegalStateException(
                        "Categoria indisponível");
            }

            Class<?> type = source.getClass();
            List<?> original = (List<?>)
                    type.getField("items").get(source);
            int total = original.size();
            int limit = Math.max(1, Math.min(size, 60));
            int pageIndex = Math.max(0, requestedPage - 1);
            // Multiplies as long so a huge page number cannot overflow int before being capped at
            // total.
            int start = (int) Math.min(
                    total,
                    pageIndex * (long) limit);
            int end = Math.min(total, start + limit);

            // Requires a no-arg constructor. Non-static fields are copied by reference, so the
            // copy shares everything with the source until items, total and layout are replaced below.
            Object copy = type.newInstance();
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                field.setAccessible(true);
                field.set(copy, field.get(source));
            }
            /* A cópia recebe somente os itens da página pedida e o total completo. */
            type.getField("items").set(copy,
                    new ArrayList<Object>(original.subList(start, end)));
            // total gets the full count, not the page size, so callers still see the category total.
            type.getField("total").setInt(copy, total);

            if (touchCategory) {
                Class<?> gridClass = Class.forName(
                        "com.cv.media.c.interfaces.service.vod.RowLayout");
                type.getField("layout").set(copy,
                        gridClass.getField("Portrait_Video").get(null));
            }
            Log.i("MFC_REMOTE", "category=" + category
                    + " total=" + total
                    + " page=" + requestedPage
                    + " from=" + start
                    + " size=" + Math.min(limit, total - start));
            return copy;
        } catch (Exception e) {
            Log.w("MFC_REMOTE", "category=" + category
                    + " page=" + requestedPage + " load failed");
            throw new IllegalStateException(
                    "Não foi possível carregar a categoria. "
                            + "Tente novamente.",
                    e);
        }
    }

    public static List previews(List categories) {
        List<Object> result = new ArrayList<>();
        if (categories == null) return result;
        // Each element must be a Number, otherwise the cast throws; a null list yields an empty
        // result.
        for (Number category : (List<Number>) categories) {
            result.add(slice(category.longValue(), 1, 15, false));
        }
        return result;
    }

    public static List rows(List categories,
                            int size) {
        List<Object> result = new ArrayList<>();
        if (categories == null) return result;
        for (Number category : (List<Number>) categories) {
            result.add(page(category.longValue(), 1, size));
        }
        return result;
    }

    private static Object field(Object target, String name)
            throws Exception {
        Field field = target.getClass()
                .getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    /**
     * Reads the value currently held by the AtomicReference in the store's field H.
     */
    private static Object state(Object store) throws Exception {
        return ((AtomicReference<?>) field(store, "H")).get();
    }

    /**
     * Holds at most one ticket per store, since a newer ticket replaces the older one. Weak keys
     * let an entry disappear once its store is no longer referenced elsewhere.
     */
    private static final Map<Object,Object> tickets =
            Collections.synchronizedMap(
                    new WeakHashMap<Object,Object>());

    /**
     * Captura o estado atual da store junto com o item e a capa informados
     * e registra o ticket como o último da store.
     */
    public static Object ticket(Object store,
                                Object item,
                                Object cover) {
        try {
            Object[] ticket = new Object[]{state(store), item, cover};
            tickets.put(store, ticket);
            return ticket;
        } catch (Exception e) {
            throw new IllegalStateException(
                    "Estado da categoria indisponível", e);
        }
    }

    /** O ticket só é válido enquanto for o último da store e o estado dela não tiver mudado. */
    public static boolean current(Object store, Object ticket) {
        // Every check is by identity. It returns false when a newer ticket exists, when the state
        // object was replaced, when the state's b is no longer the saved cover, or when index a of
        // list d is out of range or holds a different item. Any exception also yields false.
        try {
            if (tickets.get(store) != ticket) return false;
            Object[] saved = (Object[]) ticket;
            Object state = state(store);
            if (state != saved[0]
                    || field(state, "b") != saved[2]) {
                return false;
            }
            int index = (Integer) field(state, "a");
            List<?> snapshot =
                    (List<?>) field(state, "d");
            return index >= 0
                    && index < snapshot.size()
                    && snapshot.get(index) == saved[1];
        } catch (Exception e) {
            return false;
        }
    }

    /** Mantém somente as 6 entradas usadas mais recentemente. */
    public static final class Cache
            extends LinkedHashMap<Object,Object> {
        /**
         * accessOrder=true makes reads count as use. removeEldestEntry runs after each insertion,
         * so the 7th entry evicts the least recently accessed one.
         */
        public Cache() { super(16, .75f, true); }

        @Override protected boolean removeEldestEntry(
                Map.Entry<Object,Object> eldest) {
            return size() > 6;
        }
    }
}

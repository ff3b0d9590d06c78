/*
 * Stores favorites as JSON strings under "item:<id>" keys in a private SharedPreferences file. The
 * file is named by hashing the active namespace, account and subaccount. Every public call first
 * resolves a Scope, and without one it returns null or false. Reads and writes are wrapped in app
 * types built by reflection: Rx Observables of response objects, MutableLiveData lists and counts,
 * and favorite entities. Observable work runs at subscription, after a one-time import of legacy
 * Room rows when that import is enabled. Every write goes through a commit that rolls back on
 * failure and then pushes fresh values to any cached live data.
 */
package com.cv.media.remote;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class LocalFavorites
{
   /**
    * The body runs inside the Observable mapper, so any exception it throws surfaces as an Rx
    * error.
    */
   private interface Operation
   {
      Object run(Scope scope) throws Exception;
   }

   /**
    * A scope is captured when an Observable is built, so a subscription works on the profile that
    * was active at build time.
    */
   private static final class Scope
   {
      final Context context;
      final String name;
      final long account;
      final long subaccount;
      Scope(Context context, String name, long account, long subaccount)
      {
         this.context = context;
         this.name = name;
         this.account = account;
         this.subaccount = subaccount;
      }
      SharedPreferences preferences()
      {
         return context.getSharedPreferences(name, Context.MODE_PRIVATE);
      }
   }

   private static String ALBUM_CLASS = "com.cv.media.core.dao.entity.FavoriteItem";
   private static String RESPONSE_PACKAGE = "base.common.lib.api.net.response.";
   private static String RX = "io.reactivex.Observable";
   private static String SUMMARY_CLASS = "com.cv.media.c.server.model.UserMetaInfo";
   private static String MIGRATION_PREFS = "local_favorites_migration";
   private static String MIGRATION_NAMESPACE = "namespace";
   private static String ROOM_IMPORTED = "room_imported";
   /**
    * Responses are held weakly, so they drop out once collected. Access goes through the class
    * lock in status and isLocalResponse.
    */
   private static final Set<Object> LOCAL_RESPONSES = Collections.newSetFromMap(new WeakHashMap<>());
   /**
    * Live data is keyed by preferences file name and held weakly, so publish can find it. One that
    * has been collected is rebuilt on the next request.
    */
   private static final Map<String,WeakReference<Object>> ROWS = new HashMap<>();
   private static final Map<String,WeakReference<Object>> COUNTS = new HashMap<>();
   /**
    * This flag is set from any thread and read by importRoomOnce before each import attempt.
    */
   private static volatile boolean importRoom;

   private LocalFavorites() {}

   public static boolean isActive()
   {
      return scope() != null;
   }

   public static boolean contains(long meta)
   {
      Scope scope = scope();
      return scope != null && contains(scope, meta);
   }

   /**
    * Adding an existing id overwrites it with the current time, which moves it to the front of the
    * sorted list.
    */
   public static Object add(Object row)
   {
      return observable(scope ->
      {
         long meta = ((Number)get(row, "getMetaId")).longValue();
         change(scope, key(meta), encodeAlbum(row, meta, System.currentTimeMillis()));
         return status("ApiResponse");
      });
   }

   public static Object remove(long meta)
   {
      return observable(scope ->
      {
         change(scope, key(meta), null);
         return status("ApiResponse");
      });
   }

   public static Object list(int page, int size)
   {
      return observable(scope ->
      {
         List<JSONObject> rows = entries(scope);
         // Pages are 1-based. For page 3, size 10 and 25 rows, first is 20 and last is 25, giving
         // 5 items. Page values below 1 act as 1 and negative sizes as 0. The long arithmetic
         // avoids overflow, and pages past the end give an empty list.
         int first = (int)Math.min((long)(Math.max(1, page) - 1) * Math.max(0, size), rows.size());
         int last = (int)Math.min((long)first + Math.max(0, size), rows.size());
         List<Object> albums = toAlbums(scope, rows.subList(first, last));
         Object response = status("ListResponse");
         set(response, "setResult", List.class, albums);
         set(response, "setPageId", int.class, page);
         set(response, "setPageNo", int.class, page);
         set(response, "setPageSize", int.class, size);
         set(response, "setCount", int.class, albums.size());
         set(response, "setTotalCount", int.class, rows.size());
         return response;
      });
   }

   /**
    * LocalPlayback.summary may fill or replace the fresh summary, but its result is kept only when
    * it has the same class. Reflective failures, including exceptions thrown inside that method,
    * are ignored so the favorite flag is still set.
    */
   public static Object summary(long meta)
   {
      return observable(scope ->
      {
         Object summary = type(SUMMARY_CLASS).getConstructor().newInstance();
         try
         {
            Object local = LocalPlayback.class.getMethod("summary", long.class, Object.class)
               .invoke(null, meta, summary);
            if (summary.getClass().isInstance(local)) summary = local;
         }
         catch (ReflectiveOperationException ignored)
         {
         }

         set(summary, "setHasFavored", Boolean.class, contains(scope, meta));
         Object result = status("ItemResponse");
         set(result, "setResultWithoutTotal", Object.class, summary);
         return result;
      });
   }

   public static synchronized boolean isLocalResponse(Object response)
   {
      return LOCAL_RESPONSES.contains(response);
   }

   /**
    * Returns null when the requested subaccount differs from the active one.
    */
   public static synchronized Object observe(long subaccount)
   {
      Scope scope = scope();
      return scope != null && scope.subaccount == subaccount ? liveData(scope, ROWS, true) : null;
   }

   public static synchronized Object count()
   {
      Scope scope = scope();
      return scope != null ? liveData(scope, COUNTS, false) : null;
   }

   public static void enableRoomImport()
   {
      importRoom = true;
   }

   /**
    * Returns true as soon as the work is queued, and a failure is dropped silently. The import
    * runs before the clear so legacy rows are marked imported, and the marker survives the clear,
    * so those rows never come back.
    */
   public static boolean clearIfActive()
   {
      Scope scope = scope();
      if (scope == null) return false;
      AsyncTask.THREAD_POOL_EXECUTOR.execute(() ->
      {
         try
         {
            importRoomOnce(scope);
            change(scope, null, null);
         }
         catch (Exception ignored)
         {
         }
      });
      return true;
   }

   private static Object liveData(Scope scope, Map<String,WeakReference<Object>> cache, boolean rows)
   {
      // A cached instance is reused so that every observer shares the value publish posts to.
      Object data = observer(cache, scope);
      if (data != null) return data;

      try
      {
         List<JSONObject> entries = entries(scope);
         Object initial = rows ? toAlbums(scope, entries) : entries.size();
         data = type("androidx.lifecycle.MutableLiveData").getConstructor(Object.class).newInstance(initial);
         cache.put(scope.name, new WeakReference<>(data));
         return data;
      }
      catch (ReflectiveOperationException exception)
      {
         throw new IllegalStateException("Cannot construct favorite observer", exception);
      }
   }

   private static Object observer(Map<String,WeakReference<Object>> cache, Scope scope)
   {
      WeakReference<Object> reference = cache.get(scope.name);
      return reference != null ? reference.get() : null;
   }

   private static synchronized void change(Scope scope, String key, String value) throws IOException
   {
      SharedPreferences preferences = scope.preferences();
      // A snapshot is taken only for a full clear, and the single previous value only for a
      // one-key change. Either is used to roll back a failed commit.
      Map<String,Object> all = key == null ? new HashMap<String,Object>(preferences.getAll()) : null;
      String previous = key != null ? preferences.getString(key, null) : null;
      SharedPreferences.Editor edit = preferences.edit();
      if (key == null)
      {
         edit.clear();
         // Keeping the marker stops a later import from restoring legacy rows that were just
         // cleared.
         if (all.containsKey(ROOM_IMPORTED)) edit.putString(ROOM_IMPORTED, "1");
      }
      else if (value == null)
      {
         edit.remove(key);
      }
      else
      {
         edit.putString(key, value);
      }

      // On failure the prior state is rewritten before throwing. For a single key, a null previous
      // value removes the key under SharedPreferences rules. Observers are notified only after a
      // successful commit.
      if (!edit.commit())
      {
         edit = preferences.edit();
         if (all != null)
         {
            for (Map.Entry<String,Object> entry : all.entrySet())
            {
               edit.putString(entry.getKey(), (String)entry.getValue());
            }
         }
         else
         {
            edit.putString(key, previous);
         }

         edit.commit();
         throw new IOException("Could not save local favorites");
      }

      publish(scope);
   }

   private static synchronized void importRoomOnce(Scope scope) throws Exception
   {
      // Runs only after enableRoomImport and for a positive account id.
      if (!importRoom || scope.account <= 0L) return;
      SharedPreferences binding = scope.context.getSharedPreferences(MIGRATION_PREFS, Context.MODE_PRIVATE);
      String namespace = binding.getString(MIGRATION_NAMESPACE, null);
      // The first scope to import claims the migration by storing its file name, and scopes with
      // any other name skip it from then on.
      if (namespace == null)
      {
         if (!binding.edit().putString(MIGRATION_NAMESPACE, scope.name).commit())
         {
            binding.edit().remove(MIGRATION_NAMESPACE).commit();
            throw new IOException("Could not bind the legacy favorites migration");
         }
      }
      else if (!namespace.equals(scope.name))
      {
         return;
      }

      SharedPreferences preferences = scope.preferences();
      if (preferences.contains(ROOM_IMPORTED)) return;

      Class<?> repositoryClass = type("com.cv.media.profile.data.ProfileRepository");
      Object repository = repositoryClass.getMethod("getInstance").invoke(null);
      Field field = repositoryClass.getDeclaredField("mFavoriteDao");
      field.setAccessible(true);
      // The repository's private DAO field is read directly and asked for up to Integer.MAX_VALUE
      // rows of the subaccount.
      List<?> rows = (List<?>)type("com.cv.media.core.dao.access.FavoriteDao")
         .getMethod("getFavorites", long.class, int.class)
         .invoke(field.get(repository), scope.subaccount, Integer.MAX_VALUE);

      SharedPreferences.Editor edit = preferences.edit();
      List<String> imported = new ArrayList<>();
      for (Object row : rows)
      {
         long account = ((Number)get(row, "getAccountId")).longValue();
         long subaccount = ((Number)get(row, "getSubAccountId")).longValue();
         // The account is checked again because rows are fetched by subaccount only.
         if (account != scope.account || subaccount != scope.subaccount) continue;

         long meta = ((Number)get(row, "getMetaId")).longValue();
         String key = key(meta);
         // Entries already saved locally win over legacy rows.
         if (preferences.contains(key)) continue;

         edit.putString(key, encodeAlbum(row, meta, ((Number)get(row, "getAddTime")).longValue()));
         imported.add(key);
      }

      // The rows and the marker commit together. On failure the marker and every imported key are
      // removed, so a later call retries the whole import.
      if (!edit.putString(ROOM_IMPORTED, "1").commit())
      {
         edit = preferences.edit().remove(ROOM_IMPORTED);
         for (String key : imported) edit.remove(key);
         edit.commit();
         throw new IOException("Could not import local favorites");
      }
      publish(scope);
   }

   private static String encodeAlbum(Object row, long meta, long added) throws Exception
   {
      JSONObject object = new JSONObject();
      object.put("id", meta);
      object.put("title", get(row, "getTitle"));
      object.put("poster", get(row, "getPoster"));
      object.put("backdrop", get(row, "getBackdrop"));
      object.put("linked", get(row, "getLinked"));
      object.put("type", get(row, "getVideoType"));
      double rating = ((Number)get(row, "getRating")).doubleValue();
      // org.json rejects NaN and infinite doubles, so these are stored as 0.
      object.put("rating", Double.isNaN(rating) || Double.isInfinite(rating) ? 0d : rating);
      object.put("added", added);
      return object.toString();
   }

   /**
    * postValue allows calls from background threads. Preferences are read only when at least one
    * live data is cached.
    */
   private static void publish(Scope scope)
   {
      Object rows = observer(ROWS, scope);
      Object count = observer(COUNTS, scope);
      if (rows == null && count == null) return;

      List<JSONObject> entries = entries(scope);
      try
      {
         if (rows != null) set(rows, "postValue", Object.class, toAlbums(scope, entries));
         if (count != null) set(count, "postValue", Object.class, entries.size());
      }
      catch (ReflectiveOperationException exception)
      {
         throw new IllegalStateException("Cannot publish local favorites", exception);
      }
   }

   private static synchronized boolean contains(Scope scope, long meta)
   {
      return scope.preferences().contains(key(meta));
   }

   private static synchronized List<JSONObject> entries(Scope scope)
   {
      List<JSONObject> rows = new ArrayList<>();
      for (Map.Entry<String,?> entry : scope.preferences().getAll().entrySet())
      {
         // Keys without the "item:" prefix, such as the import marker, are skipped, as are values
         // that are not strings or not valid JSON.
         if (!entry.getKey().startsWith("item:") || !(entry.getValue() instanceof String)) continue;

         try
         {
            rows.add(new JSONObject((String)entry.getValue()));
         }
         catch (JSONException ignored)
         {
         }
      }

      // Newest first, ties broken by descending id
      Collections.sort(rows, (a, b) ->
      {
         int result = Long.compare(b.optLong("added"), a.optLong("added"));
         return result != 0 ? result : Long.compare(b.optLong("id"), a.optLong("id"));
      });

      return rows;
   }

   /**
    * Missing JSON fields fall back to null strings, 0 for numbers and a 0 rating. Account ids come
    * from the scope, not from the stored JSON.
    */
   private static List<Object> toAlbums(Scope scope, List<JSONObject> rows) throws ReflectiveOperationException
   {
      List<Object> albums = new ArrayList<>(rows.size());
      for (JSONObject source : rows)
      {
         Object row = type(ALBUM_CLASS).getConstructor().newInstance();
         set(row, "setMetaId", long.class, source.optLong("id"));
         set(row, "setTitle", String.class, source.optString("title", null));
         set(row, "setPoster", String.class, source.optString("poster", null));
         set(row, "setBackdrop", String.class, source.optString("backdrop", null));
         set(row, "setLinked", int.class, source.optInt("linked"));
         set(row, "setVideoType", String.class, source.optString("type", null));
         set(row, "setRating", double.class, source.optDouble("rating", 0d));
         set(row, "setAddTime", long.class, source.optLong("added"));
         set(row, "setAccountId", long.class, scope.account);
         set(row, "setSubAccountId", long.class, scope.subaccount);
         albums.add(row);
      }
      return albums;
   }

   private static synchronized Object status(String type) throws ReflectiveOperationException
   {
      // The class name is appended to RESPONSE_PACKAGE and built with (0, 0, "").
      Object response = type(RESPONSE_PACKAGE + type).getConstructor(int.class, int.class, String.class)
         .newInstance(0, 0, "");
      // Registering the response lets isLocalResponse recognise it later.
      LOCAL_RESPONSES.add(response);
      return response;
   }

   /**
    * Builds Observable.just(scope).map(mapper), so the import and the operation run only when
    * subscribed, on the subscriber's thread. The proxy answers hashCode and equals by identity and
    * any other call, such as toString, with a fixed label.
    */
   private static Object observable(Operation operation)
   {
      Scope scope = scope();
      if (scope == null) return null;
      try
      {
         Class<?> rxClass = type(RX);
         Class<?> mapperClass = type("io.reactivex.functions.Function");
         Object mapper = Proxy.newProxyInstance(mapperClass.getClassLoader(), new Class<?>[] { mapperClass },
            (proxy, method, args) ->
            {
               if ("apply".equals(method.getName()))
               {
                  Scope current = (Scope)args[0];
                  importRoomOnce(current);
                  return operation.run(current);
               }
               if ("hashCode".equals(method.getName())) return System.identityHashCode(proxy);
               if ("equals".equals(method.getName())) return proxy == args[0];
               return "LocalFavorites mapper";
            });
         Object source = rxClass.getMethod("just", Object.class).invoke(null, scope);
         return rxClass.getMethod("map", mapperClass).invoke(source, mapper);
      }
      catch (ReflectiveOperationException exception)
      {
         throw new IllegalStateException("Cannot construct favorite observable", exception);
      }
   }

   /**
    * The scope requires a non-blank Remote host and user, a current profile, and a LocalPlayback
    * context and namespace. Any reflective or runtime failure yields null, which leaves every
    * feature inactive.
    */
   private static Scope scope()
   {
      try
      {
         Class<?> remote = type("com.cv.media.remote.Remote");
         if (blank((String)remote.getMethod("host").invoke(null))) return null;

         Field userField = remote.getDeclaredField("user");
         userField.setAccessible(true);
         if (blank((String)userField.get(null))) return null;

         Class<?> profilesClass = type("com.cv.media.core.profile.ProfileSession");
         Object profiles = profilesClass.getMethod("getInstance").invoke(null);
         Field activeField = profilesClass.getDeclaredField("currentProfile");
         activeField.setAccessible(true);
         if (activeField.get(profiles) == null) return null;

         Context context = LocalPlayback.context();
         String namespace = LocalPlayback.namespace();
         if (context == null || blank(namespace)) return null;

         long account = ((Number)get(profiles, "getAccountId")).longValue();
         long subaccount = ((Number)get(profiles, "getSubAccountId")).longValue();
         // Newlines keep distinct values apart before hashing. Without them, "a", 12, 3 and "a1",
         // 2, 3 would both join to "a123".
         String name = "local_favorites_" + hash(namespace + "\n" + account + "\n" + subaccount);
         return new Scope(context, name, account, subaccount);
      }
      catch (ReflectiveOperationException | RuntimeException exception)
      {
         return null;
      }
   }

   private static boolean blank(String value)
   {
      return value == null || value.trim().isEmpty();
   }

   /**
    * Returns lowercase hex, two digits per byte, so a SHA-256 digest gives 64 characters. For
    * example, byte 0xAB becomes "ab".
    */
   private static String hash(String value)
   {
      try
      {
         byte[] bytes = MessageDigest.getInstance("SHA-256").digest(value.getBytes(StandardCharsets.UTF_8));
         StringBuilder builder = new StringBuilder(bytes.length * 2);
         for (byte current : bytes)
         {
            // The byte is sign-extended when shifted, and masking with 0x0F keeps only the high
            // nibble.
            builder.append(Character.forDigit((current >>> 4) & 0x0F, 16));
            builder.append(Character.forDigit(current & 0x0F, 16));
         }
         return builder.toString();
      }
      catch (NoSuchAlgorithmException exception)
      {
         throw new IllegalStateException(exception);
      }
   }

   private static String key(long meta)
   {
      return "item:" + meta;
   }

   private static Class<?> type(String name) throws ClassNotFoundException
   {
      // The class is initialised and loaded through this class's loader.
      return Class.forName(name, true, LocalFavorites.class.getClassLoader());
   }

   /**
    * Only public no-argument methods, including inherited ones, can be found this way.
    */
   private static Object get(Object target, String method) throws ReflectiveOperationException
   {
      return target.getClass().getMethod(method).invoke(target);
   }

   private static void set(Object target, String method, Class<?> type, Object value) throws ReflectiveOperationException
   {
      // The parameter class must match the declared type exactly, so a primitive and its wrapper
      // are not interchangeable.
      target.getClass().getMethod(method, type).invoke(target, value);
   }
}

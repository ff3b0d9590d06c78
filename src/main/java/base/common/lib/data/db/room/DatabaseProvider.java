package base.common.lib.data.db.room;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.cv.media.lib.common_utils.provider.AppContext;

import java.util.HashMap;
import java.util.Map;

/** One open Room database per database class, in the app's database folder under the class's simple name. */
public final class DatabaseProvider {
    private static final DatabaseProvider INSTANCE = new DatabaseProvider();
    private final Map<Class<?>, RoomDatabase> databases = new HashMap<>();

    public static DatabaseProvider getInstance() {
        return INSTANCE;
    }

    @SuppressWarnings("unchecked")
    public synchronized <T extends RoomDatabase> T getDatabase(Class<T> type) {
        RoomDatabase db = databases.get(type);
        if (db == null) {
            // Callers query on their own threads, the main thread included.
            db = Room.databaseBuilder(AppContext.getContext(), type, type.getSimpleName() + ".db")
                    .allowMainThreadQueries().build();
            databases.put(type, db);
        }
        return (T) db;
    }
}

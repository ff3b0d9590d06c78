/*
 * Immutable holder of one person's details, filled only through its constructor.
 */
package media.core.lib.app.data.model;

import com.cv.media.c.server.model.Award;

import java.util.Set;

/** A person's card: name, photo, what they are known for, birth, biography and awards. */
public class PersonItem {
    public final long id;
    public final String name;
    public final String photo;
    public final String department;
    public final String birthday;
    public final String placeOfBirth;
    public final String biography;
    /**
     * The constructor keeps the caller's set itself, so the field is final but the set's contents
     * change if the caller changes that set.
     */
    public final Set<Award> awards;

    /**
     * No argument is checked, so any of the reference fields may be null; id is stored as given.
     */
    public PersonItem(long id, String name, String photo, String department, String birthday, String placeOfBirth,
                      String biography, Set<Award> awards) {
        this.id = id;
        this.name = name;
        this.photo = photo;
        this.department = department;
        this.birthday = birthday;
        this.placeOfBirth = placeOfBirth;
        this.biography = biography;
        this.awards = awards;
    }
}

package acc.db.arbdatabase;

/** AppDatabase under the name other versions of the screens use; every static member is reached through it. */
public class ArbDatabase extends AppDatabase {
}

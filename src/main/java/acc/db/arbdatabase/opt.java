package acc.db.arbdatabase;

/** AppOptions under the short name one screen uses; every option is reached through it. */
public class opt extends AppOptions {
}

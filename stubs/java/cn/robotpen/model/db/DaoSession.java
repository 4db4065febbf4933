package cn.robotpen.model.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/** Stand-in for the pen vendor's SDK: a session on the note database. */
public class DaoSession {
    private final SQLiteDatabase db;

    DaoSession(SQLiteDatabase db) {
        this.db = db;
    }

    /** Records a note and how many blocks (pages) it has. */
    public void saveNote(String noteKey, String title, long userId, int blocks) {
        ContentValues values = new ContentValues();
        values.put("NOTE_KEY", noteKey);
        values.put("TITLE", title);
        values.put("USER_ID", userId);
        values.put("BLOCKS", blocks);
        db.insertWithOnConflict("NOTE", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The number of blocks recorded for a note, 0 for none. */
    public int getBlocks(String noteKey) {
        try (Cursor cursor = db.rawQuery("SELECT BLOCKS FROM NOTE WHERE NOTE_KEY = ?", new String[]{noteKey})) {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }
}

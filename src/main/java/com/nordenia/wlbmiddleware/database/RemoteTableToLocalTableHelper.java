/*
 * Streams a JSON response into local SQLite tables, then records each table's highest rec value in
 * t_sys_config. Each public entry posts its work to a Handler. On that pass, innerLoad walks the
 * top-level object, matches each key against tags and uses the same index in tables to pick the
 * target table. processData then inserts each object of a "List" array as one row. The load and
 * the rec update each run in their own transaction with synchronous writes off, and the rec update
 * runs only after the load returns. The callback receives the summed List_Count values; a parse or
 * IO failure is printed and the callback is not called.
 */
package com.nordenia.wlbmiddleware.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 远程表到本地表的助手类
 */
public class RemoteTableToLocalTableHelper {
    public static void loadFromStreamAsync(
            final InputStream in, final SQLiteDatabase database,
            final String tag, final String table, final OnLoadOver loaded) {
        // new Handler() binds to the Looper of the calling thread, so the work runs later on that
        // same thread rather than on a background thread.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    List<String> tags = new ArrayList<String>();
                    tags.add(tag);
                    List<String> tables = new ArrayList<String>();
                    tables.add(table);
                    // The single tag and table are wrapped as one-element lists so that the index
                    // pairing shared with innerLoad and updateMessageMaxrec applies unchanged.
                    int listcount = innerLoad(new JsonFactory().createParser(new InputStreamReader(in, "UTF-8")), database, tags, tables);
                    updateMessageMaxrec(database, tags, tables);

                    if (loaded != null) {
                        loaded.onLoaded(listcount);
                    }
                } catch (JsonParseException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void loadFromStreamAsync(
            final InputStream in, final SQLiteDatabase database,
            final List<String> tags, final List<String> tables, final OnLoadOver loaded) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    // tags and tables are paired by index in both steps, so the two lists must
                    // have the same length and order.
                    int listcount = innerLoad(new JsonFactory().createParser(new InputStreamReader(in, "UTF-8")), database, tags, tables);
                    updateMessageMaxrec(database, tags, tables);

                    if (loaded != null) {
                        loaded.onLoaded(listcount);
                    }
                } catch (JsonParseException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Expects {"<tag>": {"List_Count": n, "List": [ {...}, ... ]}, ...}, with List_Count as the
     * first field and List as the second. Keys not found in tags, and tag values that are not
     * objects, are skipped whole. Returns 0 without touching the database when the stream does not
     * start with an object.
     */
    private static int innerLoad(JsonParser jp, SQLiteDatabase database, List<String> tags, List<String> tables) throws JsonParseException, IOException {
        JsonToken token = null;
        int listcount = 0;
        token = jp.nextToken();

        if (token != JsonToken.START_OBJECT)
            return 0;

        // If an exception escapes before setTransactionSuccessful, endTransaction rolls back every
        // row inserted from this stream. The finally block restores synchronous=NORMAL on both
        // paths.
        database.execSQL("PRAGMA synchronous=OFF");
        database.beginTransaction();
        try {
            token = jp.nextToken();

            while (jp.getCurrentToken() != JsonToken.END_OBJECT) {
                String currentname = jp.getCurrentName();
                int tagindex = tags.indexOf(currentname);
                if (tagindex >= 0) {
                    token = jp.nextToken();
                    if (token == JsonToken.START_OBJECT) {
                        token = jp.nextToken();
                        if (jp.getCurrentName().equals("List_Count")) {
                            token = jp.nextToken();
                            // Counts add up across tags: two matched tags with List_Count 3 and 5
                            // return 8.
                            listcount += jp.getIntValue();
                        }
                        token = jp.nextToken();
                        if (jp.getCurrentName().equals("List")) {
                            token = jp.nextToken();
                            if (token == JsonToken.START_ARRAY) {
                                processData(jp, tables.get(tagindex), database);
                            }
                        }
                        // processData leaves the parser on END_ARRAY; this step moves onto the tag
                        // object's END_OBJECT so that the step at the loop end lands on the next
                        // top-level key.
                        jp.nextToken();
                    } else {
                        jp.skipChildren();
                    }
                } else {
                    jp.skipChildren();
                }

                token = jp.nextToken();
            }

            database.setTransactionSuccessful();
            return listcount;
        } finally {
            database.endTransaction();
            database.execSQL("PRAGMA synchronous=NORMAL");
        }
    }

    /**
     * Entered with the parser on START_ARRAY and returns with it on END_ARRAY. Each element object
     * becomes one inserted row, with numeric values stored as doubles and other scalars stored as
     * their text. Elements that are not objects are skipped.
     */
    private static void processData(JsonParser jp, String table, SQLiteDatabase database) throws JsonParseException, JsonProcessingException, IOException {
        JsonToken token = null;
        ContentValues values = new ContentValues();
        token = jp.nextToken();
        while (jp.getCurrentToken() != JsonToken.END_ARRAY) {
            while (jp.getCurrentToken() == JsonToken.START_OBJECT) {
                // The same ContentValues is reused, so clearing it keeps columns from the previous
                // row out of this one.
                values.clear();

                while (jp.nextToken() != JsonToken.END_OBJECT) {
                    String name = jp.getCurrentName();
                    token = jp.nextToken();
                    if (token.isNumeric()) {
                        values.put(name, jp.getDoubleValue());
                    } else {
                        values.put(name, jp.getText());
                    }
                }

                // The row id returned by insert is not checked, so a row that fails to insert (-1)
                // does not stop the loop.
                database.insert(table, null, values);
                token = jp.nextToken();
            }
            if (jp.getCurrentToken() != JsonToken.END_ARRAY) {
                jp.skipChildren();
                jp.nextToken();
            }
        }
    }

    /**
     * For each table, compares max(rec) in that table with the stored "<tag>maxrec" value and
     * writes the table's value only when it is higher. For example, a table max of 120 against a
     * stored 100 stores 120, while a stored 130 is left unchanged. Only an existing config row is
     * updated; if none matches, nothing is written.
     */
    private static void updateMessageMaxrec(SQLiteDatabase database, List<String> tags, List<String> tables) {
        database.execSQL("PRAGMA synchronous=OFF");
        database.beginTransaction();
        try {
            for (int i = 0; i < tables.size(); i++) {
                String table = tables.get(i);
                int dbmaxrec = 0;
                int localmaxrec = 0;
                // The table name is formatted straight into the SQL, so it must be a plain
                // identifier. An empty table yields a NULL max, which is read as 0 and so is
                // skipped below.
                Cursor c = database.rawQuery(String.format("select max(rec) from %s", table), null);
                if (c.moveToFirst()) {
                    dbmaxrec = c.getInt(0);
                }
                c.close();
                c = database.rawQuery("select value from t_sys_config where name=?", new String[]{tags.get(i) + "maxrec"});
                if (c.moveToFirst()) {
                    localmaxrec = c.getInt(0);
                }
                c.close();
                // skip any table that has no newer records
                if (dbmaxrec == 0 || localmaxrec >= dbmaxrec) {
                    continue;
                }
                ContentValues cv = new ContentValues();
                cv.put("value", dbmaxrec);
                database.update("t_sys_config", cv, "name=?", new String[]{tags.get(i) + "maxrec"});
            }

            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            database.execSQL("PRAGMA synchronous=NORMAL");
        }
    }

    /**
     * Receives the sum of the List_Count values from every matched tag.
     */
    public interface OnLoadOver {
        public void onLoaded(int listcount);
    }
}

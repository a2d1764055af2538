/*
 * Keeps the app's local SQLite store, CDN.db, for downloads, playback records, playlists and
 * projects, watermark settings, bookmarks, per-file playing times and the MEGALMS tracking rows,
 * with one method per query or statement. Most methods first check the shared db handle and, if it
 * has been closed, call reopenDatabase, which fetches a writable handle and reruns onCreate so
 * every table exists before use. Reads go through rawQuery and are flattened by toMapList into
 * lists of column-name maps with string values, or by toLongMapList into long values. Writes use
 * execSQL or the helper's update, insert and delete. A few text columns pass through escapeQuotes
 * on write so that unescapeQuotes in toMapList can restore them on read.
 */
package kr.co.soldera.soldera.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import app.player.DownloadEntry;
import kr.co.soldera.soldera.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * All methods share the single handle in db; onCreate and onUpgrade also assign it, because the
 * helper calls them with its own handle while the database is being opened.
 */
public class ContentDb extends SQLiteOpenHelper {

	/**
	 * One row per download under an autoincrement _id, looked up by filepath or by cId plus
	 * customerId. modified and totalSize are nullable: insertDownload leaves them unset, and
	 * updateModified and updateTotalSize fill them later.
	 */
	private final String createDownloadSql =
		"CREATE TABLE IF NOT EXISTS DOWNLOAD (" +
			"_id integer primary key autoincrement, " +
			"cId text not null, " +
			"userId text not null, " +
			"customerId text not null," +
			"downloadListUrl text not null, " +
			"contentPath text not null, " +
			"downloadContext text not null, " +
			"modified text, " +
			"filepath text not null, " +
			"RESOLUTION integer default 1," +
			"OVERWRITE integer default 0, " +
			"UPDATERIGHT integer default 0, " +
			"PLAYTIME integer default 0," +
			"totalSize text" +
		"); ";

	/**
	 * Named groups ordered by position; PLAYLIST rows refer to a project through their projectid
	 * value.
	 */
	private final String createProjectSql =
		"CREATE TABLE IF NOT EXISTS PROJECT(" +
			"_id integer primary key autoincrement," +
			"projectname text not null, " +
			"position integer" +
		" );";

	/**
	 * Rows come only from insertPlaylistItem, whose column mapping decides what each column holds.
	 */
	private final String createPlaylistSql =
		"CREATE TABLE IF NOT EXISTS PLAYLIST(" +
			"_id integer primary key autoincrement," +
			"customerid text not null, " +
			"cid text not null, " +
			"pathname text not null, " +
			"content text not null, " +
			"filePath text not null, " +
			"customer text not null, " +
			"userid text not null, " +
			"position integer, " +
			"projectid integer" +
		" );";

	/**
	 * Updates and deletes match on customerid and cid, so every row sharing that pair changes
	 * together. rt and cl default to '', which lets insertPlay leave cl out.
	 */
	private final String createPlaySql =
        "CREATE TABLE IF NOT EXISTS PLAY (" +
            "_id integer primary key autoincrement, " +
            "userid text not null, " +
            "cid text not null, " +
            "tm text not null, " +
			"pos integer not null, " +
            "ts integer not null, " +
			"customerid text not null," +
            "rt text default '',"+
			"cl text default ''"+//마지막 플레이위치
        ");";

    /**
     * Watermark settings per customerid; isText holds the digit that insertMark chooses.
     */
    private final String createMarkSql =
		"CREATE TABLE IF NOT EXISTS MARK (" +
			"customerid text not null, " +
			"wmText text, " +
			"wmColor text, " +
			"wmSize integer, " +
			"shadeColor text, " +
			"wmImage text, " +
			"wmPadding text, " +
			"wmPos integer, " +
			"isText integer not null" +
		")";

    /**
     * No key, so the same filepath and position can be stored twice, and deleteBookmark then
     * removes every copy.
     */
    private final String createBookmarkSql = "CREATE TABLE IF NOT EXISTS BOOKMARK (filepath text not null, position integer not null)";

	/**
	 * cid is the primary key, so there is at most one row per cid whatever its customerid;
	 * upsertMegalms checks for that row before inserting. The column order after customerid
	 * matches the order of the pieces it parses.
	 */
	private final String createMegalmsSql = "CREATE TABLE IF NOT EXISTS MEGALMS (" +
			"userid text not null, " +
			"cid text primary key not null, " +
			"customerid text not null,"+

			"tm text not null, " +
			"pt integer not null, " +
			"et integer not null," +

			"b1 text not null, " +
			"b2 integer not null, " +
			"b3 integer not null," +

			"b4 text not null, " +
			"b5 integer not null, " +
			"b6 integer not null," +

			"b7 text not null, " +
			"b8 integer not null, " +
			"b9 integer not null," +

			"b10 text not null," +

			"t1 text not null, " +
			"t2 integer not null, " +
			"t3 integer not null," +

			"t4 text not null, " +
			"t5 integer not null, " +
			"t6 integer not null," +

			"t7 text not null, " +
			"t8 integer not null, " +
			"t9 integer not null," +

			"t10 text not null," +

			"st1 text not null, " +
			"st2 integer not null, " +
			"st3 integer not null," +

			"st4 text not null, " +
			"st5 integer not null, " +
			"st6 integer not null," +

			"st7 integer not null, " +
			"st8 integer not null" +

    ");";

	/**
	 * Many rows per cid and customerid, each a StartTime and EndTime pair that findPlayingBlocks
	 * reads back as longs.
	 */
	private final String createPlayingBlockSql = "CREATE TABLE IF NOT EXISTS MEGALMS_PlAYING_BLOCK (" +
			"_id integer primary key autoincrement," +
			"cid text not null, " +
			"customerid text not null," +
			"StartTime integer not null, " +
			"EndTime integer not null" +
		");";

	/**
	 * Speed and time pairs per cid and customerid, created alongside the other tables in onCreate.
	 */
	private final String createSpeedBlockSql = "CREATE TABLE IF NOT EXISTS MEGALMS_SPEED_BLOCK (" +
			"_id integer primary key autoincrement," +
			"cid text not null, " +
			"customerid text not null," +
			"speed integer not null, " +
			"time integer not null" +
			");";


	/**
	 * filePath is the primary key, so each path has one playing time; updatePlayingTime relies on
	 * this when it updates first and inserts only if no row changed.
	 */
	private final String createContentSql = "CREATE TABLE IF NOT EXISTS CONTENT (" +
			"filePath text primary key not null, " +
			"playingtime integer default 0, " +
			"content text" +
		");";

	/**
	 * Run on every onCreate. When DOWNLOAD already has the column, SQLite rejects the duplicate
	 * and onCreate swallows that error, so these only take effect on a table that lacks the
	 * column.
	 */
	private final String alterAddResolutionSql = "ALTER TABLE DOWNLOAD ADD RESOLUTION integer default 1;";
	private final String alterAddOverwriteSql = "ALTER TABLE DOWNLOAD ADD OVERWRITE integer default 0;";
	private final String alterAddUpdateRightSql = "ALTER TABLE DOWNLOAD ADD UPDATERIGHT integer default 0;";
	private final String alterAddPlayTimeSql = "ALTER TABLE DOWNLOAD ADD PLAYTIME integer default 0;";

	/**
	 * st strings per customerid and cid; insertSeekLms appends rows, and updateSeekLms also
	 * matches userid.
	 */
	private final String createSeekLmsSql =
        "CREATE TABLE IF NOT EXISTS SEEKLMS (" +
			"_id integer primary key autoincrement, " +
            "userid text not null, " +
            "cid text not null, " +
			"customerid text not null," +
			"st text not null" +
        ");";

	private final String dropDownloadSql = "DROP TABLE IF EXISTS DOWNLOAD";
	private final String dropPlaySql = "DROP TABLE IF EXISTS PLAY";
	private final String dropMarkSql = "DROP TABLE IF EXISTS MARK";
	private final String dropLicenseSql = "DROP TABLE IF EXISTS LICENSE";
	private final String dropBookmarkSql = "DROP TABLE IF EXISTS BOOKMARK";
    private final String dropMegalmsSql = "DROP TABLE IF EXISTS MEGALMS";
	private final String dropPlayingBlockSql = "DROP TABLE IF EXISTS MEGALMS_PlAYING_BLOCK";
	/**
	 * Replaces each single quote in escaped text. replaceAll treats it as a regex, and since it
	 * holds no special characters it matches literally; stored text that already contains this
	 * token comes back with a quote in its place.
	 */
	public final String quoteToken = "<so>";
	/**
	 * Shared handle. It is replaced by reopenDatabase, onCreate and onUpgrade, and checked with
	 * isOpen at the top of most methods.
	 */
	private SQLiteDatabase db;

	public ContentDb(Context context) {
		// Schema version 4 is passed to the helper. Inside getWritableDatabase the helper calls
		// onCreate for a new file and onUpgrade for a file stored with an older version.
		super(context, "CDN.db", null, 4);

		if(null != db && db.isOpen()) {
			db.close();
		}

		// Calling onCreate explicitly after opening applies the CREATE IF NOT EXISTS statements
		// and the ALTERs to an existing file as well; for tables that already exist it changes
		// nothing.
		db = this.getWritableDatabase();
		onCreate(db);
	}

	/**
	 * Returns the cl values for the pair, or null when no row exists, because toMapList maps an
	 * empty cursor to null.
	 */
	public ArrayList<HashMap<String, Object>> findPlayClips(String customerid, String cid) throws Exception {
		if(!db.isOpen()) {
			reopenDatabase();
		}

		// String.valueOf turns a null id into the text "null", so the query then matches only rows
		// stored with that literal text; every bound id in this class follows the same rule.
		String querySql = "SELECT cl FROM PLAY WHERE customerid=? AND cid=?";
		Cursor cursor = db.rawQuery(querySql, new String[]{String.valueOf(customerid), String.valueOf(cid)});
		return toMapList(cursor);
	}

	
	/**
	 * Counts matching rows with getCount instead of SQL COUNT. It closes the cursor itself because
	 * the cursor does not go through toMapList.
	 */
	public int countPlayRecords(String customerid, String cid) throws Exception {
		if(!db.isOpen()) {
			reopenDatabase();
		}

		String querySql = "SELECT _id FROM PLAY WHERE customerid=? AND cid=?";
		Cursor cursor = db.rawQuery(querySql, new String[]{String.valueOf(customerid), String.valueOf(cid)});
		// getCount makes the cursor run the whole query.
		int rowCount = cursor.getCount();
		cursor.close();

		return rowCount;
	}

	/**
	 * Every PLAY row for one customer. pos and ts come back as strings as well, because toMapList
	 * reads each column with getString.
	 */
	public ArrayList<HashMap<String, Object>> findPlayRecordsByCustomer(String customerid) throws Exception {
		if(!db.isOpen()) {
			reopenDatabase();
		}

		String querySql = "SELECT userid, cid, tm, rt, pos, ts,cl, customerid FROM PLAY WHERE customerid=?";
		Cursor cursor = db.rawQuery(querySql, new String[]{String.valueOf(customerid)});

		return toMapList(cursor);
	}

	/**
	 * rt values for the pair, or null when there are none.
	 */
	public ArrayList<HashMap<String, Object>> findPlayRt(String customerid, String cid) throws Exception {
		if(!db.isOpen()) {
			reopenDatabase();
		}

		String querySql = "SELECT rt FROM PLAY WHERE customerid=? AND cid=?";
		Cursor cursor = db.rawQuery(querySql, new String[]{String.valueOf(customerid), String.valueOf(cid)});

		return toMapList(cursor);
	}

    /**
     * tm values for the pair, or null when there are none.
     */
    public ArrayList<HashMap<String, Object>> findPlayTm(String customerid, String cid) throws Exception {
        if(!db.isOpen()) {
            reopenDatabase();
        }

        String querySql = "SELECT tm FROM PLAY WHERE customerid=? AND cid=?";
        Cursor cursor = db.rawQuery(querySql, new String[]{String.valueOf(customerid), String.valueOf(cid)});

        return toMapList(cursor);
    }

    /**
     * SELECT * returns all 34 MEGALMS columns as strings in each map, or null when the customer
     * has no row.
     */
    public ArrayList<HashMap<String, Object>>findMegalmsByCustomer(String customerid){

        if(!db.isOpen()) {
            reopenDatabase();
        }

        String querySql = "SELECT * FROM MEGALMS WHERE customerid=?;";

        Cursor cursor = db.rawQuery(querySql, new String[]{String.valueOf(customerid)});

        return toMapList(cursor);
    }

    /**
     * projectid is matched by concatenating the int, which can carry only digits and a sign. Rows
     * are sorted by content, which holds the file name, unless byPosition asks for the stored
     * position order.
     */
    public ArrayList<HashMap<String, Object>> findPlaylistByProject(int id, boolean byPosition) throws Exception {
		if( !db.isOpen() ) {
			reopenDatabase();
		}

		String orderBy = "ORDER BY content ASC";
		if( byPosition ) {
			orderBy = "ORDER BY position ASC";
		}

		String selectSQL = "SELECT _id, customerid, cid, pathname, content, filePath, customer, userid, position, projectid FROM PLAYLIST WHERE projectid=" + id + " ";
		String querySql = selectSQL + orderBy;
		Cursor cursor = db.rawQuery(querySql, null);
		return toMapList(cursor);
	}

	/**
	 * COUNT(*) always yields exactly one row. Its value is read as a string and parsed, so 3
	 * matching rows give "3" and then 3.
	 */
	public int countPlaylistByProject(int id) throws Exception {
		String selectSQL = "SELECT COUNT(*) AS count FROM PLAYLIST WHERE projectid=" + id + " ";

		Cursor cursor = db.rawQuery(selectSQL, null);
		if( cursor == null ) {
			return 0;
		}

		cursor.moveToFirst();
		String count = cursor.getString(cursor.getColumnIndexOrThrow("count"));
		cursor.close();

		return Integer.parseInt(count);
	}

	/**
	 * Parameters come in the order cid, customerid, but they are bound in the SQL's order,
	 * customerid then cid. Unlike toMapList, the result is an empty list rather than null when
	 * nothing matches.
	 */
	public ArrayList<HashMap<String, Long>> findPlayingBlocks(String cid, String customerid) {
		if(!db.isOpen()) {
			reopenDatabase();
		}

		String querySql = "SELECT StartTime, EndTime FROM MEGALMS_PlAYING_BLOCK WHERE customerid=? AND cid=?";
		Cursor cursor = db.rawQuery(querySql, new String[]{String.valueOf(customerid), String.valueOf(cid)});
		return toLongMapList(cursor);
	}

	/**
	 * Lists projects by position and seeds a default project when the table is empty.
	 */
	public ArrayList<HashMap<String, Object>> findProjects(String defaultName) throws Exception {
		if(!db.isOpen()) {
			reopenDatabase();
		}

		String querySql = "SELECT _id, projectname, position FROM PROJECT ORDER BY position ASC";
		Cursor cursor = db.rawQuery(querySql, null);
        // With an empty table and a non-null defaultName, a project is inserted at position 0 and
        // the query is rerun so the result contains it. With a null defaultName the rerun is still
        // empty and the method returns null.
        if (cursor.getCount() == 0) {
            if (defaultName != null) {
                insertProject(defaultName, 0);
            }
            cursor.close();
            cursor = db.rawQuery(querySql, null);
        }
        return toMapList(cursor);
    }

    /**
     * Logs every SEEKLMS row through dumpTable before looking up the st values for the pair.
     */
    public ArrayList<HashMap<String, Object>> findSeekLms(String cid, String customerid) throws Exception {
        if(!db.isOpen()) {
            reopenDatabase();
        }
	        // Runs before the lookup so the log shows the table as the query sees it.
	        dumpTable("SEEKLMS");
    	String querySql = "SELECT  st FROM SEEKLMS WHERE  customerid=? AND cid=?";
        Cursor cursor = db.rawQuery(querySql, new String[]{String.valueOf(customerid), String.valueOf(cid)});

        return toMapList(cursor);
    }

	/**
	 * Same counting pattern as countPlayRecords, applied to SEEKLMS.
	 */
	public int countSeekLms(String customerid, String cid) throws Exception {
		if(!db.isOpen()) {
			reopenDatabase();
		}

		String querySql = "SELECT _id FROM SEEKLMS WHERE customerid=? AND cid=?";
		Cursor cursor = db.rawQuery(querySql, new String[]{String.valueOf(customerid), String.valueOf(cid)});
		int rowCount = cursor.getCount();
		cursor.close();

		return rowCount;
	}

	/**
	 * Watermark rows for a customer. isText comes back as the string "0" or "1", using
	 * insertMark's encoding, or the method returns null when there are no rows.
	 */
	public ArrayList<HashMap<String, Object>> findMarksByCustomer(String customerid) throws Exception {
		if(!db.isOpen()) {
			reopenDatabase();
		}

		String querySql = "SELECT wmText, wmColor, wmSize, shadeColor, wmImage, wmPadding, wmPos, isText FROM MARK WHERE customerid=?";
		Cursor cursor = db.rawQuery(querySql, new String[]{String.valueOf(customerid)});

		return toMapList(cursor);
	}

	/**
	 * Takes the helper's writable handle and reruns onCreate so any missing table or DOWNLOAD
	 * column is created before the caller's statement.
	 */
	public void reopenDatabase() {
		db = getWritableDatabase();
		onCreate(db);
	}

	/**
	 * Adds one PLAYLIST row built from a download entry at the given position within a project.
	 */
	public void insertPlaylistItem(DownloadEntry item, int position, int projectid) {
		if( !db.isOpen() ) {
			reopenDatabase();
		}

		// A null entry writes nothing; the db check above has already run.
		if( item == null ) {
			return;
		}

		String url = item.getUrl();
		String path = item.getTitle();
		String lastModified = item.getLastModified();
		String mimeType = item.getMimeType();
		String filePath = item.getFilePath();
		String savePath = item.getSavePath();
		String thumbnail = item.getThumbnail();

		// Keeps only the last path segment: "music/set/a.mp3" gives "a.mp3", and because split
		// drops trailing empty strings "a/b/" gives "b". A path without a slash is used whole; a
		// null title throws.
		String[] filenames = path.split("/");
		String filename = filenames[filenames.length-1];

		String insertSQL = "INSERT INTO PLAYLIST (" +
				" customerid, cid, pathname, content, filePath, customer, userid, position, projectid " +
				" ) values ( " +
				"?, ?, ?, ?, ?, ?, ?, ?, ? );";

		// Column mapping: customerid gets the last-modified value, cid the MIME type, pathname the
		// escaped URL, content the escaped file name, filePath the file path, customer the save
		// path and userid the thumbnail. Readers of PLAYLIST have to interpret these columns the
		// same way. A null getter value is stored as the text "null", which satisfies the not-null
		// columns.
		db.execSQL(insertSQL, new Object[]{String.valueOf(lastModified), String.valueOf(mimeType), escapeQuotes(url), escapeQuotes(filename),
				String.valueOf(filePath), String.valueOf(savePath), String.valueOf(thumbnail), position, projectid});
	}

	/**
	 * Stores a project name after trimming it. escapeQuotes turns a null name into "", so the
	 * not-null column is always satisfied.
	 */
	public void insertProject(String projectname, int position) {
		if( !db.isOpen() ) {
			reopenDatabase();
		}

		if( null != projectname )
			projectname = projectname.trim();

		String insertSQL = "INSERT INTO PROJECT ( projectname, position ) values ( ?, ? );";

		db.execSQL(insertSQL, new Object[]{escapeQuotes(projectname), position});
	}

	/**
	 * Blanks modified and totalSize with '' rather than NULL; a reader sees "" in both cases,
	 * because unescapeQuotes maps null to "".
	 */
	public void resetDownloadStatus(String filepath) throws Exception {
		if( !db.isOpen() ) {
			reopenDatabase();
		}

		String updateSQL = "UPDATE DOWNLOAD SET modified='', totalSize='' WHERE filepath=?";

		db.execSQL(updateSQL, new Object[]{String.valueOf(filepath)});
	}

    /**
     * Upsert on CONTENT: update the row for the path, and insert it only when update reports 0
     * changed rows. The primary key on filePath keeps one row per path, and errors are printed
     * instead of thrown.
     */
    public void updatePlayingTime(String filepath, long playingTime) {
        if(!db.isOpen()) {
            reopenDatabase();
        }

        try {
            ContentValues newValues = new ContentValues();
            newValues.put("playingtime", playingTime);
            if (db.update("CONTENT", newValues, "filePath=?", new String[]{String.valueOf(filepath)}) == 0) {
                // The filePath column is added only for the insert, because the update already
                // matched on it.
                newValues.put("filePath", filepath);
                db.insert("CONTENT", null, newValues);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * Starts a PLAY record for the pair. cl is left at its '' default, and the int rt is bound to
	 * a text column, where SQLite's affinity stores it as text.
	 */
	public void insertPlay(String customerid, String userid, String cid, int tm, int rt, int pos, String ts) throws Exception {
		if( !db.isOpen() ) {
			reopenDatabase();
		}

		String insertSQL = "INSERT INTO PLAY ( " +
                "customerid, " +
                "userid, " +
                "cid, " +
                "tm, " +
				"rt," +
                "pos, " +
                "ts" +
				" ) values ( " +
                "?, " +
                "?, " +
                "?, " +
                "?, " +
				"?, " +
				"?," +
                "?" +
		");";

		db.execSQL(insertSQL, new Object[]{String.valueOf(customerid), String.valueOf(userid), String.valueOf(cid), tm, rt, pos, String.valueOf(ts)});
	}


	/**
	 * Stores the position as decimal text in cl, so 15000 becomes "15000"; every row for the pair
	 * is updated.
	 */
	public void updatePlayClip(long position, String customerid, String cid) throws Exception {
		if ( !db.isOpen() ) {
			reopenDatabase();
		}

		String updateSQL = "UPDATE PLAY SET cl=? WHERE customerid=? AND cid=?;";

		db.execSQL(updateSQL, new Object[]{""+position, String.valueOf(customerid), String.valueOf(cid)});
	}

	/**
	 * Writes rt as decimal text for every PLAY row of the pair.
	 */
	public void updatePlayRt(long rt, String customerid, String cid) throws Exception {
		if ( !db.isOpen() ) {
			reopenDatabase();
		}

		String updateSQL = "UPDATE PLAY SET rt=? WHERE customerid=? AND cid=?;";

		db.execSQL(updateSQL, new Object[]{""+rt, String.valueOf(customerid), String.valueOf(cid)});
	}

	/**
	 * Writes tm as decimal text for every PLAY row of the pair.
	 */
	public void updatePlayTm(long tm, String customerid, String cid) throws Exception {
		if ( !db.isOpen() ) {
			reopenDatabase();
		}

		String updateSQL = "UPDATE PLAY SET tm=? WHERE customerid=? AND cid=?;";

		db.execSQL(updateSQL, new Object[]{""+tm, String.valueOf(customerid), String.valueOf(cid)});
	}

	/**
	 * Writes the ts text for every PLAY row of the pair.
	 */
	public void updatePlayTs(String ts, String customerid, String cid) throws Exception {
		if ( !db.isOpen() ) {
			reopenDatabase();
		}

		String updateSQL = "UPDATE PLAY SET ts=? WHERE customerid=? AND cid=?;";

		db.execSQL(updateSQL, new Object[]{String.valueOf(ts), String.valueOf(customerid), String.valueOf(cid)});
	}


    /**
     * Writes pos as an integer for every PLAY row of the pair.
     */
    public void updatePlayPosition(int position, String customerid, String cid) throws Exception {
        if ( !db.isOpen() ) {
            reopenDatabase();
        }

        String updateSQL = "UPDATE PLAY SET pos=? WHERE customerid=? AND cid=?;";

        db.execSQL(updateSQL, new Object[]{position, String.valueOf(customerid), String.valueOf(cid)});
    }


    /**
     * Parses an '&'-separated string of 31 prefixed integers and inserts or updates the MEGALMS
     * row for cid. Any failure is printed and swallowed, so callers cannot tell whether a write
     * happened.
     */
    public void upsertMegalms(String userid, String cid,String customerid, String sms) {
        if(!db.isOpen()) {
            reopenDatabase();
        }

        try {
            // Drops the first character. An empty string throws here, and so does a null one; the
            // catch below handles both.
            sms = sms.substring(1);
            String [] columns = sms.split("&");
            // Needs more than 10 pieces, but indices 0 to 30 are read. With 11 to 30 pieces the
            // first missing index throws before execSQL, so nothing is written; pieces after index
            // 30 are ignored.
            if(columns.length > 10) {
                // The existence check keys on cid alone, the table's primary key, which keeps the
                // insert from clashing with a stored row.
                String querySql = "SELECT * FROM MEGALMS WHERE cid=?;";

                boolean hasRecord = false;
                Cursor cursor = db.rawQuery(querySql, new String[]{String.valueOf(cid)});
                if (cursor != null) {
                    // An empty result means insert, and any row means update.
                    hasRecord = (cursor.getCount() == 0 ? false : true);
                    cursor.close();
                    if (!hasRecord) {

                        String firstSql = "INSERT INTO MEGALMS ( " +
                                "userid, " +
                                "cid, " +
                                "customerid, " +
                                "tm, " +
                                "pt, " +
                                "et," +
                                "b1," +
                                "b2," +
                                "b3," +

                                "b4," +
                                "b5," +
                                "b6," +

                                "b7," +
                                "b8," +
                                "b9," +

                                "b10," +

                                "t1," +
                                "t2," +
                                "t3," +


                                "t4," +
                                "t5," +
                                "t6," +

                                "t7," +
                                "t8," +
                                "t9," +

                                "t10," +
                                "st1," +
                                "st2," +


                                "st3," +
                                "st4," +
                                "st5," +

                                "st6," +
                                "st7," +
                                "st8" +
							") values ( " +
                                "?, " +
                                "?, " +
                                "?," +
                                "?, " +
                                "?, " +
                                "?," +
								"?, " +
								"?, " +
								"?," +

                                "?, " +
                                "?, " +
                                "?," +
								"?, " +
								"?, " +
								"?," +

                                "?," +
                                "?, " +
                                "?, " +
                                "?," +
								"?, " +
								"?, " +
								"?," +

                                "?, " +
                                "?, " +
                                "?," +
								"?," +
                                "?, " +
                                "?, " +
                                "?," +

                                "?, " +
                                "?, " +
                                "?," +
								"?, " +
								"?);";

                        // Binds the three ids and then 31 ints in column order. Each piece loses a
                        // fixed prefix of 3 characters, or 4 for the pieces bound to b10, t10 and
                        // st1 to st8, whose column names are one character longer. For example a
                        // piece "tm=120" yields 120, and a non-numeric remainder throws
                        // NumberFormatException.
                        Object[] bindArgs = new Object[]{String.valueOf(userid), String.valueOf(cid), String.valueOf(customerid),Integer.parseInt(columns[0].substring(3)), Integer.parseInt(columns[1].substring(3)), Integer.parseInt(columns[2].substring(3)),
                                Integer.parseInt(columns[3].substring(3)),Integer.parseInt(columns[4].substring(3)),Integer.parseInt(columns[5].substring(3)),
                                Integer.parseInt(columns[6].substring(3)),Integer.parseInt(columns[7].substring(3)),Integer.parseInt(columns[8].substring(3)),
                                Integer.parseInt(columns[9].substring(3)),Integer.parseInt(columns[10].substring(3)),Integer.parseInt(columns[11].substring(3)),
                                Integer.parseInt(columns[12].substring(4)),Integer.parseInt(columns[13].substring(3)),Integer.parseInt(columns[14].substring(3)),
                                Integer.parseInt(columns[15].substring(3)),Integer.parseInt(columns[16].substring(3)),Integer.parseInt(columns[17].substring(3)),
                                Integer.parseInt(columns[18].substring(3)),Integer.parseInt(columns[19].substring(3)),Integer.parseInt(columns[20].substring(3)),
								Integer.parseInt(columns[21].substring(3)),Integer.parseInt(columns[22].substring(4)),Integer.parseInt(columns[23].substring(4)),
								Integer.parseInt(columns[24].substring(4)),Integer.parseInt(columns[25].substring(4)),Integer.parseInt(columns[26].substring(4)),
                                Integer.parseInt(columns[27].substring(4)),Integer.parseInt(columns[28].substring(4)),Integer.parseInt(columns[29].substring(4)),
								Integer.parseInt(columns[30].substring(4))};

                        db.execSQL(firstSql, bindArgs);

                    } else {
                        // The update also matches customerid, so a row that exists for cid under
                        // another customerid is left unchanged even though the insert branch was
                        // skipped.
                        String firstSql = "UPDATE MEGALMS SET " +
                                "tm=?, " +
                                "pt=?, " +
                                "et=?," +
                                "b1=?," +
                                "b2=?," +
                                "b3=?," +

                                "b4=?," +
                                "b5=?," +
                                "b6=?," +

                                "b7=?," +
                                "b8=?," +
                                "b9=?," +

                                "b10=?," +
                                "t1=?," +
                                "t2=?," +
								"t3=?," +

                                "t4=?," +
                                "t5=?," +
                                "t6=?," +

                                "t7=?," +
                                "t8=?," +
                                "t9=?," +

                                "t10=?," +
                                "st1=?," +
                                "st2=?," +
								"st3=?," +

								"st4=?," +
                                "st5=?," +
                                "st6=?," +

                                "st7=?," +
                                "st8=? " +
                                "WHERE customerid=? AND cid=?;";

                        // Same 31 values in the same order as the insert, followed by customerid
                        // and cid for the WHERE clause.
                        Object[] bindArgs = new Object[]{ Integer.parseInt(columns[0].substring(3)), Integer.parseInt(columns[1].substring(3)), Integer.parseInt(columns[2].substring(3)),
                                Integer.parseInt(columns[3].substring(3)),Integer.parseInt(columns[4].substring(3)),Integer.parseInt(columns[5].substring(3)),
                                Integer.parseInt(columns[6].substring(3)),Integer.parseInt(columns[7].substring(3)),Integer.parseInt(columns[8].substring(3)),
                                Integer.parseInt(columns[9].substring(3)),Integer.parseInt(columns[10].substring(3)),Integer.parseInt(columns[11].substring(3)),
                                Integer.parseInt(columns[12].substring(4)),Integer.parseInt(columns[13].substring(3)),Integer.parseInt(columns[14].substring(3)),
								Integer.parseInt(columns[15].substring(3)),Integer.parseInt(columns[16].substring(3)),Integer.parseInt(columns[17].substring(3)),
								Integer.parseInt(columns[18].substring(3)),Integer.parseInt(columns[19].substring(3)),Integer.parseInt(columns[20].substring(3)),
								Integer.parseInt(columns[21].substring(3)),Integer.parseInt(columns[22].substring(4)),Integer.parseInt(columns[23].substring(4)),
								Integer.parseInt(columns[24].substring(4)),Integer.parseInt(columns[25].substring(4)),Integer.parseInt(columns[26].substring(4)),
								Integer.parseInt(columns[27].substring(4)),Integer.parseInt(columns[28].substring(4)),Integer.parseInt(columns[29].substring(4)),
								Integer.parseInt(columns[30].substring(4)), String.valueOf(customerid), String.valueOf(cid) };
                        db.execSQL(firstSql, bindArgs);
                    }
                }
            }
        } catch(Exception e) {
            // Index, parse and SQL errors all end here, and the method returns normally.
            e.printStackTrace();
        }
    }

	/**
	 * Appends a SEEKLMS row on every call, even when the pair already has one.
	 */
	public void insertSeekLms(String customerid, String userid, String cid, String st) throws Exception {
		if( !db.isOpen() ) {
			reopenDatabase();
		}

        String firstSql = "INSERT INTO SEEKLMS ( " +
                "customerid, " +
                "userid, " +
                "cid, " +
				"st"+
                " ) values ( "+
                "?, " +
                "?, " +
                "?, " +
				"?" +
                ");";
        db.execSQL(firstSql, new Object[]{String.valueOf(customerid), String.valueOf(userid), String.valueOf(cid), String.valueOf(st)});
	}

	/**
	 * Turns a cursor into one map per row, keyed by column name, with every value read through
	 * getString and unescaped. A null or empty cursor gives null rather than an empty list, so
	 * callers must check for null; the cursor is closed on every path.
	 */
	public ArrayList<HashMap<String, Object>> toMapList(Cursor cursor) {
		if(cursor == null || cursor.getCount() == 0) {
			if(cursor != null) {
				cursor.close();
			}
			return null;
		}

		String cursorNames[] = cursor.getColumnNames();
		ArrayList<HashMap<String, Object>> alltext = new ArrayList<HashMap<String, Object>>();

		// A fresh cursor sits before the first row, so moveToNext visits every row starting with
		// the first.
		while(cursor.moveToNext()) {
			HashMap<String, Object> subtext = new HashMap<String, Object>();

			for(int i = 0; i < cursorNames.length; i ++) {
				// Logs the raw value before unescaping, so the log shows the quote token where the
				// map has a quote.
				Logger.logDebug("CursorToDataTable name[" + cursorNames[i] + "]  Value[" + cursor.getString(i) + "]");
				// A NULL column becomes "" through unescapeQuotes, so maps never hold null values.
				subtext.put(cursorNames[i], unescapeQuotes(cursor.getString(i)));
			}

			alltext.add(subtext);
		}

		cursor.close();
		return alltext;
	}

	/**
	 * Replaces st for the rows matching customerid, userid and cid, then logs the whole table.
	 */
	public void updateSeekLms(String customerid, String userid, String cid,String st) throws Exception {
		if( !db.isOpen() ) {
			reopenDatabase();
		}

		String updateSQL = "UPDATE SEEKLMS SET st=? WHERE customerid=? AND userid=? AND cid=?;";
        // The formatted string is only for the log; the statement actually run binds its values.
        Logger.logInfo("setSeekLMSUpdate==" + String.format("UPDATE SEEKLMS SET st='%s' WHERE customerid='%s' AND userid='%s' AND cid='%s';", st, customerid, userid, cid));

		db.execSQL(updateSQL, new Object[]{String.valueOf(st), String.valueOf(customerid), String.valueOf(userid), String.valueOf(cid)});
		dumpTable("SEEKLMS");
	}


    /**
     * Like toMapList, but every value is parsed as a long and no quote token is undone. No rows
     * give an empty list; a NULL or non-numeric value throws NumberFormatException to the caller.
     */
    public ArrayList<HashMap<String, Long>> toLongMapList(Cursor cursor) {
        if(cursor == null) {
            return null;
        }

        String cursorNames[] = cursor.getColumnNames();
        ArrayList<HashMap<String, Long>> alltext = new ArrayList<HashMap<String, Long>>();

        while(cursor.moveToNext()) {
            HashMap<String, Long> subtext = new HashMap<String, Long>();

            for(int i = 0; i < cursorNames.length; i ++) {
                subtext.put(cursorNames[i], Long.parseLong(cursor.getString(i)));
            }

            alltext.add(subtext);
        }

        cursor.close();
        return alltext;
    }

	/**
	 * SQLite column names are case-insensitive, so filePath here is the filepath column; every
	 * DOWNLOAD row with the cId and customerId pair is updated.
	 */
	public void updateDownloadFilePath(String cId, String customerId, String filepath) throws Exception {
		if( !db.isOpen() ) {
			reopenDatabase();
		}

		String updateSQL = "UPDATE DOWNLOAD SET filePath=?";
		updateSQL += " WHERE cId=? AND customerId=?";

		db.execSQL(updateSQL, new Object[]{String.valueOf(filepath), String.valueOf(cId), String.valueOf(customerId)});
	}

	/**
	 * Returns bookmark positions for a file in storage order, as an empty list rather than null
	 * when there are none.
	 */
	public ArrayList<Integer> findBookmarkPositions(String filePath) {
		if(!db.isOpen()) {
			reopenDatabase();
		}

		ArrayList<Integer> items = new ArrayList<Integer>();

		String querySql = "SELECT position FROM BOOKMARK WHERE filepath=?;";
		Cursor cursor = db.rawQuery(querySql, new String[]{String.valueOf(filePath)});
		if(cursor == null) {
			return items;
		}

		if(cursor.getCount() == 0) {
			cursor.close();
			return items;
		}

		while(cursor.moveToNext()) {
			// Reads column 0, the only selected column, as a string and parses it as an int.
			items.add(Integer.parseInt(cursor.getString(0)));
		}

		cursor.close();
		return items;
	}

	/**
	 * Formats the values into the SQL, so position 3 and id 7 give position='3' and _id='7';
	 * SQLite converts the quoted digits to integers because both columns are integers.
	 */
	public void updatePlaylistPosition(int id, int position) {
		if( !db.isOpen() ) {
			reopenDatabase();
		}

		String updateSQL = "UPDATE PLAYLIST SET position='%d'" +
				"WHERE _id='%d';";
		updateSQL = String.format(updateSQL, position, id);

		db.execSQL(updateSQL);
	}

	/**
	 * Adds one MEGALMS_PlAYING_BLOCK row per map and keeps the rows already stored for the pair. A
	 * null list throws inside the try and is only printed.
	 */
	public void insertPlayingBlocks(String cid, String customerid, ArrayList<HashMap<String, Long>> timeBlocks) {
		if(!db.isOpen()) {
			reopenDatabase();
		}

        try {
			if (timeBlocks.size() > 0) {
				for (HashMap<String, Long> block : timeBlocks) {
					String firstSql = "INSERT INTO MEGALMS_PlAYING_BLOCK ( " +
							"cid, " +
							"customerid, " +
							"StartTime, " +
							"EndTime" +
							") values ( " +
							"?, " +
							"?, " +
							" ?, " +
							"?" +
							");";

					// StartTime and EndTime are bound as strings; the integer columns convert
					// numeric text back to integers.
					db.execSQL(firstSql, new Object[]{String.valueOf(cid), String.valueOf(customerid),
							String.valueOf(block.get("StartTime")), String.valueOf(block.get("EndTime"))});
				}
			}
		} catch(Exception e) {
            e.printStackTrace();
        }
	}

	/**
	 * Adds a watermark row. isText is stored inverted: true becomes 0 and false becomes 1, and
	 * readers of MARK must use the same encoding.
	 */
	public void insertMark(String customerId, String wmText, String wmColor, int wmSize, String shadeColor, String wmImage, String wmPadding, int wmPos, boolean isText) throws Exception {
		if( !db.isOpen() ) {
			reopenDatabase();
		}

		String insertSQL = "INSERT INTO MARK ( " +
				"customerid, " +
				"wmText, " +
				"wmColor, " +
				"wmSize, " +
				"shadeColor, " +
				"wmImage, " +
				"wmPadding, " +
				"wmPos, " +
				"isText" +
			") values ( " +
				"?, " +
				"?, " +
				"?, " +
				"?, " +
				"?, " +
				"?, " +
				"?, " +
				"?, " +
				"?);";

		db.execSQL(insertSQL, new Object[]{String.valueOf(customerId), String.valueOf(wmText), String.valueOf(wmColor), wmSize, String.valueOf(shadeColor),
				String.valueOf(wmImage), String.valueOf(wmPadding), wmPos, isText == true ? 0 : 1});
	}

	/**
	 * Creates every table with IF NOT EXISTS, so repeated calls from reopenDatabase, the
	 * constructor and onUpgrade are harmless.
	 */
	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase) {
		// Keeps the handle the helper passes in, because this runs while the helper is still
		// opening the database.
		db = sqLiteDatabase;

		try {
			db.execSQL(this.createPlaySql);
			db.execSQL(this.createMarkSql);
			db.execSQL(this.createBookmarkSql);
            db.execSQL(this.createMegalmsSql);
			db.execSQL(this.createPlayingBlockSql);
			db.execSQL(this.createSpeedBlockSql);
            db.execSQL(this.createSeekLmsSql);
			db.execSQL(this.createPlaylistSql);
			db.execSQL(this.createProjectSql);
			db.execSQL(this.createDownloadSql);
			db.execSQL(this.createContentSql);

			// Each ALTER has its own try, so an existing column rejects only its own statement and
			// does not stop the others.
			try {
				db.execSQL(this.alterAddResolutionSql);
			} catch(SQLiteException e) { }
			try {
				db.execSQL(this.alterAddOverwriteSql);
			} catch(SQLiteException e) { }
			try {
				db.execSQL(this.alterAddUpdateRightSql);
			} catch(SQLiteException e) { }
			try {
				db.execSQL(this.alterAddPlayTimeSql);
			} catch(SQLiteException e) { }
		} catch(Exception e) {
			Log.e("duks", "SQL exception");
			e.printStackTrace();
		}
	}

	/**
	 * Logs every column of every row of the named table. The name is concatenated into the SQL,
	 * and this class only passes the constant "SEEKLMS".
	 */
	void dumpTable(String tableName) {
		if(!db.isOpen()) {
			reopenDatabase();
		}

		String findSQL = "SELECT * FROM " + tableName + ";";
		Cursor cursor = db.rawQuery(findSQL, null);
		if(cursor == null) {
			return;
		}

		String cursorNames[] = cursor.getColumnNames();

		while(cursor.moveToNext()) {
			for(int i = 0; i < cursorNames.length; i ++) {
				Logger.logInfo("Table [" + tableName + "] " + cursorNames[i] + ":" + unescapeQuotes(cursor.getString(i)));
			}
		}

		cursor.close();
	}

	/**
	 * Replaces each single quote with quoteToken, so "it's" becomes "it<so>s"; null becomes "". It
	 * is applied only to the playlist URL and file name, project names and the download
	 * contentPath.
	 */
	public String escapeQuotes(String data) {
		if (data != null) {
			data = data.replaceAll("\\\'", this.quoteToken);
		} else {
			data = "";
		}

		return data;
	}

	/**
	 * Reverses escapeQuotes, so "it<so>s" becomes "it's". toMapList and dumpTable apply it to
	 * every column they read, and null becomes "".
	 */
	public String unescapeQuotes(String data) {
		if (data != null) {
			data = data.replaceAll(this.quoteToken, "\'");
		} else {
			data = "";
		}

		return data;
	}

	/**
	 * Adds a bookmark without checking for duplicates; errors are printed, not thrown.
	 */
	public void insertBookmark(String filepath, int position) {
		if( !db.isOpen() ) {
			reopenDatabase();
		}

        try {
            String insertSQL = "INSERT INTO BOOKMARK ( " +
                    "filepath, " +
                    "position" +
                    ") values ( " +
                    "?, " +
                    "?);";

            db.execSQL(insertSQL, new Object[]{String.valueOf(filepath), position});

        } catch(Exception e) {
            e.printStackTrace();
        }
	}

	/**
	 * Number of DOWNLOAD rows for the path, counted with getCount.
	 */
	public int countDownloadsByPath(String filepath) throws Exception {
		if( !db.isOpen() ) {
			reopenDatabase();
		}

		String selectSQL = "SELECT _id FROM DOWNLOAD WHERE filepath=?";
		Cursor cursor = db.rawQuery(selectSQL, new String[]{String.valueOf(filepath)});
		int rowCount = cursor.getCount();
		cursor.close();

		return rowCount;
	}

	/**
	 * Returns the filepath of each download matching cId and customerId, or null when none match.
	 */
	public ArrayList<HashMap<String, Object>> findDownloadFilePaths(String cId, String customerId) throws Exception {
		if( !db.isOpen() ) {
			reopenDatabase();
		}

        String querySql = "SELECT filepath FROM DOWNLOAD WHERE cId=? AND customerId=?";
        Cursor cursor = db.rawQuery(querySql , new String[]{String.valueOf(cId), String.valueOf(customerId)});
		// Logged before toMapList, which consumes and closes the cursor.
		Logger.logInfo("countDownload =>" + cursor.getCount());
		return toMapList(cursor);
	}

	/**
	 * Removes every bookmark with this path and position; the int position is concatenated and so
	 * can carry only digits and a sign.
	 */
	public void deleteBookmark(String filepath, int position) {
		if( !db.isOpen() ) {
			reopenDatabase();
		}

        try {
            String deleteSQL = "filepath=? AND position=" + position;
            db.delete("BOOKMARK", deleteSQL, new String[]{String.valueOf(filepath)});
        } catch(Exception e) {
            e.printStackTrace();
        }
	}

	/**
	 * Removes every DOWNLOAD row for the path.
	 */
	public void deleteDownload(String filePath) throws Exception {
		if( !db.isOpen() ) {
			reopenDatabase();
		}

		String deleteSQL = "filepath=?";
		db.delete("DOWNLOAD", deleteSQL, new String[]{String.valueOf(filePath)});
	}

	/**
	 * Removes every PLAY row for the pair.
	 */
	public void deletePlay(String customerId, String cid) throws Exception {
		if( !db.isOpen() ) {
			reopenDatabase();
		}

		String deleteSQL = "customerid=? AND cid=?";
		db.delete("PLAY", deleteSQL, new String[]{String.valueOf(customerId), String.valueOf(cid)});
	}

	/**
	 * Removes the MEGALMS row for the pair; a row for the same cid under another customerid stays.
	 */
	public void deleteMegalms(String customerid, String cid) throws Exception {
		if( !db.isOpen() ) {
			reopenDatabase();
		}

		String deleteSQL = "customerid=? AND cid=?";
		db.delete("MEGALMS", deleteSQL, new String[]{String.valueOf(customerid), String.valueOf(cid)});
	}

	/**
	 * Removes all playing blocks for the pair; errors are printed, not thrown.
	 */
	public void deletePlayingBlocks(String cid, String customerid) {
		if( !db.isOpen() ) {
			reopenDatabase();
		}

        try {
            String deleteSQL = "customerid=? AND cid=?";
            db.delete("MEGALMS_PlAYING_BLOCK", deleteSQL, new String[]{String.valueOf(customerid), String.valueOf(cid)});
        } catch(Exception e) {
            e.printStackTrace();
        }
	}

	/**
	 * Deletes one PLAYLIST row; the quoted id is compared as an integer through the column's
	 * affinity.
	 */
	public void deletePlaylistItem(int id) {
		if( !db.isOpen() ) {
			reopenDatabase();
		}
		if( !db.isOpen() ) {
			reopenDatabase();
		}

		String deleteSQL = "_id='" + id + "'";
		db.delete("PLAYLIST", deleteSQL, null);
	}

	/**
	 * Ignores both version numbers and reruns onCreate, so existing tables and rows are kept and
	 * missing tables or DOWNLOAD columns are added.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i2) {
		db = sqLiteDatabase;

		onCreate(db);
	}

	/**
	 * Deletes every PLAYLIST row of the project; PROJECT itself is not touched.
	 */
	public void deletePlaylistByProject(int id) {
		if( !db.isOpen() ) {
			reopenDatabase();
		}
		if( !db.isOpen() ) {
			reopenDatabase();
		}

		String deleteSQL = "projectid='" + id + "'";
		db.delete("PLAYLIST", deleteSQL, null);
	}

	/**
	 * Removes every SEEKLMS row for the pair.
	 */
	public void deleteSeekLms(String customerid, String cid) throws Exception {
		if( !db.isOpen() ) {
			reopenDatabase();
		}

		String deleteSQL = "customerid=? AND cid=?";
		db.delete("SEEKLMS", deleteSQL, new String[]{String.valueOf(customerid), String.valueOf(cid)});

	}

	/**
	 * Removes every watermark row for the customer.
	 */
	public void deleteMarks(String customerid) throws Exception {
		if( !db.isOpen() ) {
			reopenDatabase();
		}

		String deleteSQL = "customerid=?";
		db.delete("MARK", deleteSQL, new String[]{String.valueOf(customerid)});
	}

	/**
	 * Stores the size as decimal text, for example 1048576 becomes "1048576", on every row for the
	 * path.
	 */
	public void updateTotalSize(long totalSize, String filepath) throws Exception {
		if( !db.isOpen() ) {
			reopenDatabase();
		}

		String updateSQL = "UPDATE DOWNLOAD SET totalSize=? WHERE filepath=?;";

		db.execSQL(updateSQL, new Object[]{"" + totalSize, String.valueOf(filepath)});
	}

	/**
	 * Stores modified as text on every row for the path.
	 */
	public void updateModified(String modified, String filepath) throws Exception {
		if( !db.isOpen() ) {
			reopenDatabase();
		}

		String updateSQL = "UPDATE DOWNLOAD SET modified=? WHERE filepath=?;";

		db.execSQL(updateSQL, new Object[]{String.valueOf(modified), String.valueOf(filepath)});
	}

	/**
	 * Adds a DOWNLOAD row with the booleans stored as 1 or 0. Only contentPath is escaped, and
	 * findAllDownloads reads it back unescaped through toMapList.
	 */
	public void insertDownload(String cId, String userId, String customerId, String downloadListUrl, String contentPath,
							   String downloadContext, String filePath, int resolution, boolean overwrite, boolean updateRight, int playTime) throws Exception {
		if( !db.isOpen() ) {
			reopenDatabase();
		}

		String insertSQL = "INSERT INTO DOWNLOAD ( " +
				"cId, " +
				"userId, " +
				"customerId, " +
				"downloadListUrl, " +
				"contentPath, " +
				"downloadContext, " +
				"filepath," +
				"RESOLUTION," +
				"OVERWRITE," +
				"UPDATERIGHT," +
				"PLAYTIME" +
			") values ( " +
				"?, " +
				"?, " +
				"?, " +
				"?, " +
				"?, " +
				"?, " +
				"?," +
				"? ," +
				"?, ?,?);";

		db.execSQL(insertSQL, new Object[]{String.valueOf(cId), String.valueOf(userId), String.valueOf(customerId), String.valueOf(downloadListUrl),
				escapeQuotes(contentPath), String.valueOf(downloadContext), String.valueOf(filePath), resolution, overwrite ? 1:0, updateRight ? 1:0, playTime});
	}

	/**
	 * Every CONTENT column for the path, with playingtime as a string, or null when no row exists.
	 */
	public ArrayList<HashMap<String, Object>> findContentByPath(String filePath) throws Exception {
		if( !db.isOpen() ) {
			reopenDatabase();
		}

		String querySql = "SELECT * FROM CONTENT WHERE filePath=?;";

		return toMapList(db.rawQuery(querySql, new String[]{String.valueOf(filePath)}));
	}

    /**
     * Returns the stored playing time for a path, or -1 when there is no row or its value cannot
     * be parsed.
     */
    public long getPlayingTime(String filepath) {
        if(!db.isOpen()) {
            reopenDatabase();
        }

        Cursor cursor = null;
        try {
            String querySql = "SELECT playingtime FROM CONTENT WHERE filePath=?;";
            cursor = db.rawQuery(querySql, new String[]{String.valueOf(filepath)});
            // toMapList already closes the cursor; the finally block closes it again on every
            // path.
            ArrayList<HashMap<String, Object>> data = toMapList(cursor);
            if(data != null && data.size() > 0) {
                // The value arrives as a string because toMapList uses getString, so 90000 is read
                // as "90000" and parsed to 90000L.
                String playingTime = (String)data.get(0).get("playingtime");
                Logger.logInfo("playingtime : [" + playingTime + "]");
                return Long.parseLong(playingTime);
            }
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }

        return -1;
    }

	/**
	 * totalSize for the path as a string; a row still waiting for updateTotalSize gives "", and no
	 * row gives null.
	 */
	public ArrayList<HashMap<String, Object>> findTotalSize(String filepath) throws Exception {
		if( !db.isOpen() ) {
			reopenDatabase();
		}

		String querySql = "SELECT totalSize FROM DOWNLOAD WHERE filepath=?";

		return toMapList(db.rawQuery(querySql, new String[]{String.valueOf(filepath)}));
	}

	/**
	 * Every DOWNLOAD row, with RESOLUTION, OVERWRITE, UPDATERIGHT and PLAYTIME as strings, or null
	 * when the table is empty.
	 */
	public ArrayList<HashMap<String, Object>> findAllDownloads() throws Exception {
		if( !db.isOpen() ) {
			reopenDatabase();
		}

		String querySql = "SELECT cId, userId, customerId, downloadListUrl, contentPath, downloadContext, filepath,RESOLUTION,OVERWRITE,UPDATERIGHT,PLAYTIME FROM DOWNLOAD";

		return toMapList(db.rawQuery(querySql, null));
	}

	/**
	 * modified for the path as a string, with NULL and '' both read as "".
	 */
	public ArrayList<HashMap<String, Object>> findModified(String filepath) throws Exception {
		if( !db.isOpen() ) {
			reopenDatabase();
		}

		String querySql = "SELECT modified FROM DOWNLOAD WHERE filepath=?";

		return toMapList(db.rawQuery(querySql, new String[]{String.valueOf(filepath)}));
	}
}

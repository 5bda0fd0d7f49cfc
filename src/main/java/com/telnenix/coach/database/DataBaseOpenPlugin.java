/*
 * Runs SQL sent from the web layer as a Cordova plugin: execute routes three action names to a
 * query method, a single-statement write method and a batch method. Each takes a table name and
 * SQL from the argument array. Each hands its work to Cordova's thread pool, opens the database
 * through a new DataBaseOpenHelper, runs the SQL, closes the handle and reports through the
 * callback context. Query results come back as a JSON array of row objects keyed by column name.
 */
package com.telnenix.coach.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telnenix.coach.plugins.NLog;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONObject;

public class DataBaseOpenPlugin extends CordovaPlugin
{

	protected static final String LOG_TAG = "DataBaseOpenPlugin";

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext)
	{		
		// Returning true tells Cordova the action was handled. An unknown action name also returns
		// true and sends no callback. Only an exception while reading the arguments or dispatching
		// returns false.
		boolean status = true;
		try
		{
			if(action.equals("dataBaseFind")){
			  // Argument 0 is the table name, which the methods below use only for logging.
			  // Argument 1 is the raw SQL text.
			  String tableName = args.getString(0);
			  String theQuery = args.getString(1);
				NLog.d(LOG_TAG, tableName);
			  dataBaseFind(tableName, theQuery, callbackContext);    
			} 
			else if(action.equals("dataBaseInsertUpdateDelete")){
			  String tableName = args.getString(0);
			  String theQuery = args.getString(1);
				NLog.d(LOG_TAG, tableName);
			  dataBaseInsertUpdateDelete(tableName, theQuery, callbackContext);    
			}
			else if(action.equals("dataBaseBatchProcess")){
			  String tableName = args.getString(0);
			  JSONArray sqlArray = args.getJSONArray(1);
				NLog.d(LOG_TAG, tableName);
			  dataBaseBatchProcess(tableName, sqlArray, callbackContext);    
			}
			
		} 
		catch(Exception e)
		{
			status = false;
		}
		return status;
	}

	private void dataBaseBatchProcess(final String tableName,final JSONArray sqlArray, final CallbackContext callbackContext) { 
		
            // The work runs on a pool thread, so execute returns before any SQL runs, and the
            // caller learns the outcome only through the callback.
            cordova.getThreadPool().execute(new Runnable() {
                public void run() {
                	final Context context = cordova.getActivity().getApplicationContext();

					try
					{
						DataBaseOpenHelper myDbHelper = new DataBaseOpenHelper(context, null);
						SQLiteDatabase db = myDbHelper.getWritableDatabase();
						
						// All statements share one transaction. setTransactionSuccessful is
						// reached only if every statement ran, so endTransaction either commits
						// them together or rolls them all back when one throws.
						db.beginTransaction();
						try
						{
							for(int jsonIndex=0;jsonIndex<sqlArray.length();jsonIndex++){
								NLog.e("DataBaseOpenPlugin",sqlArray.getString(jsonIndex));
								db.execSQL(sqlArray.getString(jsonIndex));
							}
							
							db.setTransactionSuccessful();
						}
						finally
						{
							// a failed statement must not leave the transaction open and the database locked
							db.endTransaction();
							db.close();
						}
					} 
					catch(Exception e)
					{
						callbackContext.error(e.getMessage());
					}
					
                	callbackContext.success();
                }
            });
        }
	
	/**
	 * The synchronized lock is held only while the Runnable is submitted. The database work itself
	 * runs later on a pool thread, outside the lock.
	 */
	private synchronized void dataBaseInsertUpdateDelete(final String tablename,final String sql, final CallbackContext callbackContext) { 
            cordova.getThreadPool().execute(new Runnable() {
                public void run() {
                	final Context context = cordova.getActivity().getApplicationContext();

					try
					{
						DataBaseOpenHelper myDbHelper = new DataBaseOpenHelper(context, null);
						SQLiteDatabase db = myDbHelper.getWritableDatabase();			
						try
						{
							// execSQL runs one statement and returns no rows, so this path suits
							// inserts, updates and deletes, not queries.
							db.execSQL(sql);
						}
						finally
						{
							db.close();
						}
					} 
					catch(Exception e)
					{
						callbackContext.error(e.getMessage());
					}
                	callbackContext.success();
                }
			});
    }
	
	private synchronized void dataBaseFind(final String tablename,final String sql, final CallbackContext callbackContext) {                
            cordova.getThreadPool().execute(new Runnable() {
                public void run() {
                	JSONArray resultSet = new JSONArray();
                    final Context context = cordova.getActivity().getApplicationContext();
					DataBaseOpenHelper myDbHelper = new DataBaseOpenHelper(context, null);
					SQLiteDatabase db = myDbHelper.getReadableDatabase();
					try
					{
						Cursor cursor = db.rawQuery(sql, null);
						if (cursor != null) {
							// Every value is read with getString, so numbers arrive as strings and
							// SQL NULL becomes an empty string. For example, a row with id 3, a
							// NULL time and value 42 becomes {"id":"3","time":"","value":"42"}.
							while (cursor.moveToNext()) {
								int totalColumn = cursor.getColumnCount();
								JSONObject rowObject = new JSONObject();
								for (int i = 0; i < totalColumn; i++) {
									if (cursor.getColumnName(i) != null) {
										try {
											if (cursor.getString(i) != null) {
												NLog.d(LOG_TAG,cursor.getString(i));
												rowObject.put(cursor.getColumnName(i),
												cursor.getString(i));
											} else {
												rowObject.put(cursor.getColumnName(i), "");
											}
										} catch (Exception e) {
											callbackContext.error(e.getMessage());
										}
									}
								}
								resultSet.put(rowObject);
							}
							cursor.close(); 
						}
						// A query that matches nothing still succeeds, with an empty array.
						callbackContext.success(resultSet);
					} 
					catch(Exception e)
					{
						callbackContext.error(e.getMessage());
					}
					finally
					{
						// Closing in finally releases the handle whether the query succeeded or
						// failed.
						db.close();
					}
                }
            });
        }
	
}

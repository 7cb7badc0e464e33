/*
 * Wraps the shared SQLite connection from SqliteDBHandle with insert, delete and query helpers for
 * the resort, attraction and map tables. Every data method wraps its statement in begin,
 * setSuccessful and end transaction calls on the same connection. The handle must come from the
 * Context constructor, or from setDbHandle after the no-argument constructor, which leaves it
 * null. Query methods copy each cursor row into a new object and close the cursor before ending
 * the transaction. close gives back one reference on the shared handle.
 */
package com.pelrenor.app.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelrenor.app.pojos.Attractions;
import com.pelrenor.app.pojos.Resort;
import com.pelrenor.app.util.FileUtils;
import com.pelrenor.app.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class DBHelper {
	/**
	 * Shared singleton from SqliteDBHandle.getInstance; each construction through the Context
	 * constructor raises its reference count, so each instance should be closed once.
	 */
	private SqliteDBHandle dbHandle;
	public static final String TAG = "DBHelper";

	public DBHelper() {
	}

	public DBHelper(Context context) {
			dbHandle = SqliteDBHandle.getInstance(context);
	}

	
	/**
	 * Counts the rows with this id; since id is the primary key of et_resort, the result is 0 or
	 * 1, and 1 means the resort is already stored.
	 */
	public int getResortByid(long id){
		List<Resort> resortList=new ArrayList<Resort>();
		String sql = "select * from et_resort where id = ?";
		int count=-1;
		beginTransaction();
		Cursor cursor = getSqlSession().rawQuery(sql, new String[] { String.valueOf(id) });
		count=cursor.getCount();
		cursor.close();
		transactionSuccessful();
		endTransaction();
		return count;
	}
	//添加地图
	public long addLutuMap(String itemId,String map){
		// SQLiteDatabase.insert returns the new row id, or -1 when the insert fails; itemId is the
		// primary key, so a second insert for the same itemId returns -1 and leaves the stored map
		// unchanged.
		long count=-1;
		beginTransaction();
		ContentValues initialValues = new ContentValues();
		initialValues.put("itemId", itemId);
		initialValues.put("map", map);
		count=  getSqlSession().insert("MapItem", null, initialValues);
		transactionSuccessful();
		endTransaction();
		return count;
	}
	
	
	//获取地图
	public String getLutuMap(String itemId) {
		// itemId is unique, so the loop sees at most one row; the method returns null when no map
		// is stored for the id.
		String sql = "select * from MapItem where itemId = ?";
		String map=null;
		beginTransaction();
		Cursor cursor = getSqlSession().rawQuery(sql, new String[] { String.valueOf(itemId) });
			while (cursor.moveToNext()) {
				map =cursor.getString(cursor.getColumnIndex("map"));
		}
		cursor.close();
		transactionSuccessful();
		endTransaction();
		return map;
	}
	
	
	//添加景区
	public long addResort(Resort resort){
		// The caller's id is written as the primary key, so adding a resort whose id already
		// exists fails and returns -1 instead of replacing the row.
		long count=-1;
		beginTransaction();
		ContentValues initialValues = new ContentValues();
		initialValues.put("id", resort.getId());
		initialValues.put("name", resort.getName());
		initialValues.put("address", resort.getAddress());
		initialValues.put("icon", resort.getIcon());
		initialValues.put("longitude", resort.getLongitude());
		initialValues.put("latitude", resort.getLatitude());
		count=  getSqlSession().insert("et_resort", null, initialValues);
		transactionSuccessful();
		endTransaction();
		return count;
	}
	//删除景区表，根据id
	public int delResortById(long id){
		int count=0;
		beginTransaction();
		// Negative ids skip the delete, so the method returns 0; otherwise count is the number of
		// rows removed, 0 or 1.
		if (id >= 0) {
			ContentValues initialValues = new ContentValues();
			count = getSqlSession().delete("et_resort", "id" + "=?", new String[] { String.valueOf(id) });
		}
		transactionSuccessful();
		endTransaction();
		return count;
	}
	//获取所有景区
	public List<Resort> getAllResort(){
		// Returns an empty list when the table has no rows; the cityid column is not read into the
		// Resort.
		List<Resort> resortList=new ArrayList<Resort>();
		Resort entry=null;
		String sql = "select * from et_resort";
		beginTransaction();
		Cursor cursor = getSqlSession().rawQuery(sql,null);
			while (cursor.moveToNext()) {
				entry=new Resort();
				entry.setId(cursor.getInt(cursor.getColumnIndex("id")));
				entry.setName(cursor.getString(cursor.getColumnIndex("name")));
				entry.setIcon(cursor.getString(cursor.getColumnIndex("icon")));
				entry.setAddress(cursor.getString(cursor.getColumnIndex("address")));
				entry.setLongitude(cursor.getString(cursor.getColumnIndex("longitude")));
				entry.setLatitude(cursor.getString(cursor.getColumnIndex("latitude")));
				resortList.add(entry);
		}
		cursor.close();
		transactionSuccessful();
		endTransaction();
		return resortList;
	}
	
	
	
	//添加景点
		public long addAttractions(Attractions attractions){
			// Same insert pattern as addResort: -1 on failure, including a duplicate id.
			long count=-1;
			beginTransaction();
			ContentValues initialValues = new ContentValues();
			initialValues.put("id", attractions.getId());
			initialValues.put("resortid", attractions.getResortid());
			initialValues.put("name", attractions.getName());
			initialValues.put("longitude", attractions.getLongitude());
			initialValues.put("latitude", attractions.getLatitude());
			initialValues.put("soundurl", attractions.getSoundurl());
			initialValues.put("type", attractions.getType());
			count=  getSqlSession().insert("et_attractions", null, initialValues);
			transactionSuccessful();
			endTransaction();
			return count;
		}
		//获取所有景点
		public List<Attractions> getAllAttractions(){
			// Returns every attraction with soundurl exactly as stored, unlike the resort-filtered
			// variant below.
			List<Attractions> attractionsList=new ArrayList<Attractions>();
			Attractions entry=null;
			String sql = "select * from et_attractions";
			beginTransaction();
			Cursor cursor = getSqlSession().rawQuery(sql,null);
				while (cursor.moveToNext()) {
					entry=new Attractions();
					entry.setId(cursor.getInt(cursor.getColumnIndex("id")));
					entry.setName(cursor.getString(cursor.getColumnIndex("name")));
					entry.setResortid(cursor.getLong(cursor.getColumnIndex("resortid")));
					entry.setSoundurl(cursor.getString(cursor.getColumnIndex("soundurl")));
					entry.setType(cursor.getInt(cursor.getColumnIndex("type")));
					entry.setLongitude(cursor.getString(cursor.getColumnIndex("longitude")));
					entry.setLatitude(cursor.getString(cursor.getColumnIndex("latitude")));
					attractionsList.add(entry);
			}
			cursor.close();
			transactionSuccessful();
			endTransaction();
			return attractionsList;
		}
		//获取某个景区下面的所有景点
		public List<Attractions> getAllAttractions(long resortid){
			// Only rows whose resortid matches are returned; an unknown resort id gives an empty
			// list.
			List<Attractions> attractionsList=new ArrayList<Attractions>();
			Attractions entry=null;
			String sql = "select * from et_attractions where resortid = ?";
			beginTransaction();
			Cursor cursor = getSqlSession().rawQuery(sql,new String[]{String.valueOf(resortid)});
				while (cursor.moveToNext()) {
					entry=new Attractions();
					entry.setId(cursor.getInt(cursor.getColumnIndex("id")));
					entry.setName(cursor.getString(cursor.getColumnIndex("name")));
					entry.setResortid(cursor.getLong(cursor.getColumnIndex("resortid")));
					// A non-empty stored soundurl is prefixed with the external storage path, so a
					// stored "a.mp3" becomes that path followed by "a.mp3"; an empty or null value
					// leaves soundurl unset on the entry.
					if(StringUtil.isNotEmpty(cursor.getString(cursor.getColumnIndex("soundurl")))){
						entry.setSoundurl(FileUtils.getExternalStoragePath() + cursor.getString(cursor.getColumnIndex("soundurl")));
					}
					
					entry.setType(cursor.getInt(cursor.getColumnIndex("type")));
					entry.setLongitude(cursor.getString(cursor.getColumnIndex("longitude")));
					entry.setLatitude(cursor.getString(cursor.getColumnIndex("latitude")));
					attractionsList.add(entry);
			}
			cursor.close();
			transactionSuccessful();
			endTransaction();
			return attractionsList;
		}
	
	
	/**
	 * Every helper goes through this, so all of them use the one connection held by the shared
	 * handle.
	 */
	public SQLiteDatabase getSqlSession() {
		return dbHandle.getLiteDatabase();
	}

	/**
	 * Transactions on SQLiteDatabase nest per thread; each begin must be matched by endTransaction
	 * on the same thread.
	 */
	public void beginTransaction() {
		getSqlSession().beginTransaction();
	}

	/**
	 * Without this call before endTransaction, the transaction is rolled back and the insert or
	 * delete is discarded.
	 */
	public void transactionSuccessful() {
		getSqlSession().setTransactionSuccessful();
	}

	public void endTransaction() {
		getSqlSession().endTransaction();
	}

	/**
	 * Decrements the shared reference count; the database is closed only when the last holder
	 * releases it.
	 */
	public void close() {
		dbHandle.release();
	}
	public SqliteDBHandle getDbHandle() {
		return dbHandle;
	}

	public void setDbHandle(SqliteDBHandle dbHandle) {
		this.dbHandle = dbHandle;
	}
	

}

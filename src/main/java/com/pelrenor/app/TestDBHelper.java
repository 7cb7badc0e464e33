/*
 * Manual checks for DBHelper run in an Android test context: each method builds its own DBHelper
 * from getContext(), writes a Resort or Attractions row or reads rows back, and logs what it gets
 * under TAG. Nothing is asserted, so results show only in the log.
 */
package com.pelrenor.app;

import android.os.Environment;
import android.test.AndroidTestCase;
import android.util.Log;

import com.pelrenor.app.common.DBHelper;
import com.pelrenor.app.pojos.Attractions;
import com.pelrenor.app.pojos.Resort;

import java.util.List;

/**
 * 功能：DBHelper测试类
 *
 */
public class TestDBHelper extends AndroidTestCase {

    public static final String TAG = "TestDBHelper";

    public void addResort(){
        DBHelper dbHelper = new DBHelper(getContext());
        Resort resort = new Resort();
        // The current time as id gives each run a different id, unless two runs fall in the same
        // millisecond.
        resort.setId(System.currentTimeMillis());
        resort.setName("ok");
        resort.setAddress("地址");
        resort.setIcon("icon");
        long result = dbHelper.addResort(resort);
        Log.i(TAG ,"--->"+result);
    }

    public void getAllResort(){
        DBHelper dbHelper = new DBHelper(getContext());
        List<Resort> resorts = dbHelper.getAllResort();
        for (Resort r : resorts){
            Log.i(TAG ,"--->"+r.getIcon());
        }
        Log.i(TAG ,"--->"+resorts.size());
    }


    public void addAttractions(){
        DBHelper dbHelper = new DBHelper(getContext());
        Attractions attractions = new Attractions();
        attractions.setId(System.currentTimeMillis());
        // The resort id is a fixed literal, unlike the time-based attraction id, so every run
        // links to the same resort id.
        attractions.setResortid(1431059238076l);
        attractions.setName("test");
        attractions.setSoundurl("none");
        attractions.setType(1);
        attractions.setLongitude("114.152098");
        attractions.setLatitude("30.325443");
        dbHelper.addAttractions(attractions);
    }

    public void getAllAttractions(){
        DBHelper dbHelper = new DBHelper(getContext());
        List<Attractions> attractions = dbHelper.getAllAttractions();
        for (Attractions attr : attractions){
            Log.i(TAG ,"--->"+attr.getType()+","+attr.getName()+","+attr.getSoundurl());
        }
    }


    public void getById(){
        DBHelper dbHelper = new DBHelper(getContext());
        // String concatenation turns a null result into the text "null" instead of throwing.
        Log.i(TAG ,"----->"+dbHelper.getResortByid(1L)) ;
    }


    public static void getExternalStoragePath(){
        Log.i(TAG, Environment.getExternalStorageDirectory().getAbsolutePath());
    }



}

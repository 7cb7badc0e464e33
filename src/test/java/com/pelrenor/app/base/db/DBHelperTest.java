/*
 * Checks, under Robolectric, that the singleton DBHelper's region list for an id returns only the
 * rows stored under that id: one ProductEvent for id 7 is stored, and id 8 finds none.
 */
package com.pelrenor.app.base.db;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

    @Test
    public void regionListHasTheStoredRowsOfTheId() {
        DBHelper db = DBHelper.getInstance(RuntimeEnvironment.getApplication());
        // The table is cleared first, so rows left by earlier runs cannot change the count.
        db.clearProductEvent();
        ProductEvent row = new ProductEvent(7L);
        row.setDate(new Date(System.currentTimeMillis() - 60000));   // stored a minute ago
        db.addToProductEventTable(row);
        assertEquals(1, db.getIphRegionList(7).size());
        assertEquals(0, db.getIphRegionList(8).size());
    }
}

/*
 * Maps ProductEvent objects to and from rows of PRODUCT_EVENT for greenDAO. Properties fixes each
 * field's ordinal and column name. createTable, bindValues and both readEntity methods follow that
 * same order, so a field's SQL parameter index is ordinal + 1 and its cursor column is offset +
 * ordinal. Nullable wrapper fields map to nullable columns, while the three int counters are NOT
 * NULL and are written and read without null checks. On insert, the generated row id is copied
 * back into the entity's id.
 */
package com.pelrenor.app.base.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;

/**
 * DAO for table PRODUCT_EVENT: one column per field of ProductEvent, the id as the row id.
 */
public class ProductEventDao extends AbstractDao<ProductEvent, Long> {

    /**
     * Must match the quoted table name that createTable and dropTable repeat as a literal.
     */
    public static final String TABLENAME = "PRODUCT_EVENT";

    /**
     * Properties of entity ProductEvent, in column order. DaoConfig reads them by reflection, and
     * queries use them in where and order clauses.
     */
    public static class Properties {
        /**
         * The fourth argument, true, marks id as the primary key property, and it is stored in the
         * _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ProductImagePath = new Property(1, String.class, "productImagePath", false, "PRODUCT_IMAGE_PATH");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property GoodsInfo = new Property(3, String.class, "goodsInfo", false, "GOODS_INFO");
        public final static Property MarketPrice = new Property(4, Double.class, "marketPrice", false, "MARKET_PRICE");
        public final static Property Point = new Property(5, Integer.class, "point", false, "POINT");
        public final static Property Price = new Property(6, Double.class, "price", false, "PRICE");
        public final static Property Count = new Property(7, Integer.class, "count", false, "COUNT");
        public final static Property Number = new Property(8, String.class, "number", false, "NUMBER");
        public final static Property IsSelect = new Property(9, Boolean.class, "isSelect", false, "IS_SELECT");
        public final static Property TotalPrice = new Property(10, Double.class, "totalPrice", false, "TOTAL_PRICE");
        public final static Property Date = new Property(11, java.util.Date.class, "date", false, "DATE");
        public final static Property Goodcount = new Property(12, int.class, "goodcount", false, "GOODCOUNT");
        public final static Property Normalcount = new Property(13, int.class, "normalcount", false, "NORMALCOUNT");
        public final static Property Badcount = new Property(14, int.class, "badcount", false, "BADCOUNT");
    }

    public ProductEventDao(DaoConfig config) {
        super(config);
    }

    public ProductEventDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the table. IS_SELECT holds the Boolean as 0/1, DATE the Date in milliseconds.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, creating a table that already exists does nothing instead of
        // raising an SQL error. DaoMaster.OpenHelper.onCreate passes false.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'PRODUCT_EVENT' (" +
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'PRODUCT_IMAGE_PATH' TEXT," + // 1: productImagePath
                "'NAME' TEXT," + // 2: name
                "'GOODS_INFO' TEXT," + // 3: goodsInfo
                "'MARKET_PRICE' REAL," + // 4: marketPrice
                "'POINT' INTEGER," + // 5: point
                "'PRICE' REAL," + // 6: price
                "'COUNT' INTEGER," + // 7: count
                "'NUMBER' TEXT," + // 8: number
                "'IS_SELECT' INTEGER," + // 9: isSelect
                "'TOTAL_PRICE' REAL," + // 10: totalPrice
                "'DATE' INTEGER," + // 11: date
                "'GOODCOUNT' INTEGER NOT NULL ," + // 12: goodcount
                "'NORMALCOUNT' INTEGER NOT NULL ," + // 13: normalcount
                "'BADCOUNT' INTEGER NOT NULL );"); // 14: badcount
    }

    /** Drops the table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Dropping a table that is not there fails unless ifExists is true. DevOpenHelper's
        // upgrade passes true.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'PRODUCT_EVENT'";
        db.execSQL(sql);
    }

    /**
     * Binds every column in the order of Properties; null fields stay unbound, so they are
     * written as NULL.
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, ProductEvent entity) {
        // A reused statement keeps its earlier bindings. Without clearing them, a null field here
        // would silently take the previous entity's value instead of becoming NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        // SQL parameters are 1-based, so ordinal n binds at index n + 1. A null id leaves _id
        // NULL, and SQLite then assigns a fresh row id to the INTEGER PRIMARY KEY column.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String productImagePath = entity.getProductImagePath();
        if (productImagePath != null) {
            stmt.bindString(2, productImagePath);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }

        String goodsInfo = entity.getGoodsInfo();
        if (goodsInfo != null) {
            stmt.bindString(4, goodsInfo);
        }

        Double marketPrice = entity.getMarketPrice();
        if (marketPrice != null) {
            stmt.bindDouble(5, marketPrice);
        }

        Integer point = entity.getPoint();
        if (point != null) {
            stmt.bindLong(6, point);
        }

        Double price = entity.getPrice();
        if (price != null) {
            stmt.bindDouble(7, price);
        }

        Integer count = entity.getCount();
        if (count != null) {
            stmt.bindLong(8, count);
        }

        String number = entity.getNumber();
        if (number != null) {
            stmt.bindString(9, number);
        }

        Boolean isSelect = entity.getIsSelect();
        if (isSelect != null) {
            // The Boolean is stored as 1 or 0. The read side turns any non-zero value back into
            // true.
            stmt.bindLong(10, isSelect ? 1L : 0L);
        }

        Double totalPrice = entity.getTotalPrice();
        if (totalPrice != null) {
            stmt.bindDouble(11, totalPrice);
        }

        Date date = entity.getDate();
        if (date != null) {
            // Only getTime() milliseconds are kept. For example, a Date 1500 ms after the epoch is
            // stored as 1500.
            stmt.bindLong(12, date.getTime());
        }
        // The three counters are primitive ints with no null case, so they are bound
        // unconditionally to match their NOT NULL columns.
        stmt.bindLong(13, entity.getGoodcount());
        stmt.bindLong(14, entity.getNormalcount());
        stmt.bindLong(15, entity.getBadcount());
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the entity's block, at offset + 0. A NULL there yields a
        // null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    protected ProductEvent readEntity(Cursor cursor, int offset) {
        // The constructor arguments are read at offset + ordinal, so their order must stay in step
        // with Properties and createTable. For example, with offset 3 the name (ordinal 2) is read
        // from cursor column 5.
        ProductEvent entity = new ProductEvent(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // productImagePath
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // goodsInfo
            cursor.isNull(offset + 4) ? null : cursor.getDouble(offset + 4), // marketPrice
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // point
            cursor.isNull(offset + 6) ? null : cursor.getDouble(offset + 6), // price
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // count
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // number
            cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0, // isSelect
            cursor.isNull(offset + 10) ? null : cursor.getDouble(offset + 10), // totalPrice
            cursor.isNull(offset + 11) ? null : new Date(cursor.getLong(offset + 11)), // date
            cursor.getInt(offset + 12), // goodcount
            cursor.getInt(offset + 13), // normalcount
            cursor.getInt(offset + 14) // badcount
        );
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, ProductEvent entity, int offset) {
        // Same column mapping as the constructor variant, but it fills an existing entity in place
        // through its setters.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setProductImagePath(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setGoodsInfo(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMarketPrice(cursor.isNull(offset + 4) ? null : cursor.getDouble(offset + 4));
        entity.setPoint(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setPrice(cursor.isNull(offset + 6) ? null : cursor.getDouble(offset + 6));
        entity.setCount(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setNumber(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        // getShort(...) != 0 maps a stored 0 to false and any other value, such as 1, to true.
        entity.setIsSelect(cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0);
        entity.setTotalPrice(cursor.isNull(offset + 10) ? null : cursor.getDouble(offset + 10));
        // The stored milliseconds are wrapped in a new Date, so a stored 1500 gives back the
        // instant that was written.
        entity.setDate(cursor.isNull(offset + 11) ? null : new Date(cursor.getLong(offset + 11)));
        // Counters are read straight into ints, with no isNull check, matching their NOT NULL
        // columns.
        entity.setGoodcount(cursor.getInt(offset + 12));
        entity.setNormalcount(cursor.getInt(offset + 13));
        entity.setBadcount(cursor.getInt(offset + 14));
    }

    /** The id of a new row is its row id. */
    @Override
    protected Long updateKeyAfterInsert(ProductEvent entity, long rowId) {
        // Writes the generated row id into the entity so that later updates and deletes, which use
        // getKey, find this row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(ProductEvent entity) {
        // A null entity gives a null key instead of throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}

/*
 * Data holder for one product record as read and written by ProductEventDao and DBHelper. Every
 * field is reached only through plain getters and setters, with no checks or derived values. The
 * three rating counters are set only by the fifteen-argument constructor and their setters; the
 * twelve-argument constructor leaves them at 0, but toString prints all fifteen fields.
 */
package com.pelrenor.app.base.db;

import java.util.Date;

/**
 * 数据对象实体
 */
public class ProductEvent {


    /**
     * Boxed, so it stays null until set; DBHelper filters on it through Properties.Id and
     * getTypeId returns it.
     */
    private Long id;
    private String productImagePath;
    private String name;
    private String goodsInfo;
    /**
     * Boxed, so an unset price is null rather than 0; unboxing a null into a double throws
     * NullPointerException.
     */
    private Double marketPrice;
    private Integer point;
    private Double price;
    /**
     * Boxed like the prices, so callers that do arithmetic on it must handle null.
     */
    private Integer count;
    private String number;
    /**
     * A Boolean rather than a boolean, so it has three states; unboxing an unset value in a
     * condition throws NullPointerException.
     */
    private Boolean isSelect;
    private Double totalPrice;
    /**
     * DBHelper.getIphRegionList keeps rows whose date is no later than the moment the query is
     * built; in SQL a NULL date never satisfies that comparison, so undated rows drop out.
     */
    private Date date;
    /**
     * Primitive ints, so these three counters start at 0 and can never be null, unlike the boxed
     * fields above.
     */
    private int goodcount;
    private int normalcount;
    private int badcount;

    public int getGoodcount() {
        return goodcount;
    }

    public void setGoodcount(int goodcount) {
        this.goodcount = goodcount;
    }

    public int getNormalcount() {
        return normalcount;
    }

    public void setNormalcount(int normalcount) {
        this.normalcount = normalcount;
    }

    public int getBadcount() {
        return badcount;
    }

    public void setBadcount(int badcount) {
        this.badcount = badcount;
    }

    /**
     * Leaves every object field null and the three counters at 0.
     */
    public ProductEvent() {
    }

    /**
     * Sets only the id; all other object fields stay null.
     */
    public ProductEvent(Long id) {
        this.id = id;
    }

    /**
     * Sets the twelve object fields; goodcount, normalcount and badcount keep their default of 0.
     */
    public ProductEvent(Long id, String productImagePath, String name, String goodsInfo, Double marketPrice, Integer point, Double price, Integer count, String number, Boolean isSelect, Double totalPrice, Date date) {
        this.id = id;
        this.productImagePath = productImagePath;
        this.name = name;
        this.goodsInfo = goodsInfo;
        this.marketPrice = marketPrice;
        this.point = point;
        this.price = price;
        this.count = count;
        this.number = number;
        this.isSelect = isSelect;
        this.totalPrice = totalPrice;
        this.date = date;
    }

    /**
     * Same as the twelve-argument form, plus the three rating counters.
     */
    public ProductEvent(Long id, String productImagePath, String name, String goodsInfo, Double marketPrice, Integer point, Double price, Integer count, String number, Boolean isSelect, Double totalPrice, Date date, int goodcount, int normalcount, int badcount) {
        this.id = id;
        this.productImagePath = productImagePath;
        this.name = name;
        this.goodsInfo = goodsInfo;
        this.marketPrice = marketPrice;
        this.point = point;
        this.price = price;
        this.count = count;
        this.number = number;
        this.isSelect = isSelect;
        this.totalPrice = totalPrice;
        this.date = date;
        this.goodcount = goodcount;
        this.normalcount = normalcount;
        this.badcount = badcount;
    }

    @Override
    public String toString() {
        // String concatenation prints null fields as the text null, so an unset price shows as
        // price=null.
        return "ProductEvent [id=" + id + ", productImagePath="
                + productImagePath + ", name=" + name + ", goodsInfo="
                + goodsInfo + ", marketPrice=" + marketPrice + ", point="
                + point + ", price=" + price + ", count=" + count + ", number="
                + number + ", isSelect=" + isSelect + ", totalPrice="
                + totalPrice + ", date=" + date + ", goodcount=" + goodcount + ", normalcount=" + normalcount + ", badcount=" + badcount + "]";
    }

    /**
     * Returns the boxed id, which is null for an entity that was never given one.
     */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getProductImagePath() {
        return productImagePath;
    }

    public void setProductImagePath(String productImagePath) {
        this.productImagePath = productImagePath;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGoodsInfo() {
        return goodsInfo;
    }

    public void setGoodsInfo(String goodsInfo) {
        this.goodsInfo = goodsInfo;
    }

    public Double getMarketPrice() {
        return marketPrice;
    }

    public void setMarketPrice(Double marketPrice) {
        this.marketPrice = marketPrice;
    }

    public Integer getPoint() {
        return point;
    }

    public void setPoint(Integer point) {
        this.point = point;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    /**
     * Named getIsSelect, not isSelect, because the field is a boxed Boolean.
     */
    public Boolean getIsSelect() {
        return isSelect;
    }

    public void setIsSelect(Boolean isSelect) {
        this.isSelect = isSelect;
    }

    public Double getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(Double totalPrice) {
        this.totalPrice = totalPrice;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }


}

/*
 * Adds detail columns to the goods record, kept in their own ActiveAndroid table: market price,
 * brand, type, stock and description. Most fields are plain strings with matching getters and
 * setters. The exception is getMarketPrice, which reformats the stored text to two decimal places
 * on each read through an unstored DecimalFormat field.
 */
package org.minotra.edu.entity;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.text.DecimalFormat;

@Table(name = "goods_detail_info")
public class GoodsDetailInfo extends GoodsInfo {
    private static final long serialVersionUID = 1L;
    /**
     * Stored as raw text exactly as the setter receives it; only the getter formats it.
     */
    @Column
    private String MarketPrice;
    @Column
    private String BrandId;
//    品牌
    @Column
    private String BrandName;
    @Column
    private String GoodsTypeId;
    @Column
    private String GoodsTypeName;
    //    库存
    @Column
    private String GoodsStock;
    @Column
    private String GoodsDescription;
    //    格式化小数点后两位
    private DecimalFormat decimalFormat = new DecimalFormat("0.00");

    public String getMarketPrice() {
        return decimalFormat.format(Float.parseFloat(MarketPrice));
    }

    public void setMarketPrice(String marketPrice) {
        MarketPrice = marketPrice;
    }

    public String getBrandId() {
        return BrandId;
    }

    public void setBrandId(String brandId) {
        BrandId = brandId;
    }

    public String getBrandName() {
        return BrandName;
    }

    public void setBrandName(String brandName) {
        BrandName = brandName;
    }

    public String getGoodsTypeId() {
        return GoodsTypeId;
    }

    public void setGoodsTypeId(String goodsTypeId) {
        GoodsTypeId = goodsTypeId;
    }

    public String getGoodsTypeName() {
        return GoodsTypeName;
    }

    public void setGoodsTypeName(String goodsTypeName) {
        GoodsTypeName = goodsTypeName;
    }

    public String getGoodsStock() {
        return GoodsStock;
    }

    public void setGoodsStock(String goodsStock) {
        GoodsStock = goodsStock;
    }

    public String getGoodsDescription() {
        return GoodsDescription;
    }

    public void setGoodsDescription(String goodsDescription) {
        GoodsDescription = goodsDescription;
    }
}

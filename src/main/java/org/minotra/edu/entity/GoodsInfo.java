/*
 * Describes one goods item, stored as an ActiveAndroid model in the goods_info table and also
 * Serializable. It carries count, number, name, id, price, picture and summary, each with a plain
 * getter and setter. GoodsDetailInfo extends it with more columns.
 */
package org.minotra.edu.entity;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;

/**
 * 商品信息实体类
 */
@Table(name = "goods_info")
public class GoodsInfo extends Model implements Serializable {
    /**
     * A fixed serial version keeps serialized instances readable while the fields keep their
     * types.
     */
    private static final long serialVersionUID = 1L;
    /**
     * 商品数量
     */
    @Column
    private int GoodsCount;
    /**
     * 商品编号
     */
    @Column
    private String GoodsNo;
    /**
     * 商品名称
     */
    @Column
    private String GoodsName;
    /**
     * 商品ID
     */
    @Column
    private String GoodsId;
    /**
     * 商品价格
     */
    @Column
    private String GoodsPrice;
    /**
     * 商品图片
     */
    @Column
    private String GoodsPic;
    /**
     * 商品描述
     */
    @Column
    private String GoodsSummary;


    /**
     * GoodsCount is the only numeric field; every other value is kept as a string.
     */
    public int getGoodsCount() {
        return GoodsCount;
    }

    public void setGoodsCount(int goodsCount) {
        GoodsCount = goodsCount;
    }

    public String getGoodsNo() {
        return GoodsNo;
    }

    public void setGoodsNo(String goodsNo) {
        GoodsNo = goodsNo;
    }

    public String getGoodsName() {
        return GoodsName;
    }

    public void setGoodsName(String goodsName) {
        GoodsName = goodsName;
    }

    /**
     * GoodsId is a separate string column; the row's own database id comes from ActiveAndroid's
     * Model.
     */
    public String getGoodsId() {
        return GoodsId;
    }

    public void setGoodsId(String goodsId) {
        GoodsId = goodsId;
    }

    /**
     * Because the price is held as text, any arithmetic on it requires the caller to parse it
     * first.
     */
    public String getGoodsPrice() {
        return GoodsPrice;
    }

    public void setGoodsPrice(String goodsPrice) {
        GoodsPrice = goodsPrice;
    }

    public String getGoodsPic() {
        return GoodsPic;
    }

    public void setGoodsPic(String goodsPic) {
        GoodsPic = goodsPic;
    }

    public String getGoodsSummary() {
        return GoodsSummary;
    }

    public void setGoodsSummary(String goodsSummary) {
        GoodsSummary = goodsSummary;
    }
}

/*
 * Order record. Its three @Column fields are stored in the ActiveAndroid table order_info, while
 * the goods list is held only in memory. JsonParse.parseJsonToOrderInfoList builds it, filling the
 * goods list from each order's OrderDetail array.
 */
package org.minotra.edu.entity;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;
import java.util.List;

/**
 * 商品订单；GoodsInfoList 为订单商品，不存入数据库
 */
@Table(name = "order_info")
public class OrderInfo extends Model implements Serializable {
    private static final long serialVersionUID = 1L;

    @Column
    private String OrderNo;
    /**
     * The total stays a String as sent by the server, so any arithmetic needs an explicit parse.
     */
    @Column
    private String TotalPrice;
    @Column
    private String OrderStatus;
    private List<GoodsInfo> GoodsInfoList;

    public String getOrderNo() {
        return OrderNo;
    }

    public void setOrderNo(String OrderNo) {
        this.OrderNo = OrderNo;
    }

    public String getTotalPrice() {
        return TotalPrice;
    }

    public void setTotalPrice(String TotalPrice) {
        this.TotalPrice = TotalPrice;
    }

    public String getOrderStatus() {
        return OrderStatus;
    }

    public void setOrderStatus(String OrderStatus) {
        this.OrderStatus = OrderStatus;
    }

    public List<GoodsInfo> getGoodsInfoList() {
        return GoodsInfoList;
    }

    public void setGoodsInfoList(List<GoodsInfo> GoodsInfoList) {
        this.GoodsInfoList = GoodsInfoList;
    }
}

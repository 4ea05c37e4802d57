/*
 * Extends the order record with the receiver's name, address and mobile number and the payment
 * method, in its own order_detail_info table. It implements Serializable with its own
 * serialVersionUID. All four added fields are plain strings with getters and setters.
 */
package org.minotra.edu.entity;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;

/**
 * 商品订单实体类详情
 */
@Table(name = "order_detail_info")
public class OrderDetailInfo extends OrderInfo implements Serializable {

    private static final long serialVersionUID = 1L;
    //    收货人
    @Column
    private String ReceName;
    //    收货地址
    @Column
    private String ReceAddress;
    //    收货手机
    @Column
    private String ReceMobile;
    //    支付方式
    @Column
    private String PayMethod;

    public String getReceName() {
        return ReceName;
    }

    public void setReceName(String receName) {
        ReceName = receName;
    }

    public String getReceAddress() {
        return ReceAddress;
    }

    public void setReceAddress(String receAddress) {
        ReceAddress = receAddress;
    }

    public String getReceMobile() {
        return ReceMobile;
    }

    public void setReceMobile(String receMobile) {
        ReceMobile = receMobile;
    }

    /**
     * Payment method is a free string, so its accepted values are not limited here.
     */
    public String getPayMethod() {
        return PayMethod;
    }

    public void setPayMethod(String payMethod) {
        PayMethod = payMethod;
    }
}

/*
 * Serializable id/name pair for a goods category, built from JSON by
 * JsonParse.parseJsonToCategoryInfoList.
 */
package org.minotra.edu.entity;


import java.io.Serializable;

/**
 * 商品分类
 */
public class CategoryInfo implements Serializable {
    /**
     * The fixed version id keeps any Java-serialized copies readable after the class changes.
     */
    private static final long serialVersionUID = 1L;

    private String CategoryId;
    private String CategoryName;

    public String getCategoryId() {
        return CategoryId;
    }

    public void setCategoryId(String CategoryId) {
        this.CategoryId = CategoryId;
    }

    public String getCategoryName() {
        return CategoryName;
    }

    public void setCategoryName(String CategoryName) {
        this.CategoryName = CategoryName;
    }
}

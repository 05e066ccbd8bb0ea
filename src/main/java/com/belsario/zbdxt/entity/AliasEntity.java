/*
 * Holds six string values as a plain serializable bean, each read and written through its own
 * getter and setter with no checking or conversion.
 */
package com.belsario.zbdxt.entity;

import java.io.Serializable;

/**
 * 推送别名与标签，由网页通过 xgJpushInit 传入
 */
public class AliasEntity implements Serializable {

    /**
     * Every field starts as null and stays so until its setter runs; no setter trims or validates
     * its argument.
     */
    private String id;
    private String all;
    private String xydm;
    /**
     * The underscored names carry into the accessors, as getSome_xy, so bean-style property names
     * match the field names exactly.
     */
    private String some_xy;
    private String some_zy;
    private String some_bj;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAll() {
        return all;
    }

    public void setAll(String all) {
        this.all = all;
    }

    public String getXydm() {
        return xydm;
    }

    public void setXydm(String xydm) {
        this.xydm = xydm;
    }

    public String getSome_xy() {
        return some_xy;
    }

    public void setSome_xy(String some_xy) {
        this.some_xy = some_xy;
    }

    public String getSome_zy() {
        return some_zy;
    }

    public void setSome_zy(String some_zy) {
        this.some_zy = some_zy;
    }

    public String getSome_bj() {
        return some_bj;
    }

    public void setSome_bj(String some_bj) {
        this.some_bj = some_bj;
    }
}

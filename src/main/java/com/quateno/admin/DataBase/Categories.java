/*
 * Holds a category's id and name as text, filled by Parser from the JSON fields id and t.
 */
package com.quateno.admin.DataBase;

public class Categories {

    private String cid;
    private String name;

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getname() {
        return name;
    }

    public void setname(String name) {
        this.name = name;
    }
}

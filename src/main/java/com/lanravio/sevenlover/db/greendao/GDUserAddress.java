/*
 * Plain holder for one USER_ADDRESS row, filled and read by GDUserAddressDao; the DAO leaves a
 * null id unbound on insert and then writes the new row id back into it.
 */
package com.lanravio.sevenlover.db.greendao;

/**
 * An address row.
 */
public class GDUserAddress {

    private Long id;
    private String address;

    public GDUserAddress() {
    }

    public GDUserAddress(Long id) {
        this.id = id;
    }

    public GDUserAddress(Long id, String address) {
        this.id = id;
        this.address = address;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}

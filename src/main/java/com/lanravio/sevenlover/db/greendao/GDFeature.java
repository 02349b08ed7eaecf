package com.lanravio.sevenlover.db.greendao;

/**
 * A feature tag (date022 item). Field names are also the JSON names of the server's items.
 */
public class GDFeature {

    private Long id;
    private int gender;
    private String remark;

    public GDFeature() {
    }

    public GDFeature(Long id) {
        this.id = id;
    }

    public GDFeature(Long id, int gender, String remark) {
        this.id = id;
        this.gender = gender;
        this.remark = remark;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}

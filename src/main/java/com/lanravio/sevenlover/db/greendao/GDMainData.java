package com.lanravio.sevenlover.db.greendao;

/**
 * A main-page row. Holds only its key, so subclasses parsed by Gson keep their own field names.
 */
public class GDMainData {

    private Long id;

    public GDMainData() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}

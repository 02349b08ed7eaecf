/*
 * Plain entity for one stored draft row: a nullable row id, the owner id, the module id and the
 * draft text. GDDraftDao reads and writes these fields in this same order against the Draft table.
 */
package com.lanravio.sevenlover.db.greendao;

/**
 * Unsent input of one module (a chat, keyed by the contact JID) for one owner.
 */
public class GDDraft {

    /**
     * May stay null before the first insert; GDDraftDao.updateKeyAfterInsert then fills it with
     * the SQLite row id.
     */
    private Long id;
    protected String owerId;
    protected String moduleId;
    private String content;

    public GDDraft() {
    }

    public GDDraft(Long id) {
        this.id = id;
    }

    public GDDraft(Long id, String owerId, String moduleId, String content) {
        this.id = id;
        this.owerId = owerId;
        this.moduleId = moduleId;
        this.content = content;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getOwerId() {
        return owerId;
    }

    public void setOwerId(String owerId) {
        this.owerId = owerId;
    }

    public String getModuleId() {
        return moduleId;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}

/*
 * Draft entity that, when constructed, records the current user's id as owner together with the
 * caller's module id.
 */
package com.lanravio.sevenlover.db;

import com.lanravio.sevenlover.User;
import com.lanravio.sevenlover.db.greendao.GDDraft;

public class Draft extends GDDraft {

    /**
     * 构造草稿
     *
     * @param moduleId 草稿数据模块id，区分各模块草稿
     */
    public Draft(String moduleId) {
        // User.get() must return a user here, since its id is read during construction.
        owerId = User.get().getId();
        this.moduleId = moduleId;
    }
}

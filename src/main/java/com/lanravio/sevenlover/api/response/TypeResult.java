package com.lanravio.sevenlover.api.response;

import com.lanravio.sevenlover.api.entity.Type;

import java.util.List;

/**
 * Unpaged body of Type items; items stays null until set.
 */
public class TypeResult implements ResponseBody {
    private List<Type> items;

    public List<Type> getItems() {
        return items;
    }
}

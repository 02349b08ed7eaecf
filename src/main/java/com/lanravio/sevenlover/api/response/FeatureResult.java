package com.lanravio.sevenlover.api.response;

import com.lanravio.sevenlover.api.entity.Feature;

import java.util.List;

/**
 * Unpaged body of Feature items; items stays null until set.
 */
public class FeatureResult implements ResponseBody {
    private List<Feature> items;

    public List<Feature> getItems() {
        return items;
    }
}

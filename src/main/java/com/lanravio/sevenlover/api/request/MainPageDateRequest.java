/*
 * Filters for one page of the home list. Paging comes from the parent body, so a new request asks
 * for page 1 of 10 unless it is changed. Every filter is text, gender included.
 */
package com.lanravio.sevenlover.api.request;

/**
 * 首页列表 Request体
 */
public class MainPageDateRequest extends PageableRequestBody {
    private String feature;
    private String type;
    // 要显示的性别: 0表示女, 1表示男
    private String gender;
    private String area;
    private String is_default;

    public void setFeature(String feature) {
        this.feature = feature;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setIs_default(String is_default) {
        this.is_default = is_default;
    }
}

package com.lanravio.sevenlover.api.entity;

import com.lanravio.sevenlover.db.greendao.GDFeature;

/**
 * 特色列表
 */
public class Feature extends GDFeature{
}

package com.lanravio.sevenlover.api.entity;

import com.lanravio.sevenlover.db.greendao.GDType;

/**
 * 类型列表
 *
 */
public class Type extends GDType{
}

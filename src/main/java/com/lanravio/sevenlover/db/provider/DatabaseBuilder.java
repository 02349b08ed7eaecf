package com.lanravio.sevenlover.db.provider;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Maps between a provider row and an object.
 */
public abstract class DatabaseBuilder<T> {

	/**
	 * Builds an object from the cursor's current row.
	 */
	public abstract T build(Cursor cursor);

	/**
	 * The column values of an object.
	 */
	public abstract ContentValues deconstruct(T t);
}

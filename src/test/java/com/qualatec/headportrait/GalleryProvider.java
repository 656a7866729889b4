/*
 * A minimal ContentProvider: every query returns a one-row cursor with a single MediaStore DATA
 * column holding the URI's path. Every type is reported as image/jpeg, and inserts, deletes and
 * updates change nothing.
 */
package com.qualatec.headportrait;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Test stand-in for the gallery's content provider: content://gallery.standin/PATH answers
 * MediaStore's _data column with PATH, the picked picture's file.
 */
public class GalleryProvider extends ContentProvider {
	public static final String AUTHORITY = "gallery.standin";

	public static Uri uriOf(String path) {
		return Uri.parse("content://" + AUTHORITY + path);
	}

	public boolean onCreate() {
		return true;
	}

	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		// Projection, selection and order are ignored, so a caller that reads the DATA column by
		// name gets the path whatever it asked for.
		MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
		c.addRow(new Object[] { uri.getPath() });
		return c;
	}

	public String getType(Uri uri) {
		return "image/jpeg";
	}

	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}

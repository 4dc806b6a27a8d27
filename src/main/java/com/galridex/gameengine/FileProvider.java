/*
 * Serves files like the support library FileProvider, but wraps each query result in an in-memory
 * cursor that has a "_data" column as well. The original values are copied row by row as strings,
 * and the added column is left null, since each row only gets values for the original columns.
 */
package com.galridex.gameengine;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.Arrays;

public class FileProvider extends android.support.v4.content.FileProvider {
    
    // Copies the query result into a cursor that also has a "_data" column
    @Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
    	Cursor c = super.query(uri, projection, selection, selectionArgs, sortOrder);
    	String[] origProjection = c.getColumnNames();
    	String[] newProjection = addDataColumn(origProjection);
    	MatrixCursor mc = new MatrixCursor(newProjection, c.getCount());
    	// Moves before the first row so the while loop visits every row, including the first.
    	c.moveToPosition(-1);
    	while(c.moveToNext()) {
    		MatrixCursor.RowBuilder rb = mc.newRow();
    		for(int i = 0; i < origProjection.length; i++) {
    			// Every value is read with getString, so numeric columns such as a size come back
    			// as strings.
    			rb.add(c.getString(i));
    		}
    	}
    	
    	return mc;
	}

	// Returns the projection with "_data" appended unless it already contains it
	private String[] addDataColumn(String[] origProjection) {
		for(int i = 0, s = origProjection.length; i < s; i++) {
    		if("_data".equals(origProjection[i])) {
    			// If "_data" is already present, the projection is returned unchanged and no extra
    			// column is added.
    			return origProjection;
    		}
    	}
    	String[] newProjection = Arrays.copyOf(origProjection, origProjection.length + 1);
    	newProjection[origProjection.length] = "_data";
    	return newProjection;
	}
	
}

/*
 * Converts a pattern, a list of PatternCell objects on a three-column grid, to and from compact
 * forms by numbering each cell as row * 3 + column. toJson and fromJson are inverses: toJson
 * writes each number as a JSON string, and fromJson splits it back with division and remainder by
 * 3. toByteString writes the same numbers as raw bytes in a String.
 */
package com.mibetro.sandbox.cache;

import com.mibetro.sandbox.view.PatternCell;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONTokener;

public final class CellJsonCodec {

	/**
     * Encodes the list of cells to a JSON array of strings, each cell stored
     * as row * 3 + column.
     * 
     * @param pattern
     *            a list of cells
     * @return JSON string of the pattern
     */
    public static String toJson(List pattern) {
        if (pattern != null) {
            int size = pattern.size();
            JSONArray json = new JSONArray();
            for (int i = 0; i < size; i++) {
                PatternCell cell = (PatternCell) pattern.get(i);
                // Example: row 2, column 1 becomes 3 * 2 + 1 = 7 and is stored as the string "7",
                // not as a JSON number.
                json.put(Integer.toString(3 * cell.getRow() + cell.getColumn()));
            }
            return json.toString();
        } else {
            // A null list yields an empty string rather than an empty JSON array.
            return "";
        }
    }

    /**
     * Decodes the list of cells from JSON string
     * 
     * @param pattern
     *            a JSON string
     * @return a list of cells that the string represents
     */
    public static List fromJson(String pattern) {
        List results = new ArrayList();
        try {
            JSONArray json = (JSONArray) new JSONTokener(pattern).nextValue();
            for (int i = 0; i < json.length(); i++) {
                int cellNumber = Integer.valueOf(json.getString(i));
                // Reverses the numbering: for 7, 7 / 3 = 2 is the row and 7 % 3 = 1 the column.
                results.add(PatternCell.of(cellNumber / 3, cellNumber % 3));
            }
        } catch (NumberFormatException eh) {
            // On a bad element the stack trace is printed and the cells decoded so far are
            // returned, so the caller gets a possibly shorter list instead of an exception.
            eh.printStackTrace();
        } catch (JSONException eh) {
            eh.printStackTrace();
        }
        return results;
    }

    /**
     * Encodes the list of cells into a byte representation string, one byte
     * per cell holding row * 3 + column.
     * 
     * @param pattern
     *            a list of cells
     * @return byte representation of the list of cells
     */
    public static String toByteString(List pattern) {
        if (pattern != null) {
            int size = pattern.size();
            byte[] cellNumbers = new byte[size];
            for (int i = 0; i < size; i++) {
                PatternCell cell = (PatternCell) pattern.get(i);
                // The cast keeps only the low 8 bits, which hold the cell number unchanged while
                // it is below 128.
                cellNumbers[i] = (byte) (3 * cell.getRow() + cell.getColumn());
            }

            return new String(cellNumbers);
        } else {
            return "";
        }
    }
}

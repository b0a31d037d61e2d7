/*
 * Two view modes: GRID has ordinal 0, GALLERY ordinal 1.
 */
package com.mibetro.sandbox;

enum ViewMode {
	GRID, GALLERY;
}

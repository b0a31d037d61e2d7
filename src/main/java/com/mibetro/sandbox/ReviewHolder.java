/*
 * Public holder keeping one FamilyAppReview reference, set only at construction.
 */
package com.mibetro.sandbox;

public final class ReviewHolder {
		private FamilyAppReview review;
		
		public ReviewHolder(FamilyAppReview review) {
			this.review = review;
		}
	
}

/*
 * Orders Integers from largest to smallest by swapping the compareTo operands: comparing 3 with 5
 * gives a positive value, so 5 sorts first.
 */
package com.pelrarel.kangaroo.game;

import java.util.Comparator;

class ReverseIntegerComparator implements Comparator<Integer> {
	
	final FlashcardGameFragment owner;
	
	ReverseIntegerComparator(FlashcardGameFragment owner) {
		this.owner = owner;
	}
	
	@Override
    public int compare(final Integer o1, final Integer o2) {
        return o2.compareTo(o1);
    }

}

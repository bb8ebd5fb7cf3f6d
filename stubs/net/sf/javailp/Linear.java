/* Stand-in for JavaILP (net.sf.javailp), written for this project; problems are solved through ojAlgo. */
package net.sf.javailp;

import java.util.ArrayList;
import java.util.List;

/** A linear expression: a sum of terms, kept in the order they were added. */
public class Linear {

	private final List<Term> terms = new ArrayList<>();

	/** Creates an empty expression. */
	public Linear() {
	}

	/**
	 * Appends a term; a variable added twice counts with the sum of its coefficients.
	 * @param coefficient the coefficient
	 * @param variable the variable, e.g. a String
	 */
	public void add(Number coefficient, Object variable) {
		terms.add(new Term(coefficient, variable));
	}

	/** @return the number of terms */
	public int size() {
		return terms.size();
	}

	/**
	 * @param index the term position, from 0
	 * @return the term at that position
	 */
	public Term get(int index) {
		return terms.get(index);
	}
}

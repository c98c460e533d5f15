/*
 * Declares a single callback, doChange, receiving two int values.
 */
package com.nordenia.wlbmiddleware.view;

public interface LayoutChangeListener {
	
    public void doChange(int i, int j);
}

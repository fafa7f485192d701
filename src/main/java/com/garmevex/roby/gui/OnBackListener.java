/*
 * Single callback for code that reacts to a back press.
 */
package com.garmevex.roby.gui;

public interface OnBackListener
{
	public void onBackPressed();
}

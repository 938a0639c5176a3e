/*
 * Holder for one board point: a fixed index, a settable position and view, and an occupied flag
 * that BoardUtils reads. Position defaults to 0,0 and occupied to false.
 */
package com.selrivio.threemenmorrisnew.threedicescommon;

import android.view.View;

public class Cell {

	private int index;
	private float posX;
	private float posY;
	private View view;
	private boolean occupied;

	public Cell(int index) {
		this.index = index;
	}

	public int getIndex() {
		return index;
	}

	public void setPosX(float posX) {
		this.posX = posX;
	}

	public void setView(View view) {
		this.view = view;
	}

	public void setOccupied(boolean occupied) {
		this.occupied = occupied;
	}

	public float getPosX() {
		return posX;
	}

	public void setPosY(float posY) {
		this.posY = posY;
	}

	public float getPosY() {
		return posY;
	}

	public View getView() {
		return view;
	}

	public boolean isOccupied() {
		return occupied;
	}

}

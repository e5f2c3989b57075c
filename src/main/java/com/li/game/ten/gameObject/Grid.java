/*
 * A board cell for GameView and GameRunView, which keep these in an array indexed [x][y] where a
 * null slot is an empty cell.
 */
package com.li.game.ten.gameObject;

/**
 * 方块: a number (value) in column x, row y of the board.
 *
 */
public class Grid {
	private int x;
	private int y;
	private int value;
	
	public Grid(int x, int y, int value){
		this.x = x;
		this.y = y;
		this.value = value;
	}
	
	public Grid(int x, int y){
		this(x, y, 0);
	}

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}
	
	/**
	 * Same column.
	 */
	public boolean isSamePosition(int x){
		return this.x == x;
	}
	
	public boolean isSamePosition(int x, int y){
		return this.x == x && this.y == y;
	}
	
	public boolean isSamePosition(Grid grid){
		// A null grid never matches, so callers need no null check first.
		return grid != null && isSamePosition(grid.getX(), grid.getY());
	}
	
	public Grid copyGrid(){
		// Makes a new object with the same fields, so a later setX, setY or setValue on one leaves
		// the other unchanged.
		return new Grid(x, y, value);
	}
}

/*
 * Keeps one row of GRID_COUNT blocks, indexed by x, all at y 0 and seeded with lowest-tier random
 * values. removeGrid swaps a shared placeholder into a slot and remembers that slot. addNewGrid
 * then refills that one slot with a value drawn for the given score, so the two calls are meant to
 * alternate.
 */
package com.li.game.ten.gameObject;

import com.li.game.ten.domain.Constant;
import com.li.game.ten.manager.BitmapManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 方块地图
 *
 */
public class GridMap {
	private List<Grid> list = new ArrayList<Grid>(Constant.GRID_COUNT);
	/**
	 * -1 means no slot is waiting to be refilled.
	 */
	private int removeIndex = -1;
	/**
	 * One placeholder instance with value -1 fills every emptied slot.
	 */
	private Grid emptyGrid = new Grid(0, 0, -1);
	
	public GridMap(){
		list.clear();
		for(int i = 0; i < Constant.GRID_COUNT; i++){
			int value = BitmapManager.getInstance().randomValue(0);
			Grid grid = new Grid(i, 0, value);
			list.add(grid);
		}
	}
	
	public List<Grid> getList() {
		return list;
	}

	public Grid getGridByXY(int x, int y){
		for(Grid grid : list){
			if (grid.isSamePosition(x)) {
				return grid;
			}
		}
		return null;
	}
	
	public Grid removeGrid(Grid grid){
		if (grid == null) {
			return null;
		}
		// The block's x coordinate is used as its list index, so a grid whose x lies outside
		// 0..size-1 is ignored and null is returned.
		int index = grid.getX();
		if (index < 0 || index >= list.size()) {
			return null;
		}
		Grid removeGrid = list.get(index);
		list.set(index, emptyGrid);
		// Only the latest removal is remembered; a second removal before addNewGrid replaces the
		// index, and the earlier slot keeps the placeholder.
		removeIndex = index;
		return removeGrid;
	}
	
	public void addNewGrid(int score){
		if (removeIndex != -1) {
			int value = BitmapManager.getInstance().randomValue(score);
			Grid grid = new Grid(removeIndex, 0, value);
			list.set(removeIndex, grid);
			removeIndex = -1;
		}
	}
	
}

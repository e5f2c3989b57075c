/*
 * One cell record for PathUtil.findPath, whose answer is a list of these from start to end, as
 * GameRunTest reads it.
 */
package com.li.game.ten.domain;

/**
 * 路径节点: a cell of PathUtil's search, with its cost so far (G), its estimate to the end (H)
 * and their sum (F).
 *
 */
public class NodeInfo {
	private int x;
	private int y;
	private int G;
	private int H;
	private int F;
	private NodeInfo parent;
	
	public NodeInfo(int x, int y){
		this.x = x;
		this.y = y;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getG() {
		return G;
	}

	public void setG(int g) {
		G = g;
	}

	public int getH() {
		return H;
	}

	public void setH(int h) {
		H = h;
	}

	public int getF() {
		return F;
	}
	
	/**
	 * F changes only here and never in setG or setH, so call this after both are set or F keeps
	 * the old sum.
	 */
	public void calcF(){
		F = G + H;
	}

	public NodeInfo getParent() {
		return parent;
	}

	public void setParent(NodeInfo parent) {
		this.parent = parent;
	}
}

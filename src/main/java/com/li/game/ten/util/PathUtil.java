package com.li.game.ten.util;

import com.li.game.ten.domain.NodeInfo;
import com.li.game.ten.gameObject.Grid;

import java.util.ArrayList;
import java.util.List;

/**
 * A*-style search on a 4-neighbour grid, with a cost of STEP per move and a Manhattan estimate.
 */
public class PathUtil {

	private static final int STEP = 10;
	
	/**
	 * @Description: 查找最短路径
	 * @param arr 障碍物
	 * @param startGrid 开始格子
	 * @param endGrid 结束格子
	 * @return 路径节点列表，找不到路径时为null
	 */
	public static List<NodeInfo> findPath(Grid[][] arr, Grid startGrid, Grid endGrid) {

		final NodeInfo start = new NodeInfo(startGrid.getX(), startGrid.getY());

		final NodeInfo end = new NodeInfo(endGrid.getX(), endGrid.getY());

		List<NodeInfo> openList = new ArrayList<NodeInfo>();       //开始列表
		List<NodeInfo> closeList = new ArrayList<NodeInfo>();      //结束列表
		// 把起点加入 open list
		openList.add(start);

		// 主循环,每一轮检查1个点
		int i = 0;
		for (; openList.size() > 0; i++) {

			// Caps the search at 100 expansions; a longer search returns null.
			if (i == 100) {
				break;
			}
			// 在 open list 中查找 最小路径F值的节点
			NodeInfo minPathNode = findMinPathNode(openList);
			// Returns null only if every open node has F equal to Integer.MAX_VALUE.
			if (minPathNode == null) {
				return null;
			}
			// 将点a从开放列表移入关闭列表。
			openList.remove(minPathNode);
			closeList.add(minPathNode);
			// 查找邻近的点
			List<NodeInfo> aroundNodes = findAroundNodes(arr, closeList,
					minPathNode);

			for (NodeInfo node : aroundNodes) {

				//如果节点在 open list中，看看这条路径是否更优，如果更优，则更新此节点的父节是为a点，并更新G、F值
				if (exists(openList, node)) {
					foundPoint(minPathNode,find(openList,node));
				} else {
					// 如果节点不在 open list 中, 添加它到open list
					notFoundPoint(openList,minPathNode,end,node);
				}
			}
			
			// The end cell enters the open list only through canReach, so it must be an empty
			// (null) cell for a result. The returned list is the path traced back from end through
			// its parents, start first and end last.
			NodeInfo point = find(openList,end);
			if(point != null){
				List<NodeInfo> path = new ArrayList<NodeInfo>();
				for (; point != null; point = point.getParent()) {
					path.add(0, point);
				}
				return path;
			}
		}

		return null;
	}
	
	private static NodeInfo find(List<NodeInfo> nodes, NodeInfo point) {
		for (NodeInfo n : nodes) {
			if (n.getX() == point.getX() && n.getY() == point.getY()) {
				return n;
			}
		}
		return null;
	}

	/**
	 * @Description: 节点在open list中,当前点作为父节点,看有没有路径更好
	 */
	private static void foundPoint(NodeInfo tempStart, NodeInfo node) {
		
		int G = calcG(tempStart);
		if (G < node.getG()) {
			node.setParent(tempStart);
			node.setG(G);
			node.calcF();
		}
	}
	
	/**
	 * @Description: 节点不在open list中,添加它到open list
	 */
	private static void notFoundPoint(List<NodeInfo> openList,NodeInfo tempStart,NodeInfo end, NodeInfo node) {
		
		node.setParent(tempStart);

		// 计算G
		int G = calcG(tempStart);
		node.setG(G);

		// 计算H
		int H = calcH(end, node);
		node.setH(H);

		// 计算F
		node.calcF();
		openList.add(node);
	}

	/**
	 * @Description: 计算G的值,这里使用的是格子计数法
	 * @param node
	 *            当前节点
	 * @return G值
	 */
	private static int calcG(NodeInfo node) {
		// 规定：正上正下左右走一个单位，G值+10

		int G = STEP;
		int parentG = node.getG(); // 走到当前节点的G值,起点为0
		G += parentG;

		return G;
	}

	/**
	 * @Description: 计算H的值,Manhattan规则，直接返回结果
	 * @param end
	 *            结束坐标点
	 * @param point
	 *            当前坐标点
	 * @return H值
	 */
	private static int calcH(NodeInfo end, NodeInfo point) {
		// For example, dx 2 and dy 3 give 5 steps, so H = 50.
		int step = Math.abs(point.getX() - end.getX())
				+ Math.abs(point.getY() - end.getY());

		return step * STEP;
	}

	private static boolean exists(List<NodeInfo> nodes, NodeInfo node) {
		for (NodeInfo n : nodes) {
			if (n.getX() == node.getX() && n.getY() == node.getY()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @Description: 查找邻近的点
	 */
	private static List<NodeInfo> findAroundNodes(Grid[][] arr,
			List<NodeInfo> cloneCloseList, NodeInfo minPathNode) {
		List<NodeInfo> nodeList = new ArrayList<NodeInfo>();
		int x, y;

		// 上
		x = minPathNode.getX();
		y = minPathNode.getY() - 1;
		if (canReach(arr, x, y) && !exists(cloneCloseList, x, y)) {
			nodeList.add(new NodeInfo(x, y));
		}

		// 下
		x = minPathNode.getX();
		y = minPathNode.getY() + 1;
		if (canReach(arr, x, y) && !exists(cloneCloseList, x, y)) {
			nodeList.add(new NodeInfo(x, y));
		}

		// 左
		x = minPathNode.getX() - 1;
		y = minPathNode.getY();
		if (canReach(arr, x, y) && !exists(cloneCloseList, x, y)) {
			nodeList.add(new NodeInfo(x, y));
		}

		// 右
		x = minPathNode.getX() + 1;
		y = minPathNode.getY();
		if (canReach(arr, x, y) && !exists(cloneCloseList, x, y)) {
			nodeList.add(new NodeInfo(x, y));
		}

		return nodeList;
	}

	private static boolean exists(List<NodeInfo> nodes, int x, int y) {
		for (NodeInfo n : nodes) {
			if (n.getX() == x && n.getY() == y) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * @Description: 查找此节点是否可以走
	 * @param arr 阻碍物
	 * @param x
	 * @param y
	 */
	private static boolean canReach(Grid[][] arr, int x, int y) {
		// Indexed as arr[x][y]; the y bound comes from arr[0], so rows are assumed to be equal
		// length. Any non-null Grid blocks the cell.
		if (x < 0 || x >= arr.length || y < 0 || y >= arr[0].length) {
			return false;
		} else if (arr[x][y] != null) {
			return false;
		} else {
			return true;
		}
	}

	private static NodeInfo findMinPathNode(List<NodeInfo> openList) {
		
		int f = Integer.MAX_VALUE;
		NodeInfo minNode = null;
		
		// Scans backwards with a strict <, so among equal F values the node added last wins.
		for (int i = openList.size()-1; i >= 0; i--) {
			NodeInfo tempNode = openList.get(i);
			if (tempNode.getF() < f) {
				minNode = tempNode;
				f = tempNode.getF();
			}
		}

		return minNode;
	}

}

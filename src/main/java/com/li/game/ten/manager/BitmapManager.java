/*
 * Singleton that decodes the background image, renders number, selection and falling tiles at grid
 * width, and caches them by drawable id; it also picks the numbers for new blocks. setContext must
 * be called before any image is created. init must run after Constant.SCREEN_WIDTH is known,
 * because it derives GRID_WIDTH and fills the tables the getters read. randomGridList picks up to
 * RANDOM_COUNT empty cells and gives each a value from 1 to 9 that does not add up to MERGE_VALUE
 * with any orthogonal neighbour, whether that neighbour is on the board or was picked earlier in
 * the same call.
 */
package com.li.game.ten.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.li.game.ten.R;
import com.li.game.ten.domain.Constant;
import com.li.game.ten.gameObject.Grid;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 位图管理器
 *
 */
public class BitmapManager {
	private static BitmapManager bitmapManager = new BitmapManager(); // 图片管理器
	private Context context;
	private boolean isLoad = true; // 是否需要加载
	public Bitmap bgBitmap;
	private Random random = new Random();
	/**
	 * 数字位图容器
	 */
	private Map<Integer, Bitmap> bitmapMapContainer = new HashMap<Integer, Bitmap>();
	/**
	 * Maps the numbers 1 to 9 to their drawable ids; init fills it.
	 */
	private Map<Integer, Integer> numMap = new HashMap<Integer, Integer>();
	/**
	 * Drawable ids for the falling animation, picked by frame number modulo the list size.
	 */
	private List<Integer> downList = new ArrayList<Integer>();
	/**
	 * 增信数字索引,规则如下：
	 * 1、小于等于100分，值为1,9
	 * 2、小于等于400分，增加值为2,8
	 * 3、小于等于800分，增加值为3,7
	 * 4、小于等于1000分，增加值为4,6
	 * 5、大于1000分，增加值为5
	 */
	private int[] indexArr1 = new int[]{1, 9};
	/**
	 * Each array contains all the values of the tier before it, and draws are uniform within an
	 * array. For example, a score of 250 uses indexArr2, so 2 comes up one time in four.
	 */
	private int[] indexArr2 = new int[]{1, 2, 8, 9};
	private int[] indexArr3 = new int[]{1, 2, 3, 7, 8, 9};
	private int[] indexArr4 = new int[]{1, 2, 3, 4, 6, 7, 8, 9};
	private int[] indexArr5 = new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9};
	
	private BitmapManager(){
	}
	
	public static BitmapManager getInstance(){
		return bitmapManager;
	}
	
	public void setContext(Context context){
		this.context = context;
	}
	
	/**
	 * 初始化
	 */
	public void init(){
		if (isLoad) {
			// Integer division by one more than GRID_COUNT, e.g. 1080 / 8 = 135 pixels per tile.
			Constant.GRID_WIDTH = Constant.SCREEN_WIDTH / (Constant.GRID_COUNT + 1);
			numMap.put(1, R.drawable.one);
			numMap.put(2, R.drawable.two);
			numMap.put(3, R.drawable.three);
			numMap.put(4, R.drawable.four);
			numMap.put(5, R.drawable.five);
			numMap.put(6, R.drawable.six);
			numMap.put(7, R.drawable.seven);
			numMap.put(8, R.drawable.eight);
			numMap.put(9, R.drawable.nine);
			
			downList.add(R.drawable.down1);
			downList.add(R.drawable.down2);
		}
	}
	
	/**
	 * Decoded once on first use and then served from the field; clearContainer does not recycle
	 * it.
	 */
	public Bitmap getBgBitmap(){
		if (bgBitmap != null) {
			return bgBitmap;
		}
		bgBitmap = getBitmapForResource(R.drawable.game_bg1);
		return bgBitmap;
	}
	
	private Bitmap getBitmapForResource(int draId){
		return BitmapFactory.decodeResource(context.getResources(), draId);
	}
	
	/**
	 * Recycled bitmaps must not be drawn again; because the map is emptied too, the getters
	 * recreate tiles on the next request.
	 */
	public void clearContainer(){
		for(Bitmap bitmap : bitmapMapContainer.values()){
			recycleBitmap(bitmap);
		}
		bitmapMapContainer.clear();
	}
	
	private void recycleBitmap(Bitmap bitmap){
		if (bitmap != null) {
			try {
				bitmap.recycle();
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Draws the drawable into a new ARGB bitmap of the requested size, so tiles come out scaled to
	 * the grid width instead of at the resource's own size.
	 */
	private Bitmap createBitmap(int drawId, int mWidth, int mHeight){
		Bitmap mBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
		Canvas mCanvas = new Canvas(mBitmap);
		Drawable drawable = context.getResources().getDrawable(drawId);
		drawable.setBounds(0, 0, mWidth, mHeight);
		drawable.draw(mCanvas);
		return mBitmap;
	}
	
	/**
	 * 增加数值
	 * @param score 总分数
	 * @return 要增加的数值
	 */
	public int randomValue(int score){
		int[] arr;
		// Tiers are 0..100, 101..400, 401..800, 801..1000 and above 1000; a negative score falls
		// into the first tier.
		if (score <= 100) {
			arr = indexArr1;
		}else if (score <= 400) {
			arr = indexArr2;
		}else if (score <= 800) {
			arr = indexArr3;
		}else if (score <= 1000) {
			arr = indexArr4;
		}else{
			arr = indexArr5;
		}
		return arr[random.nextInt(arr.length)];
	}
	
	/**
	 * 根据数字返回对应的图片
	 */
	public Bitmap getBitmapByNum(int num){
		//数字是否在1到9之间
		if(num <= 0 || num >= 10){
            return null;
		}
        // numMap has entries only after init; before that, get returns null and unboxing it into
        // int throws.
        int drawId = numMap.get(num);
        Bitmap bitmap = bitmapMapContainer.get(drawId);
        //是否需要加入图片资源
        if(bitmap == null){
            // Tiles are square with GRID_WIDTH per side; if GRID_WIDTH is still 0,
            // Bitmap.createBitmap rejects the size.
            bitmap = createBitmap(drawId, Constant.GRID_WIDTH, Constant.GRID_WIDTH);
            bitmapMapContainer.put(drawId, bitmap);
        }
		return bitmap;
	}
	
	public Bitmap getSelectBitmap(){
        int drawId = R.drawable.select;
        Bitmap bitmap = bitmapMapContainer.get(drawId);
        //是否需要加入图片资源
        if(bitmap == null){
            bitmap = createBitmap(drawId, Constant.GRID_WIDTH, Constant.GRID_WIDTH);
            bitmapMapContainer.put(drawId, bitmap);
        }
		return bitmap;
	}
	/**
	 * 获得下落动画图像
	 */
	public Bitmap getDownBitmap(int num){
		int size = downList.size();
		// Any non-negative frame counter maps onto the list, e.g. 5 % 2 = 1 picks the second
		// image. A negative num gives a negative index.
		num = num % size;
        int drawId = downList.get(num);
        Bitmap bitmap = bitmapMapContainer.get(drawId);
        //是否需要加入图片资源
        if(bitmap == null){
            bitmap = createBitmap(drawId, Constant.GRID_WIDTH, Constant.GRID_WIDTH);
            bitmapMapContainer.put(drawId, bitmap);
        }
		return bitmap;
	}
	
	/**
	 * 随机生成新方块，如果没有合适的位置，新方块放弃出现
	 */
	public List<Grid> randomGridList(Grid[][] gridArr){
		List<Grid> resultList = new ArrayList<Grid>();
		// 可选位置信息
		List<Grid> randomList = new ArrayList<Grid>();
		// Cells holding null count as empty. gridArr is indexed [x][y], and the first column's
		// length is used for every x, so the array is taken as rectangular.
		for(int xI = 0; xI < gridArr.length; xI++){
			for (int yI = 0; yI < gridArr[0].length; yI++) {
				if (gridArr[xI][yI] == null) {
					Grid grid = new Grid(xI, yI);
					randomList.add(grid);
				}
			}
		}
		int randomSize = randomList.size();
		if (randomSize > 0) {
			int randomNum = Constant.RANDOM_COUNT;
			// Example: with 3 empty cells, at most 3 blocks are placed instead of RANDOM_COUNT.
			if (randomSize < randomNum) {
				randomNum = randomSize;
			}
			int maxIndex = 100;
			// Cells are drawn with replacement, and repeated hits are skipped. The 100-draw cap
			// ends the loop even if fewer than randomNum distinct cells were hit, so fewer blocks
			// may come back.
			for (int index = 0; resultList.size() < randomNum && index < maxIndex; index++) {
				int randomIndex = random.nextInt(randomSize);
				Grid grid = randomList.get(randomIndex);
				if (!isContainGrid(resultList, grid)) {
					// Neighbours are read from gridArr and from the blocks picked earlier in this
					// call, which are not in gridArr yet.
					int value = getRandomGridValue(gridArr, resultList, grid);
					grid.setValue(value);
					// The returned grids are the new candidate objects created above, not entries
					// of gridArr; the caller places them on the board.
					resultList.add(grid);
				}
			}
		}
		return resultList;
	}
	
	/**
	 * 新方块存在检测，防止重复
	 */
	private boolean isContainGrid(List<Grid> list, Grid grid){
		for (Grid item : list) {
			if (item.isSamePosition(grid)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 获得新方块的随机数字，注意不能构成10合并
	 */
	private int getRandomGridValue(Grid[][] gridArr, List<Grid> newList, Grid grid){
		int x = grid.getX();
		int y = grid.getY();
		// 临格数字集合
		List<Integer> vList = new ArrayList<Integer>(4);
		// 上格
		excludeRandomGridValue0(gridArr, vList, x, y - 1);
		// 下格
		excludeRandomGridValue0(gridArr, vList, x, y + 1);
		// 左格
		excludeRandomGridValue0(gridArr, vList, x - 1, y);
		// 右格
		excludeRandomGridValue0(gridArr, vList, x + 1, y);
		// A block picked earlier in this call counts as a neighbour when its Manhattan distance is
		// 1, matching the four board cells checked above.
		for (Grid item : newList) {
			if (Math.abs(item.getX() - x) + Math.abs(item.getY() - y) == 1) {
				vList.add(item.getValue());
			}
		}
		int result = 0;
		int size = indexArr5.length;
		int maxIndex = 30;
		int index = 0;
		// Up to 31 random draws (index 0 through 30) are tried. A draw is kept only if it adds up
		// to MERGE_VALUE with no neighbour; for example, neighbours 3 and 6 reject 7 and 4.
		do{
			int rIndex = random.nextInt(size);
			int v = indexArr5[rIndex];
			if (!isMergeValue(vList, v)) {
				result = v;
			}
			index++;
		}while(result == 0 && index <= maxIndex);
		if (result == 0) {
			// A cell has at most four neighbours, so at most four of the nine values are excluded;
			// this ordered scan from 1 to 9 therefore always finds an allowed value.
			result = getGridValue(vList, indexArr5);
		}
		return result;
	}
	
	private boolean isMergeValue(List<Integer> vList, int v){
		for(int lv : vList){
			if (lv + v == Constant.MERGE_VALUE) {
				return true;
			}
		}
		return false;
	}
	
	private int getGridValue(List<Integer> vList, int[] arr){
		for(int i = 0; i < arr.length; i++){
			int v = arr[i];
			if (!isMergeValue(vList, v)) {
				return v;
			}
		}
		return 1;
	}
	
	private String getValueListMsg(List<Integer> vList){
		StringBuffer sb = new StringBuffer();
		for(int v : vList){
			sb.append(v).append("|");
		}
		return sb.toString();
	}
	
	/**
	 * Coordinates outside the board and empty cells add nothing, so edge and corner cells collect
	 * fewer neighbour values.
	 */
	private void excludeRandomGridValue0(Grid[][] gridArr, List<Integer> vList, int x, int y){
		if (x >= 0 && x < gridArr.length && y >= 0 && y < gridArr[0].length) {
			Grid g = gridArr[x][y];
			if (g != null) {
				vList.add(g.getValue());
			}
		}
	}
}

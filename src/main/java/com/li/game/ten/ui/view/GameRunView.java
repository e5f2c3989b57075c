/*
 * Runs a tile-placing number game on a SurfaceView, driven by a task that is scheduled every 100
 * ms. Each tick draws the board, the scores and the selection, then advances a state machine. The
 * machine places a batch of new tiles one per tick. It then removes orthogonal neighbours whose
 * values sum to Constant.MERGE_VALUE and waits for input. touchXY picks a tile and an empty target
 * cell, and PathUtil.findPath returns a route that is animated one node per frame. The tick thread
 * and touchXY read and write the same fields, such as gameStatus, startGrid and gridArr.
 */
package com.li.game.ten.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.li.game.ten.R;
import com.li.game.ten.activity.GameRunActivity;
import com.li.game.ten.activity.SelectActivity;
import com.li.game.ten.domain.Constant;
import com.li.game.ten.domain.NodeInfo;
import com.li.game.ten.gameObject.Grid;
import com.li.game.ten.manager.BitmapManager;
import com.li.game.ten.manager.EventPoolManager;
import com.li.game.ten.task.SubmitScoreTask;
import com.li.game.ten.util.PathUtil;
import com.li.game.ten.util.ShareFileUtils;
import com.li.game.ten.util.SoundPoolUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class GameRunView extends SurfaceView implements
		Runnable, SurfaceHolder.Callback {

	private static final String NAME = "GAME_RUN_VIEW";
	
	private Random random = new Random();
	// 容器的大小
	private int gridNumX = Constant.GRID_COUNT;
	private int gridNumY = Constant.GRID_COUNT_Y;
	private int score; // 得分
	// 格子数据
	private Grid[][] gridArr = new Grid[gridNumX][gridNumY];

	// 屏幕宽度，高度
	private int width = Constant.SCREEN_WIDTH;
	private int height = Constant.SCREEN_HEIGHT;
	
	// 游戏Activity
	private GameRunActivity gameRunActivity;
	
	/**
	 * The layout fields below are all derived from width in initLayout.
	 */
	private Bitmap bgBitmap;
	private int scoreColor;
	private int topScoreColor;
	private int scoreTextX;
	private int startX;
	private int startY;
	private int endX;
	private int endY;
	private String topScoreText;
	private String nowScoreText;
	Paint gridPaint = null;
	Paint borderPaint = null;
	Paint textPaint = null;
	private int borderSize;
	private int intervalSize;
	private int gridSize;
	private int unitGridSize;
	private static final int GAME_STATUS_COMMON = 1;
	private static final int GAME_STATUS_DOWN = 2;
	private static final int GAME_STATUS_MERGE = 3;
	private static final int GAME_STATUS_MERGE_HANDLE = 4;
	private static final int GAME_OVER = 5;
	private static final int GAME_CREATE = 6;
	/**
	 * Tiles found by one merge scan, deduplicated by position; mergeDown empties it.
	 */
	private List<Grid> mergeList = new ArrayList<Grid>();
	
	private int gameStatus = GAME_CREATE;
	
	private SurfaceHolder mHolder;
	private Context context;

	public GameRunView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public GameRunView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public GameRunView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	/**
	 * Loaded from storage at init and after game over, raised whenever score reaches it.
	 */
	private int topScore;

	// 初始化
	private void init() {
		mHolder = getHolder();
		mHolder.addCallback(this);
		
		borderPaint = new Paint();
		borderPaint.setAntiAlias(true);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(5);
		borderPaint.setColor(context.getResources().getColor(R.color.borderColor));
		
		gridPaint = new Paint();
		gridPaint.setAntiAlias(true);
		
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setTypeface(SelectActivity.textFace);
		textPaint.setTextAlign(Paint.Align.LEFT);
		
		bgBitmap = BitmapManager.getInstance().getBgBitmap();
		scoreColor = context.getResources().getColor(R.color.gameScoreColor);
		topScoreColor = context.getResources().getColor(R.color.gameCoreColor);
		topScoreText = context.getResources().getString(R.string.topRecord);
		nowScoreText = context.getResources().getString(R.string.nowRecord);
		topScore = ShareFileUtils.getInt(Constant.TOP_RUN_FLAG, 0);
		initGridArr();
		initLayout();
	}

	private void initLayout() {
		// For example, with a width of 720 and 8 columns, gridSize = 720/9 = 80, intervalSize =
		// 80/11 = 7, unitGridSize = 87 and borderSize = (720 - 689)/2 = 15.
		gridSize = width / (this.gridNumX + 1);//格子大小
		intervalSize = gridSize / (this.gridNumX + 2+ 1);//格子之间间隔，和格子两边间隔
		unitGridSize = gridSize + intervalSize;//格子加间隔的单位大小
		
		borderSize = (width - (unitGridSize * gridNumX - intervalSize))/2;
		
		textPaint.setTextSize(gridSize - gridSize/4);
		int textWidth = (int) textPaint.measureText(topScoreText);
		// The score numbers start half a cell to the right of the measured top-score label.
		scoreTextX = intervalSize + textWidth + gridSize/2;
		startX = intervalSize;
		endX = width - intervalSize;
		// Leaves two and a half cells above the board for the two score rows; endY adds one
		// trailing gap after the last row.
		startY = startX + gridSize*2 + gridSize/2;
		endY = startY + gridNumY*(unitGridSize) + intervalSize;
		
		gridPaint.setTextAlign(Paint.Align.CENTER);
		gridPaint.setTextSize(gridSize);
	}

	// 初始grid数据
	private void initGridArr() {
		clearGridArr();
	}

	public void setGameActivity(GameRunActivity gameActivity) {
		this.gameRunActivity = gameActivity;
	}

	//清除格子数据
	private void clearGridArr() {
		for (int x = 0; x < gridNumX; x++) {
			for (int y = 0; y < gridNumY; y++) {
				gridArr[x][y] = null;
			}
		}
		saveGrid = null;
	}

	public void resetGame() {
		
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		// startTask also resets the state to GAME_CREATE, so each new surface begins by placing a
		// batch on the existing board.
		startTask();
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		// Stops the ticks while no surface exists.
		cancelTask();
	}
	
	@Override
	public void run() {
		Canvas mCanvas = null;
		try {
			// Any exception from drawing or logic is logged and handed to turnActivity; the canvas
			// is posted in finally only if it was locked.
			mCanvas = mHolder.lockCanvas(null);
			drawGameObjects(mCanvas, gridPaint);
			// Logic runs after drawing, so a state change first becomes visible on the next tick.
			this.handleLogic();
		} catch (Exception e) {
			Log.e(NAME, "run error!" + e.getMessage(), e);
			gameRunActivity.turnActivity();
		} finally {
			if (mCanvas != null) {
				mHolder.unlockCanvasAndPost(mCanvas);
			}
		}
	}

	/**
	 * createList and createIndex track the batch being placed; pathList and pathIndex track the
	 * move animation.
	 */
	private List<Grid> createList;
	private int createIndex;
	private int pathIndex;
	private List<NodeInfo> pathList;
	/**
	 * startGrid is the selected tile, endGrid the empty target, saveGrid the copy that lands on
	 * the target when the animation ends.
	 */
	private Grid startGrid;
	private Grid endGrid;
	private Grid saveGrid;
	/**
	 * Tells mergeGrid whether the last tiles came from a create batch (then wait for input) or
	 * from a move (then place a new batch).
	 */
	private boolean isCreateStatus = false;
	/**
	 * 按当前游戏状态执行一步逻辑
	 */
	private void handleLogic() {
		switch (gameStatus) {
			case GAME_STATUS_COMMON:
				checkGameOver();
				break;
			case GAME_STATUS_MERGE:
				mergeGrid();
				break;
			case GAME_STATUS_MERGE_HANDLE:
				mergeDown();
				break;
			case GAME_OVER: {
					SoundPoolUtils.playSound(R.raw.game_over);
					// Cancels the schedule before reporting, so no later tick sees the cleared
					// board; the state stays GAME_OVER until startTask runs again.
					this.cancelTask();
					gameRunActivity.gameOver(score);
					score = 0;
					topScore = ShareFileUtils.getInt(Constant.TOP_RUN_FLAG, 0);
					clearGridArr();
				}
				break;
			case GAME_CREATE:
				if(createList == null){
					// The batch is computed once from the current board and then placed one tile
					// per tick.
					createList = BitmapManager.getInstance().randomGridList(gridArr);
					createIndex = 0;
				}
				
				if(createIndex < createList.size()){
					Grid cGrid = createList.get(createIndex);
					Grid newGrid = cGrid.copyGrid();
					if(newGrid != null){
						gridArr[newGrid.getX()][newGrid.getY()] = newGrid;
					}
					createIndex++;
				}else{
					createList = null;
					createIndex = 0;
					// After the batch, a merge scan runs before input is accepted.
					isCreateStatus = true;
					gameStatus = GAME_STATUS_MERGE;
				}
				break;
			}
	}
	
	private void mergeDown(){
		for(Grid mGrid:mergeList){
			gridArr[mGrid.getX()][mGrid.getY()] = null;
		}
		int size = mergeList.size();
		// Ten points per removed tile, so a tile with two matching neighbours removes three tiles
		// and adds 30.
		score = score + size*10;
		// With >= the stored record is rewritten even when the score only equals it.
		if(score >= topScore){
			topScore = score;
			ShareFileUtils.setInt(Constant.TOP_RUN_FLAG, topScore);
		}
		SoundPoolUtils.playSound(R.raw.fireworks_03);
		mergeList.clear();
		// Returns to a rescan, which moves on to COMMON or CREATE once nothing more matches.
		gameStatus = GAME_STATUS_MERGE;
	}
	
	private void mergeGrid(){
		// A matching pair is found from both of its tiles; isExistMergeGrid keeps each position in
		// mergeList once.
		for (int x = 0; x < gridNumX; x++) {
			for (int y = 0; y < gridNumY; y++) {
				Grid grid = gridArr[x][y];
				if(grid != null){
					handleMergeByDownGrid(grid);
				}
			}
		}
		
		if(mergeList.size() > 0){
			gameStatus = GAME_STATUS_MERGE_HANDLE;
		}else{
			if(isCreateStatus){
				gameStatus = GAME_STATUS_COMMON;
			}else{
				gameStatus = GAME_CREATE;
			}
		}
	}
	
	private void checkGameOver(){
		if(isFullGrids()){
			gameStatus = GAME_OVER;
		}
	}
	
	/**
	 * The game ends only when no cell is empty, whatever merges might still be possible.
	 */
	private boolean isFullGrids(){
		for (int x = 0; x < gridNumX; x++) {
			for (int y = 0; y < gridNumY; y++) {
				if(gridArr[x][y] == null){
					return false;
				}
			}
		}
		return true;
	}
	
	private void handleMergeByDownGrid(Grid grid){
		List<Grid> list = handleMergeByDownGrid0(grid);
		if(list.size() > 0){
			// The tile itself is added only when at least one neighbour matches it.
			list.add(grid);
			for(Grid g:list){
				if(!isExistMergeGrid(mergeList,g)){
					mergeList.add(g);
				}
			}
		}
	}
	
	/**
	 * Compares positions, not object identity.
	 */
	private boolean isExistMergeGrid(List<Grid> mList,Grid grid){
		for(Grid grid1:mList){
			if(grid1.isSamePosition(grid.getX(), grid.getY())){
				return true;
			}
		}
		
		return false;
	}
	
	private void handlerGridListDown(List<Grid> upGridList){
		if(upGridList != null && upGridList.size() > 0){
			for(Grid upGrid:upGridList){
				handlerGridDown(upGrid);
			}
		}
	}
	
	private void handlerGridDown(Grid upGrid){
		int downX = upGrid.getX();
		int downY = upGrid.getY();
		
		for (int y = upGrid.getY()+1; y < gridNumY; y++) {
			if(gridArr[downX][y] == null){
				if(y>downY){
					downY = y;
				}
			}
		}
		gridArr[downX][upGrid.getY()] = null;
		upGrid.setY(downY);
		gridArr[downX][downY] = upGrid;
	}
	
	private List<Grid> getGridListOnShockGrid(Grid shockGrid){
		List<Grid> list = new ArrayList<Grid>();
		Grid pGrid = shockGrid;
		do{
			pGrid = getGridOnShockGrid(pGrid);
			if(pGrid != null){
				list.add(pGrid);
			}
		}while(pGrid != null);
		
		return list;
	}
	
	private Grid getGridOnShockGrid(Grid shockGrid){
		return getGrid(shockGrid.getX(), shockGrid.getY() - 1);
	}
	
	/**
	 * Checks left, up, down and right only; getGrid returns null outside the board, so edge tiles
	 * need no special case.
	 */
	private List<Grid> handleMergeByDownGrid0(Grid grid){
		List<Grid> mergeList = new ArrayList<Grid>();
		if(grid != null){
			int x = grid.getX();
			int y = grid.getY();
			
			Grid mGrid = getGrid(x-1, y);
			if(isMerge(grid,mGrid)){
				mergeList.add(mGrid);
			}
			
			mGrid = getGrid(x, y-1);
			if(isMerge(grid,mGrid)){
				mergeList.add(mGrid);
			}
			
			mGrid = getGrid(x, y+1);
			if(isMerge(grid,mGrid)){
				mergeList.add(mGrid);
			}
			
			mGrid = getGrid(x+1, y);
			if(isMerge(grid,mGrid)){
				mergeList.add(mGrid);
			}
		}
		
		return mergeList;
	}
	
	private boolean isMerge(Grid grid,Grid mGrid){
		if(grid == null || mGrid == null){
			return false;
		}

		int value = grid.getValue();
		int mValue = mGrid.getValue();
		return value + mValue == Constant.MERGE_VALUE;
	}
	
	/**
	 * 绘制对象
	 */
	private void drawGameObjects(Canvas mCanvas, Paint mPaint) {
		// Draw order puts the moving tile last, so it appears above the board tiles.
		mCanvas.drawBitmap(bgBitmap,0,0,mPaint);
		RectF rect = new RectF(startX,startY,endX,endY);
		mCanvas.drawRect(rect, borderPaint);
		drawScoreText(mCanvas);
		drawGridArr(mCanvas, mPaint);
		drawSelectGrid(mCanvas, mPaint);
		if(gameStatus == GAME_STATUS_DOWN){
			// Clearing the flag during a move makes a merge scan with no matches trigger a new
			// create batch afterwards.
			isCreateStatus = false;
			moveGrid(mCanvas,mPaint);
		}
	}
	
	private void drawScoreText(Canvas mCanvas){
		textPaint.setColor(scoreColor);
		// The two text rows sit half a cell and one and a half cells below the top margin.
		int topY = startX + gridSize/2;
		int nowY = startX + gridSize + gridSize/2;
		drawCellText(mCanvas, textPaint, topScoreText, startX, topY);
		drawCellText(mCanvas, textPaint, nowScoreText, startX, nowY);
		textPaint.setColor(topScoreColor);
		drawCellText(mCanvas, textPaint, ""+topScore, scoreTextX, topY);
		drawCellText(mCanvas, textPaint, ""+score, scoreTextX, nowY);
	}
	
	private void drawCellText(Canvas canvas, Paint mPaint, String value, int sX,
			int sY) {
		// ascent is negative and descent positive; with ascent -30 and descent 8 the baseline is
		// drawn 22 px below sY.
		int textShiftY = centerText(mPaint);
		canvas.drawText(value, sX, sY - textShiftY, mPaint);
	}

	private int centerText(Paint mPaint) {
		return (int) (mPaint.descent() + mPaint.ascent());
	}
	
	private void drawSelectGrid(Canvas mCanvas, Paint mPaint){
		// The highlight shows only while waiting for input and a cell is selected.
		// startGrid is read once, as a tap on the UI thread may clear it while this frame draws.
		Grid selectGrid = startGrid;
		if(gameStatus == GAME_STATUS_COMMON && selectGrid != null){
			Bitmap bitmap = BitmapManager.getInstance().getSelectBitmap();
			// The cell-to-pixel mapping is the same one used in drawGridArr and moveGrid.
			int left = borderSize + unitGridSize*selectGrid.getX();
			int top = startY+intervalSize+ unitGridSize*selectGrid.getY();
			mCanvas.drawBitmap(bitmap, left, top, mPaint);
		}
	}
	
	/**
	 * 绘制容器内部的数字块
	 */
	private void drawGridArr(Canvas mCanvas, Paint mPaint) {
		for (int x = 0; x < gridNumX; x++) {
			for (int y = 0; y < gridNumY; y++) {
				Grid grid = gridArr[x][y];
				if(grid != null){
					Bitmap bitmap = BitmapManager.getInstance().getBitmapByNum(grid.getValue());
					// A value with no bitmap is printed and skipped rather than drawn.
					if(bitmap == null){
						System.out.println("drawGridArr--------------->x"+x+"|y="+y+"|value="+grid.getValue());
					}else{
						int left = borderSize + unitGridSize*grid.getX();
						int top = startY+intervalSize+unitGridSize*grid.getY();
						mCanvas.drawBitmap(bitmap, left, top, mPaint);
					}
				}
			}
		}
	}
	
	/**
	 * Draws the moving tile at one path node per frame, so a path of n nodes takes n ticks plus
	 * one tick to land. The start cell was already emptied in touchXY, so the tile is not drawn
	 * twice.
	 */
	public void moveGrid(Canvas mCanvas, Paint mPaint){
		if(pathList != null){
			if(pathIndex >= pathList.size()){
				// Places the saved copy at the target and clears all selection and path state
				// before merging resumes.
				setSaveGridPosition(endGrid.getX(),endGrid.getY(),saveGrid);
				saveGrid = null;
				pathList = null;
				pathIndex = 0;
				startGrid = null;
				endGrid = null;
				gameStatus = GAME_STATUS_MERGE;
			}else{
				NodeInfo moveNode = pathList.get(pathIndex);
				int value = startGrid.getValue();
				int gX = moveNode.getX();
				int gY = moveNode.getY();
				
				SoundPoolUtils.playSound(R.raw.pop);
				
				Bitmap bitmap = BitmapManager.getInstance().getBitmapByNum(value);
				int left = borderSize + unitGridSize*gX;
				int top = startY+intervalSize+unitGridSize*gY;
				mCanvas.drawBitmap(bitmap, left, top, mPaint);
				pathIndex++;
			}
		}
	}
	
	/**
	 * Updates the tile's coordinates together with its array slot, so the two stay in step.
	 */
	private void setSaveGridPosition(int gX,int gY,Grid saveGrid){
		saveGrid.setX(gX);
		saveGrid.setY(gY);
		gridArr[gX][gY] = saveGrid;
	}
	
	private void resetGridPosition(int gX,int gY){
		gridArr[gX][gY] = null;
	}
	
	private Grid getGrid(int gX,int gY){
		if(gX >= 0 && gX <= gridNumX -1 && gY >= 0 && gY <= gridNumY -1){
			return gridArr[gX][gY];
		}else{
			return null;
		}
	}
	
	private Grid getGridByXY(int x,int y){
		// Java integer division truncates toward zero, so x = borderSize - 5 gives -5/87 = 0 and
		// counts as column 0; a tap in a gap maps to the cell on its left or above it.
		int gX = (x - borderSize)/unitGridSize;
		int gY = (y - startY - intervalSize)/unitGridSize;
		return getGrid(gX, gY);
	}
	
	/**
	 * Only x1 and y1 are used. A tap on a tile selects it or replaces the selection. A tap on an
	 * empty cell while a tile is selected tries to find a path, and a tap on an empty cell with
	 * nothing selected does nothing.
	 */
	public void touchXY(int x1,int y1,int x2,int y2){
		if(gameStatus != GAME_STATUS_COMMON){
			return;
		}
		
		int gX = (x1 - borderSize)/unitGridSize;
		int gY = (y1 - startY - intervalSize)/unitGridSize;
		
		if(gX < 0 || gX >= gridNumX||gY < 0 || gY >= gridNumY){
			return;
		}
		
		Grid grid = getGridByXY(x1,y1);
		if(startGrid == null){
			if(grid != null){
				startGrid = grid;
				// The copy, not the board tile, is what lands at the target.
				saveGrid = grid.copyGrid();
				SoundPoolUtils.playSound(R.raw.select);
			}
		}else{
			if(grid != null){
				startGrid = grid;
				saveGrid = grid.copyGrid();
				SoundPoolUtils.playSound(R.raw.select);
			}else{
				endGrid = new Grid(gX, gY);
				SoundPoolUtils.playSound(R.raw.select);
				pathList = PathUtil.findPath(gridArr, startGrid, endGrid);
				if(pathList != null){
					// The start cell is emptied before the animation starts, and the state
					// switches to GAME_STATUS_DOWN so that later taps are ignored.
					resetGridPosition(startGrid.getX(),startGrid.getY());
					pathIndex = 0;
					gameStatus = GAME_STATUS_DOWN;
				}else{
					// With no route the selection is dropped, and the next tap starts over.
					startGrid = null;
					saveGrid = null;
					endGrid = null;
				}
			}
		}
	}

	/**
	 * 开启定时器队列刷新
	 */
	public void startTask() {
		SoundPoolUtils.playSound(R.raw.readygo);
		gameStatus = GAME_CREATE;
		// The task is keyed by NAME, which cancelTask uses to stop it; it starts with no delay and
		// repeats every 100 ms.
		EventPoolManager.getInstance().executeScheduleTask(NAME, this, 0L, 100L, TimeUnit.MILLISECONDS);
	}

	/**
	 * 关闭定时器队列刷新
	 */
	public void cancelTask() {
		EventPoolManager.getInstance().cancelTask(NAME);
	}
	
	public void submitScore(){
		int gameScore = this.score;
		// Submission runs on the pool, and the local record is also updated when the score is at
		// least the stored value.
		EventPoolManager.getInstance().executeTask(new SubmitScoreTask(gameScore));
		int top = ShareFileUtils.getInt(Constant.TOP_RUN_FLAG, 0);
		if(gameScore >= top){
			ShareFileUtils.setInt(Constant.TOP_RUN_FLAG, gameScore);
		}
	}

}

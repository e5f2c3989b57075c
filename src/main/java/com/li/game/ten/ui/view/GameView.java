/*
 * Runs a falling-tile puzzle on a SurfaceView. A scheduled task calls run every 100 ms, and run
 * draws one frame and then advances a small state machine. A touch in the common state lifts a
 * tile out of the GridMap spawn row and drops it one row per frame through gridArr, whose playable
 * rows start at index 2. When the tile lands, any of its four neighbours whose value adds with its
 * own to Constant.MERGE_VALUE are cleared along with it, the tiles above drop, points are added,
 * and the board is rescanned until no merge is left. GridMap then adds a new tile, and a full
 * board ends the game and reports the score to GameActivity.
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
import com.li.game.ten.activity.GameActivity;
import com.li.game.ten.activity.SelectActivity;
import com.li.game.ten.domain.Constant;
import com.li.game.ten.gameObject.Grid;
import com.li.game.ten.gameObject.GridMap;
import com.li.game.ten.manager.BitmapManager;
import com.li.game.ten.manager.EventPoolManager;
import com.li.game.ten.task.SubmitScoreTask;
import com.li.game.ten.util.ShareFileUtils;
import com.li.game.ten.util.SoundPoolUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class GameView extends SurfaceView implements Runnable, SurfaceHolder.Callback {
  private static final String NAME = "GAME_VIEW";

  // 游戏状态
  private static final int GAME_STATUS_COMMON = 1;
  /**
   * Set by touchXY. In this state drawGameObjects, not handleLogic, advances the falling tile on
   * each frame.
   */
  private static final int GAME_STATUS_DOWN = 2;
  /**
   * MERGE looks for a match and MERGE_HANDLE drops the tiles above the cleared cells, then returns
   * to MERGE, so chained merges resolve one per tick.
   */
  private static final int GAME_STATUS_MERGE = 3;
  private static final int GAME_STATUS_MERGE_HANDLE = 4;
  private static final int GAME_OVER = 5;

  // 每块的尺寸
  private int gridSize;
  // 每块的间隔
  private int intervalSize;
  // 格子加间隔的尺寸
  private int unitGridSize;
  /**
   * Left offset that centres the columns horizontally; every tile's x is borderSize + unitGridSize
   * * column.
   */
  private int borderSize;

  private int topScore;
  private int score;
  private int textSize;
  private int scoreColor;
  private int topScoreColor;
  // 最高分标签
  private String topScoreText;
  /**
   * X where the score numbers start: to the right of the measured top-score label, plus half a
   * cell.
   */
  private int scoreTextX;
  // 当前分
  private String nowScoreText;

  private SurfaceHolder mHolder;
  // 背景
  private Bitmap bgBitmap;

  private GameActivity gameActivity;
  private Context context;

  // 矩形界限
  private int startX;
  private int startY;
  private int endX;
  private int endY;

  // 宽高
  private int width;
  private int height;

  // 格子数量
  private int gridNumX = Constant.GRID_COUNT;
  private int gridNumY = Constant.GRID_COUNT_Y;

  private Random random = new Random();

  // 格子数组
  private Grid[][] gridArr = new Grid[gridNumX][gridNumY];

  // 将要下落的格子的动画帧
  private int downIndex;

  Paint gridPaint = null;
  Paint borderPaint = null;
  Paint textPaint = null;

  /**
   * Tiles removed by the current merge, including the landed tile; filled by handleMergeByDownGrid
   * and emptied by mergeDown after scoring.
   */
  private List<Grid> mergeList = new ArrayList<>();
  private boolean isMerge = false;

  /**
   * saveGrid is a copy of the falling tile that is written into gridArr when it lands and is
   * checked first for merges. downGrid is the tile that moves while falling and becomes null on
   * landing.
   */
  private Grid saveGrid;
  private Grid downGrid;

  private int gameStatus = GAME_STATUS_COMMON;
  private GridMap gridMap;

  public GameView(Context context) {
    super(context);
    // Size comes from the screen constants, not the view's measured size, and surfaceChanged
    // ignores the new size, so the layout is fixed when the view is built.
    width = Constant.SCREEN_WIDTH;
    height = Constant.SCREEN_HEIGHT;
    this.context = context;
    init();
  }

  public GameView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    width = Constant.SCREEN_WIDTH;
    height = Constant.SCREEN_HEIGHT;
    this.context = context;
    init();
  }

  public GameView(Context context, AttributeSet attrs) {
    super(context, attrs);
    width = Constant.SCREEN_WIDTH;
    height = Constant.SCREEN_HEIGHT;
    this.context = context;
    init();
  }

  private void init() {
    mHolder = getHolder();
    // Registers for the surface callbacks, which start and stop the frame task.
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
    // The best score persists across games in shared storage under Constant.TOP_FLAG.
    topScore = ShareFileUtils.getInt(Constant.TOP_FLAG, 0);
    // initLayout needs the paints and topScoreText created above, because it sets text sizes and
    // measures text with them.
    initGridArr();
    initLayout();
  }

  // 初始化格子布局参数
  private void initLayout() {
    // 格子尺寸计算
    gridSize = width / (gridNumX + 1);
    // For example, a width of 1080 with 5 columns gives gridSize 1080/6 = 180, intervalSize 180/8
    // = 22, unitGridSize 202 and borderSize (1080 - 1010 + 22) / 2 = 46, which centres a span of
    // five tiles and four gaps.
    intervalSize = gridSize / (gridNumX + 2 + 1);
    unitGridSize = gridSize + intervalSize;
    borderSize = (width - unitGridSize * gridNumX + intervalSize) / 2;

    textPaint.setTextSize(gridSize - gridSize / 4);
    int maxScoreLen = (int) textPaint.measureText(topScoreText);
    this.scoreTextX = intervalSize + maxScoreLen + gridSize / 2;

    startX = intervalSize;
    endX = width - intervalSize;
    // The board top sits two and a half cells down, leaving room for two score lines. endY spans
    // every row, including rows 0 and 1, plus one gap.
    startY = startX + gridSize * 2 + gridSize / 2;
    endY = startY + gridNumY * unitGridSize + intervalSize;

    // 根据格子大小，计算分数字体大小
    gridPaint.setTextAlign(Paint.Align.CENTER);
    gridPaint.setTextSize(gridSize);
    // Shrinks the number size so that four digits fit in one cell. If "0000" measures 360 at size
    // 180, textSize is 180*180/360 = 90; text narrower than a cell keeps it at gridSize.
    textSize = (int) (gridSize * gridSize / Math.max(gridSize, gridPaint.measureText("0000")));
  }

  private void initGridArr() {
    clearGridArr();
  }

  public void setGameActivity(GameActivity gameActivity) {
    this.gameActivity = gameActivity;
  }

  /**
   * Empties only rows 2 and up, the rows that every board loop here uses.
   */
  private void clearGridArr() {
    gridMap = null;
    for (int xI = 0; xI < gridNumX; xI++) {
      for (int yI = 2; yI < gridNumY; yI++) {
        gridArr[xI][yI] = null;
      }
    }
    downGrid = null;
    saveGrid = null;
  }

  private boolean checkGameOver() {
    return false;
  }

  public void resetGame() {
  }

  /**
   * Frames run only while the surface exists: creation schedules the task and destruction cancels
   * it.
   */
  @Override
  public void surfaceCreated(SurfaceHolder holder) {

    startTask();
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    cancelTask();
  }

  @Override
  public void run() {
    Canvas mCanvas = null;
    try {
      // If no canvas is returned, the drawing call fails and the exception is caught and logged
      // here instead of leaving run. The finally block posts a canvas only when one was locked.
      mCanvas = mHolder.lockCanvas(null);
      drawGameObjects(mCanvas, gridPaint);
      // Logic runs after drawing, so a state change shows on the next frame.
      handleLogic();

    } catch (Exception e) {
      Log.e(NAME, "run error!" + e.getMessage(), e);
    } finally {

      if (mCanvas != null) {
        mHolder.unlockCanvasAndPost(mCanvas);
      }
    }
  }

  private void handleLogic() {
    switch (gameStatus) {
      case GAME_STATUS_COMMON:
        break;
      case GAME_STATUS_DOWN:

        break;
      case GAME_STATUS_MERGE:
        mergeGrid();
        break;
      case GAME_STATUS_MERGE_HANDLE:
        mergeDown();
        break;
      // Stops the frame task before reporting the score, then resets the score, board and spawn
      // row. gameActivity must have been set through setGameActivity before this point.
      case GAME_OVER:
        SoundPoolUtils.playSound(R.raw.game_over);
        cancelTask();
        gameActivity.gameOver(score);
        gridMap = null;
        score = 0;
        downIndex = 0;
        topScore = ShareFileUtils.getInt(Constant.TOP_FLAG, 0);
        clearGridArr();
        break;

      default:
        break;
    }
  }

  /**
   * Drops each column above every cleared cell, then adds ten points per removed tile: a landed
   * tile with two matching neighbours removes three tiles and adds 30. Going back to MERGE rescans
   * the board for merges the drop created.
   */
  private void mergeDown() {
    for (Grid mGrid : mergeList) {
      List<Grid> upList = getGridListOnShockGrid(mGrid);
      handlerGridListDown(upList);

    }

    int size = mergeList.size();
    score += size * 10;
    if (score >= topScore) {
      topScore = score;
      ShareFileUtils.setInt(Constant.TOP_FLAG, topScore);
    }
    mergeList.clear();
    gameStatus = GAME_STATUS_MERGE;
  }

  /**
   * Checks the landed tile first. Once it has merged, saveGrid is null and the whole board is
   * scanned column by column, stopping at the first merge so only one is handled per tick. With no
   * merge left, a spawn tile is added, and the game ends if every board cell is taken.
   */
  private void mergeGrid() {
    boolean isMerge = false;

    if (saveGrid != null) {
      isMerge = handleMergeByDownGrid(saveGrid);
    } else {
      outerloop:
      for (int i = 0; i < gridNumX; i++) {
        for (int j = 2; j < gridNumY; j++) {
          Grid grid = gridArr[i][j];
          if (grid != null) {
            isMerge = handleMergeByDownGrid(grid);
            if (isMerge)
              break outerloop;
          }
        }
      }
    }

    if (!isMerge) {
      gridMap.addNewGrid(score);
      gameStatus = GAME_STATUS_COMMON;
      if (isFullGrids()) gameStatus = GAME_OVER;
    }
  }

  private boolean isFullGrids() {
    for (int i = 0; i < gridNumX; i++) {
      for (int j = 2; j < gridNumY; j++) {
        if (gridArr[i][j] == null) {
          return false;
        }
      }
    }
    return true;
  }


  /**
   * On a match, the neighbours and the tile itself are cleared from gridArr before mergeDown moves
   * anything, so the cells above them see empty space.
   */
  private boolean handleMergeByDownGrid(Grid grid) {

    List<Grid> list = handleMergeByDownGrid0(grid);
    if (list.size() > 0) {
      list.add(grid);
      mergeList.addAll(list);
      // 置空
      for (Grid mGrid : mergeList) {
        gridArr[mGrid.getX()][mGrid.getY()] = null;
      }
      // 切换状态
      gameStatus = GAME_STATUS_MERGE_HANDLE;
      if (grid == saveGrid)
        saveGrid = null;
      SoundPoolUtils.playSound(R.raw.fireworks_03);
      return true;
    } else {
      return false;
    }
  }


  // 上方格子依次下移
  private void handlerGridListDown(List<Grid> upGridList) {
    if (upGridList != null && upGridList.size() > 0) {
      for (Grid upGrid : upGridList) {
        handlerGridDown(upGrid);
      }
    }
  }

  // 如有空缺则下移
  private void handlerGridDown(Grid upGrid) {
    // Moves the tile to the largest-indexed empty row below it in its column, or leaves it where
    // it is if none is empty. The cell in gridArr and the tile's own y are updated together.
    int downX = upGrid.getX();
    int downY = upGrid.getY();
    // 该列下移
    for (int index = upGrid.getY() + 1; index < gridNumY; index++) {
      // 判空
      if (gridArr[downX][index] == null) {
        if (index > downY) {
          downY = index;
        }
      }
    }

    gridArr[downX][upGrid.getY()] = null;
    upGrid.setY(downY);
    gridArr[downX][downY] = upGrid;
  }


  // 竖直向上获取格子
  private List<Grid> getGridListOnShockGrid(Grid shockGrid) {
    // Walks straight up and stops at the first empty cell or the top edge, so the list runs
    // nearest-first. handlerGridListDown moves the tiles in that order, which frees cells for the
    // tiles above.
    List<Grid> list = new ArrayList<>();
    Grid pGrid = shockGrid;
    do {
      pGrid = getGridOnShockGrid(pGrid);
      if (pGrid != null) {
        list.add(pGrid);
      }
    } while (pGrid != null);
    return list;
  }

  private Grid getGridOnShockGrid(Grid shockGrid) {
    return getGrid(shockGrid.getX(), shockGrid.getY() - 1);
  }

  private List<Grid> handleMergeByDownGrid0(Grid grid) {
    // A local list, separate from the mergeList field. It holds only the matching neighbours, in
    // left, up, down, right order.
    List<Grid> mergeList = new ArrayList<>();

    if (grid != null) {
      int x = grid.getX();
      int y = grid.getY();
      Grid mGrid;
      // 左
      mGrid = getGrid(x - 1, y);
      if (isMerge(grid, mGrid)) {
        mergeList.add(mGrid);
      }
      // 上
      mGrid = getGrid(x, y - 1);
      if (isMerge(grid, mGrid)) {
        mergeList.add(mGrid);
      }
      // 下
      mGrid = getGrid(x, y + 1);
      if (isMerge(grid, mGrid)) {
        mergeList.add(mGrid);
      }
      // 右
      mGrid = getGrid(x + 1, y);
      if (isMerge(grid, mGrid)) {
        mergeList.add(mGrid);
      }
    }
    return mergeList;
  }

  private boolean isMerge(Grid grid, Grid mGrid) {
    if (grid != null && mGrid != null) {
      int value = grid.getValue();
      int mValue = mGrid.getValue();
      // A pair matches only when the two values add up exactly to Constant.MERGE_VALUE.
      if ((value + mValue) == Constant.MERGE_VALUE) {
        return true;
      }
    }
    return false;
  }

  // 绘制游戏画面
  private void drawGameObjects(Canvas mCanvas, Paint mPaint) {
    // Created lazily here, so nulling gridMap elsewhere gives a fresh spawn row on the next frame.
    if (gridMap == null)
      this.gridMap = new GridMap();
    // 背景图
    mCanvas.drawBitmap(bgBitmap, 0, 0, mPaint);
    // 画框框
    RectF rect = new RectF(startX, startY, endX, endY);
    mCanvas.drawRect(rect, borderPaint);
    // 画文本
    drawScoreText(mCanvas);
    // 绘制创建的格子
    drawCreateGrids(mCanvas, mPaint);
    // 绘制将要下落的格子
    drawDownGrids(mCanvas, mPaint);
    // 绘制底部数组格子
    drawGridArr(mCanvas, mPaint);
    // 绘制自由下落的格子
    if (gameStatus == GAME_STATUS_DOWN)
      moveGrid(mCanvas, mPaint);
  }

  private void drawScoreText(Canvas mCanvas) {
    textPaint.setColor(scoreColor);
    // The two text rows sit half a cell and one and a half cells below the top, above startY.
    int topY = startX + gridSize / 2;
    int nowY = startX + gridSize + gridSize / 2;
    drawCellText(mCanvas, textPaint, topScoreText, startX, topY);
    drawCellText(mCanvas, textPaint, nowScoreText, startX, nowY);

    textPaint.setColor(topScoreColor);
    drawCellText(mCanvas, textPaint, "" + topScore, scoreTextX, topY);
    drawCellText(mCanvas, textPaint, "" + score, scoreTextX, nowY);
  }

  private void drawCellText(Canvas canvas, Paint mPaint, String value, int sX, int sY) {
    int textShiftY = centerText(mPaint);
    canvas.drawText(value, sX, sY - textShiftY, mPaint);
  }

  /**
   * Returns ascent plus descent. For example, an ascent of -40 and a descent of 10 give -30, so
   * drawCellText puts the baseline 30 px below sY.
   */
  private int centerText(Paint mPaint) {
    return (int) (mPaint.descent() + mPaint.ascent());
  }

  // 绘制创建的格子
  private void drawCreateGrids(Canvas mCanvas, Paint mPaint) {
    List<Grid> gridList = gridMap.getList();
    for (int i = 0; i < gridList.size(); i++) {
      Grid grid = gridList.get(i);
      if (grid != null) {
        Bitmap bitmap = BitmapManager.getInstance().getBitmapByNum(grid.getValue());
        if (bitmap != null) {
          // Spawn tiles use the same cell-to-pixel mapping as the board, taken from their own x
          // and y.
          int x = borderSize + unitGridSize * grid.getX();
          int y = startY + intervalSize + unitGridSize * grid.getY();
          mCanvas.drawBitmap(bitmap, x, y, mPaint);
        }
      }

    }
  }

  // 绘制将要下落的格子
  private void drawDownGrids(Canvas mCanvas, Paint mPaint) {
    for (int i = 0; i < gridNumX; i++) {
      Bitmap bitmap = BitmapManager.getInstance().getDownBitmap(downIndex);
      if (bitmap != null) {
        int x = borderSize + unitGridSize * i;
        // Row 1, just above the board, shows the animation bitmap picked by downIndex in every
        // column.
        int y = startY + intervalSize + unitGridSize * 1;
        mCanvas.drawBitmap(bitmap, x, y, mPaint);
      }
    }
    // Advances once per drawn frame and goes back to 0 if the increment overflows to a
    // non-positive value.
    downIndex++;
    if (downIndex <= 0)
      downIndex = 0;

  }

  // 绘制格子
  private void drawGridArr(Canvas mCanvas, Paint mPaint) {
    for (int x = 0; x < gridNumX; x++) {
      for (int y = 2; y < gridNumY; y++) {
        Grid grid = gridArr[x][y];
        if (grid != null) {
          Bitmap bitmap = BitmapManager.getInstance().getBitmapByNum(grid.getValue());
          int mX = borderSize + unitGridSize * grid.getX();
          int mY = startY + intervalSize + unitGridSize * grid.getY();
          mCanvas.drawBitmap(bitmap, mX, mY, mPaint);
        }
      }
    }
  }



  /**
   * Moves the falling tile down one row per frame, never placing it above row 2. If the top board
   * cell of its column is taken, the game ends. If the next row is taken, saveGrid lands in the
   * current row; on the bottom row it lands there. Landing switches to MERGE, and the tile is then
   * drawn at its resulting row.
   */
  public void moveGrid(Canvas mCanvas, Paint mPaint) {

    int num = downGrid.getValue();
    int downX = downGrid.getX();
    int downY = downGrid.getY();

    Grid topGrid = getGrid(downX, 2);
    if (topGrid != null) {
      gameStatus = GAME_OVER;
      return;
    }

    int tempY = downY;
    downY++;
    // A tile starting above the board jumps straight to row 2.
    if (downY < 2) {
      downY = 2;
    }
    Grid grid = getGrid(downX, downY);
    if (grid != null) {
      setSaveGridPosition(downX, tempY, saveGrid);
      downGrid = null;
      gameStatus = GAME_STATUS_MERGE;
      // Restores the landing row so the tile is drawn where it stopped, not in the blocked cell.
      downY = tempY;
    } else {
      // gridNumY - 1 is the bottom row, so the grid lands there when nothing is below it.
      if (downY == gridNumY - 1) {
        setSaveGridPosition(downX, downY, saveGrid);
        downGrid = null;
        gameStatus = GAME_STATUS_MERGE;
      } else {
        downGrid.setY(downY);
      }
    }
    SoundPoolUtils.playSound(R.raw.pop);
    Bitmap bitmap = BitmapManager.getInstance().getBitmapByNum(num);
    int mX = borderSize + unitGridSize * downX;
    int mY = startY + intervalSize + unitGridSize * downY;
    mCanvas.drawBitmap(bitmap, mX, mY, mPaint);
  }


  /**
   * Writes the copy into the board, not downGrid.
   */
  private void setSaveGridPosition(int downX, int downY, Grid saveGrid) {
    saveGrid.setX(downX);
    saveGrid.setY(downY);
    gridArr[downX][downY] = saveGrid;

  }

  private Grid getGrid(int x, int y) {
    // Out-of-range cells read as empty, which lets the neighbour checks and column walks run off
    // the edges.
    if (x < 0 || x > gridNumX - 1 || y < 0 || y > gridNumY - 1) return null;
    return gridArr[x][y];
  }

  private Grid getGridByXY(int x, int y) {
    if (gridMap == null) {
      return null;
    }
    // Reverses the drawing math. For example, with borderSize 46 and unitGridSize 202, x = 300
    // gives column (300 - 46) / 202 = 1, since integer division truncates.
    int gX = (x - borderSize) / unitGridSize;
    int gY = (y - startY - intervalSize) / unitGridSize;

    return gridMap.getGridByXY(gX, gY);
  }

  /**
   * Only the start point is used, and only in the common state, so touches during a fall or a
   * merge are ignored. The touched spawn tile is removed from gridMap, and a copy is kept for
   * landing.
   */
  public void touchXY(int startX, int startY, int endX, int endY) {
    if (gameStatus == GAME_STATUS_COMMON) {
      Grid grid = getGridByXY(startX, startY);
      if (grid != null && gridMap != null) {
        SoundPoolUtils.playSound(R.raw.select);
        gameStatus = GAME_STATUS_DOWN;
        downGrid = gridMap.removeGrid(grid);
        saveGrid = downGrid.copyGrid();
      }
    }
  }



  public void startTask() {
    SoundPoolUtils.playSound(R.raw.readygo);
    gameStatus = GAME_STATUS_COMMON;
    // The key NAME links this schedule to cancelTask. Frames start at once and repeat every 100
    // ms.
    EventPoolManager.getInstance().executeScheduleTask(NAME, this, 0L, 100L, TimeUnit.MILLISECONDS);
  }

  public void cancelTask() {
    EventPoolManager.getInstance().cancelTask(NAME);
  }

  /**
   * Hands the current score to a SubmitScoreTask on the event pool, then raises the stored best
   * score if this score is at least as high.
   */
  public void submitScore() {
    int gameScore = score;
    EventPoolManager.getInstance().executeTask(new SubmitScoreTask(gameScore));
    int top = ShareFileUtils.getInt(Constant.TOP_FLAG, 0);
    if (gameScore >= top) {
      ShareFileUtils.setInt(Constant.TOP_FLAG, gameScore);
    }
  }

}

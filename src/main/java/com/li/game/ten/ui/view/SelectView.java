/*
 * Draws a start menu: a full-screen background drawable, a title scaled to nearly the screen
 * width, and four option labels, each inside a stroked rounded rectangle, stacked down the screen
 * and centred horizontally. All coordinates are computed once, at the end of init, by getLayout
 * from Constant.SCREEN_WIDTH and Constant.SCREEN_HEIGHT rather than from the view's own size.
 * onDraw only reads those cached fields. The isOn*Item methods test a touch point against the same
 * rectangle formulas the draw methods use. The single text Paint is reconfigured before each label
 * is drawn, so each draw method sets its own size and colour.
 */
package com.li.game.ten.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.li.game.ten.R;
import com.li.game.ten.activity.SelectActivity;
import com.li.game.ten.domain.Constant;

public class SelectView extends View {

    /**
     * Only used to size cellSize and gridWidth; with 6, cellSize is the smaller of w/7 and h/9.
     */
    int CELL_NUMS = 6;  //矩阵的阶数

    /**
     * paint draws all text and is reconfigured per label; paint1 draws only the box outlines.
     */
    Paint paint = new Paint();
    Paint paint1 = new Paint();
    Resources resources;

    private int cellSize = 0;   //格子的大小（含间隙空间）
    private int gridWidth = 0;   //格子间隙空间
    private float textSize;    //文本的大小

    private float gameNameTextSize;    //游戏名称文本的大小
    private float bigTextSize;    //文本的大小
    private int middleX;
    /**
     * spaceWidth pads each box left and right of the level label, and spaceHeight shifts every box
     * down from its label's baseline.
     */
    private int spaceWidth = 100;
    private int spaceHeight = 40;
    private int cornerSize = 30;

    private int homeStartX;
    private int homeStartY;

    private float gameNameWidth;
    private float levelWidth;
    private float playWidth;
    private float shareAppWidth;
    private float rateUsWidth;
    private float moreGameWidth;
    private float linkWidth;

    private float gameNameHeight;
    private float levelHeight;
    private float playHeight;
    private float shareAppHeight;
    private float rateUsHeight;

    private int gameY;
    private int levelY;
    private int playY;
    private int shareAppY;
    private int rateUsY;

    private int gameNameStartX;
    private int gameNameStartY;
    private int levelStartX;
    private int levelStartY;
    private int playStartX;
    private int playStartY;
    private int shareAppStartX;
    private int shareAppStartY;
    private int rateUsStartX;
    private int rateUsStartY;

    private int startingX;
    private int startingY;
    private int endingX;
    private int endingY;

    private int textColor;

    private String gameNameText;
    private String levelText;
    private String playText;
    private String shareAppText;
    private String rateUsText;

    private Drawable bgDraw = null;

    public SelectView(Context context) {
        super(context);

        init(context);
    }

    public SelectView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public SelectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context);
    }

    /**
     * Layout follows the screen constants, so calling this again after they change is what
     * repositions the labels.
     */
    public void initViewInfo() {
        getLayout(Constant.SCREEN_WIDTH,Constant.SCREEN_HEIGHT);
    }

    @Override
    public void onDraw(Canvas canvas) {

        // 绘制背景
        drawBgPic(canvas);

        drawGameNameText(canvas);
        drawLevelText(canvas);
        drawPlayText(canvas);
        drawShareAppText(canvas);
        drawRateUsText(canvas);

    }

    private void drawPlayText(Canvas canvas) {
        // Every box takes its horizontal extent from the level label, so all boxes share one
        // width; e.g. levelStartX 300 and levelWidth 200 give x from 200 to 590.
        RectF rect = new RectF(levelStartX - spaceWidth, playStartY - playHeight + spaceHeight,
                levelStartX + levelWidth + spaceWidth - 10, playStartY + spaceHeight);
        canvas.drawRoundRect(rect, cornerSize, cornerSize, paint1);

        // Size must be reset here because drawGameNameText leaves the paint at the larger title
        // size.
        paint.setTextSize(textSize);
        paint.setColor(textColor);
        drawCellText(canvas, playText,
                playStartX, playStartY);
    }

    private void drawRateUsText(Canvas canvas) {
        RectF rect = new RectF(levelStartX - spaceWidth, rateUsStartY - rateUsHeight + spaceHeight,
                levelStartX + levelWidth + spaceWidth - 10, rateUsStartY + spaceHeight);
        canvas.drawRoundRect(rect, cornerSize, cornerSize, paint1);

        paint.setTextSize(textSize);
        paint.setColor(textColor);
        drawCellText(canvas, rateUsText,
                rateUsStartX, rateUsStartY);
    }

    private void drawShareAppText(Canvas canvas) {
        RectF rect = new RectF(levelStartX - spaceWidth, shareAppStartY - shareAppHeight + spaceHeight,
                levelStartX + levelWidth + spaceWidth - 10, shareAppStartY + spaceHeight);
        canvas.drawRoundRect(rect, cornerSize, cornerSize, paint1);

        paint.setTextSize(textSize);
        paint.setColor(textColor);
        drawCellText(canvas, shareAppText,
                shareAppStartX, shareAppStartY);
    }

    private void drawLevelText(Canvas canvas) {
        RectF rect = new RectF(levelStartX - spaceWidth, levelStartY - levelHeight + spaceHeight,
                levelStartX + levelWidth + spaceWidth - 10, levelStartY + spaceHeight);
        canvas.drawRoundRect(rect, cornerSize, cornerSize, paint1);

        paint.setColor(textColor);
        paint.setTextSize(textSize);

        drawCellText(canvas, levelText,
                levelStartX, levelStartY);
    }

    private void drawGameNameText(Canvas canvas) {
        // The title has no box and uses its own size, fitted to the screen width in getLayout.
        paint.setTextSize(gameNameTextSize);
        paint.setColor(textColor);
        drawCellText(canvas, gameNameText,
                gameNameStartX, gameNameStartY);
    }

    private void drawDrawable(Canvas canvas , Drawable draw, int startingX , int startingY , int endingX , int endingY){
        draw.setBounds(startingX, startingY, endingX, endingY);
        draw.draw(canvas);
    }

    //画格子上的文本
    private void drawCellText(Canvas canvas, String text, int x, int y){
        // Alignment was left as LEFT in getLayout, so x is the text's left edge and y its
        // baseline.
        canvas.drawText(text, x, y, paint);
    }

    private void drawBgPic(Canvas canvas){
        drawDrawable(canvas, bgDraw,0,0,Constant.SCREEN_WIDTH,Constant.SCREEN_HEIGHT);
    }

    /**
     * Sets the size to textSize*cellSize*0.9 divided by the larger of 0.9*cellSize and the value's
     * measured width, then centre-aligns; a value narrower than 0.9*cellSize keeps textSize.
     */
    private void setTextPaintInfo(int value){
        paint.setTextSize(textSize);
        float hypTextSize = textSize * cellSize * 0.9f;
        float desiredWidth = Math.max(cellSize * 0.9f, paint.measureText(String.valueOf(value)));
        float afterSize = hypTextSize / desiredWidth;
        paint.setTextSize(afterSize);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(textColor);
    }

    private void getLayout(int w, int h){
        // For a 1080x1920 screen: min(1080/7, 1920/9) = min(154, 213) = 154, and gridWidth = 154/9
        // = 17.
        cellSize = Math.min(w / (CELL_NUMS+1), h / (CELL_NUMS+3));
        gridWidth = cellSize / (CELL_NUMS+2+1);
        int halfW = w / 2;
        int halfH = h / 2;
        middleX = halfW;
        bigTextSize = cellSize/10;

        //Centers grid
        double halfGridLength = (CELL_NUMS/2.0);
        // With the numbers above, startingX = 540 - 171*3 - 17 = 10.
        startingX = (int)(halfW - (cellSize + gridWidth) * halfGridLength - gridWidth);
        endingX = (int)(halfW + (cellSize + gridWidth) * halfGridLength + gridWidth);
        startingY = (int)(halfH - (cellSize + gridWidth) * halfGridLength - gridWidth);
        endingY = (int)(halfH + (cellSize + gridWidth) * halfGridLength + gridWidth);

        //Home字样坐标
        homeStartX =startingX+gridWidth;
        homeStartY =startingX;

        //Text drawing optimizations
        textSize = cellSize - cellSize / 5;
        // All centring below subtracts half the measured width from middleX, which only works with
        // left alignment.
        paint.setTextAlign(Paint.Align.LEFT);

        //游戏名称
        gameNameTextSize = getTextSize(gameNameText,paint,w);
        paint.setTextSize(gameNameTextSize);
        gameNameWidth = paint.measureText(gameNameText);
        gameNameHeight = heightText();
        gameNameStartX =(int)(middleX - gameNameWidth / 2);
        // The title row's bottom is one cell plus one gap plus the title height below startingX.
        gameY =(int) (startingX+cellSize+gridWidth + gameNameHeight);
        // centerText is negative, so subtracting it lowers the baseline until the text's vertical
        // middle sits half a text height above the row's Y.
        gameNameStartY =(int)( gameY -gameNameHeight/2-centerText());

        //水平居中绘制文本 关卡
        paint.setTextSize(textSize);
        levelWidth = paint.measureText(levelText);
        levelHeight = heightText();
        levelStartX =(int) (middleX - levelWidth / 2);
        // Each later row sits half a cell plus its own text height below the row before it, so row
        // spacing grows with both cell and font size.
        levelY =(int) (gameY+cellSize/2 + levelHeight);
        levelStartY = (int)(levelY -levelHeight/2-centerText());

        //水平居中绘制文本 开始游戏
        paint.setTextSize(textSize);
        playWidth = paint.measureText(playText);
        playHeight = heightText();
        playStartX =(int) (middleX - playWidth / 2);
        playY =(int) (levelY+cellSize/2 + playHeight);
        playStartY = (int)(playY -playHeight/2-centerText());

        //水平居中绘制文本 分享应用
        paint.setTextSize(textSize);
        shareAppWidth = paint.measureText(shareAppText);
        shareAppHeight = heightText();
        shareAppStartX =(int) (middleX - shareAppWidth / 2);
        shareAppY =(int) (playY+cellSize/2 + shareAppHeight);
        shareAppStartY = (int)(shareAppY -shareAppHeight/2-centerText());

        //水平居中绘制文本 评价
        paint.setTextSize(textSize);
        rateUsWidth = paint.measureText(rateUsText);
        rateUsHeight = heightText();
        rateUsStartX =(int) (middleX - rateUsWidth / 2);
        rateUsY =(int) (shareAppY+cellSize/2 + rateUsHeight);
        rateUsStartY = (int)(rateUsY -rateUsHeight/2-centerText());

        paint.getFontMetrics();
    }

    /**
     * 根据View(主要是TextView)的宽度来获取字体大小
     * 
     */
    private int getTextSize(String msg,Paint mPaint,int mWidth){  
        // Grows the size one unit at a time from 1 and returns the first size whose width reaches
        // mWidth - 50, so the text can be slightly wider than that; for a 1080 wide screen the
        // limit is 1030.
        int tSize = 0;  
        while(true) {  
            tSize++;  
            mPaint.setTextSize(tSize);  
            int tWidth = (int) mPaint.measureText(msg);  
            if (tWidth >= (mWidth - 50)) { // 判断是否合适以及是否越界 
                break;
            }
        }  

        return tSize;  
    } 

    private int centerText() {
        // Ascent is negative, so this is the offset from baseline to the text's vertical middle at
        // the paint's current size.
        return (int) ((paint.descent() + paint.ascent()) / 2);
    }

    private int heightText(){
        // Full line height at the paint's current size, so callers set the size first.
        return (int) (paint.descent() - paint.ascent());
    }

    public void init(Context context) {
        resources = context.getResources();

        // Any failure is only printed, so later fields can stay null or zero and the draw and
        // layout code then runs on them.
        try{
            textColor = resources.getColor(R.color.selectItemColor);
            bgDraw = resources.getDrawable(R.drawable.game_bg1);

            gameNameText = resources.getString(R.string.app_name1);
            levelText = resources.getString(R.string.level_name);
            playText = resources.getString(R.string.play);
            shareAppText = resources.getString(R.string.share_app);
            rateUsText = resources.getString(R.string.rate_us);

            paint.setFakeBoldText(true);
            // The typeface is read from a static field of SelectActivity at construction time, so
            // later changes to it do not reach this paint.
            paint.setTypeface(SelectActivity.gameFace);
            paint.setAntiAlias(true);

            paint1.setAntiAlias(true);
            paint1.setStyle(Paint.Style.STROKE);
            paint1.setStrokeWidth(2F);
            paint1.setColor(textColor);

        }catch(Exception e){
            System.out.println("Error getting assets?");
        }

        // Runs last because getLayout measures the label strings loaded above.
        initViewInfo();
    }
    
    /**
     * 判断是否点击了首页
     */
    public boolean isOnHomeIcon(int x,int y){
        return false;
    }

    /**
     * Same rectangle as drawLevelText, with inclusive edges on all four sides.
     */
    public boolean isOnLevelItem(int x,int y){
        int startX = levelStartX - spaceWidth;
        int endX = (int) (levelStartX + levelWidth + spaceWidth - 10);
        int startY = (int)(levelStartY - levelHeight + spaceHeight);
        int endY = levelStartY + spaceHeight;

        return x >= startX && x<=endX && y >= startY && y <= endY;
    }

    /**
     * Uses the level label's X and width for its sides, matching drawPlayText's box.
     */
    public boolean isOnPlayItem(int x,int y){
        int startX = levelStartX - spaceWidth;
        int endX = (int) (levelStartX + levelWidth + spaceWidth - 10);
        int startY = (int)(playStartY - playHeight + spaceHeight);
        int endY = playStartY + spaceHeight;

        return x >= startX && x<=endX && y >= startY && y <= endY;
    }

    /**
     * Vertical bounds come from the share label's baseline and height, plus the same spaceHeight
     * shift as its drawn box.
     */
    public boolean isOnShareAppItem(int x,int y){
        int startX = levelStartX - spaceWidth;
        int endX = (int) (levelStartX + levelWidth + spaceWidth - 10);
        int startY = (int)(shareAppStartY - shareAppHeight + spaceHeight);
        int endY = shareAppStartY + spaceHeight;

        return x >= startX && x<=endX && y >= startY && y <= endY;
    }

    /**
     * Matches drawRateUsText's box, so a touch on its outline counts as a hit.
     */
    public boolean isOnRateUsItem(int x,int y){
        int startX = levelStartX - spaceWidth;
        int endX = (int) (levelStartX + levelWidth + spaceWidth - 10);
        int startY = (int)(rateUsStartY - rateUsHeight + spaceHeight);
        int endY = rateUsStartY + spaceHeight;

        return x >= startX && x<=endX && y >= startY && y <= endY;
    }
}

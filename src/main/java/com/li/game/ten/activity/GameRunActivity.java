/*
 * Runs the run game mode on a GameRunView, turning each press-to-release touch into one swipe call
 * on the view. Game-over and dialog choices go through a Handler. gameOver queues message 4; the
 * handler submits the score in the background, keeps the best under TOP_RUN_FLAG, shows the
 * interstitial and opens the win dialog. That dialog answers with message 2 to restart or 1 to
 * return to SelectActivity.
 */
package com.li.game.ten.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.li.game.ten.R;
import com.li.game.ten.ad.InterAd;
import com.li.game.ten.ad.InterAdListener;
import com.li.game.ten.domain.Constant;
import com.li.game.ten.manager.ActivityManager;
import com.li.game.ten.manager.BitmapManager;
import com.li.game.ten.manager.EventPoolManager;
import com.li.game.ten.manager.ResourceManager;
import com.li.game.ten.task.SubmitScoreTask;
import com.li.game.ten.ui.dialog.DialogListener;
import com.li.game.ten.ui.dialog.WinGameDialog;
import com.li.game.ten.ui.view.GameRunView;
import com.li.game.ten.util.ShareFileUtils;

public class GameRunActivity extends AppCompatActivity implements InterAdListener {
    private GameRunView gameRunView;
    private RelativeLayout layout;
    private long mExitTime;
    private Dialog winDialog;
    private int x1, x2, y1, y2;
    private InterAd interAd;
    private PublisherAdView mAdView;

    /**
     * Created with the activity, so it processes messages on that thread even when gameOver is
     * called from elsewhere.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            if(msg.what == 1){
                turnActivity();
            }else if(msg.what==2){
                startGame();
            }else  if(msg.what==3){

            }else if(msg.what==4){
                // The boxed Integer from gameOver is unboxed here.
                int gameScore = (int) msg.obj;
                EventPoolManager.getInstance().executeTask(new SubmitScoreTask(gameScore));
                // Read with default 0, so a first game always sets the record, and ties rewrite
                // it. Example: best 300 and score 300 stores 300 again, while score 250 keeps 300
                // and hands 300 to the dialog.
                int top = ShareFileUtils.getInt(Constant.TOP_RUN_FLAG,0);
                if(gameScore>=top){
                    top =gameScore;
                    ShareFileUtils.setInt(Constant.TOP_RUN_FLAG,gameScore);
                }
                interAd.showAd();
                winDialog = new WinGameDialog(GameRunActivity.this,R.style.dialog,R.layout.win_game_dialog,gameDialogListener,gameScore,top);
                winDialog.show();
            }
        }
    };

    /**
     * Maps the dialog's text to a message: OP_START_GAME gives 2, and null or anything else gives
     * 1.
     */
    private DialogListener gameDialogListener = new DialogListener() {
        @Override
        public void handlerResult(String msg) {
            Message message = new Message();
            message.what = 1;
            if(msg!=null){
                if(Constant.OP_START_GAME.equals(msg)){
                    message.what = 2;
                }
            }
            handler.sendMessage(message);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_game_run);
        layout = findViewById(R.id.activity_game_run);
        gameRunView = findViewById(R.id.gameRunViewId);
        gameRunView.setGameActivity(this);

        //插页广告
        int adIndex = ResourceManager.getInstance().getAdIndex();
        // The interstitial takes the ad index chosen by ResourceManager, the in-game unit id and a
        // second app id resource.
        interAd = new InterAd(this,adIndex,getString(R.string.inters_game_ad_unit_id),getString(R.string.startApp_app_id));

        //广告
        mAdView = findViewById(R.id.ad_banner_view_game_run);
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }


    /**
     * Stops the view's task before leaving; CLEAR_TOP finishes everything above an existing
     * SelectActivity in the task, this activity included.
     */
    public  void turnActivity(){
        gameRunView.cancelTask();
        Intent intent = new Intent(GameRunActivity.this,SelectActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
    private void startGame(){
        // Errors from startTask are printed to stdout and dropped, so the screen stays open.
        try{
            gameRunView.startTask();
        }catch (Exception e){
            System.out.println("----------------"+e.getMessage());
        }
    }

    public void gameOver(int score){
        Message msg = new Message();
        msg.what = 4;
        msg.obj = score;
        handler.sendMessage(msg);
    }
    /**
     * Keeps the ACTION_DOWN point until ACTION_UP, then hands both points to the view as one
     * swipe. ACTION_MOVE is ignored, and returning true keeps the gesture's later events arriving.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event){
        switch( event.getAction() ){
            case MotionEvent.ACTION_DOWN:
                x1  = (int)event.getX();
                y1  = (int) event.getY();
                break;
            case MotionEvent.ACTION_UP:
                x2  = (int)event.getX();
                y2  = (int) event.getY();
                gameRunView.touchXY(x1,y1,x2,y2);
                break;
        }
        return true;
    }

    @Override
    protected void onPause(){
        super.onPause();
        // The view submits its score whenever the activity pauses.
        gameRunView.submitScore();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A press more than 2000 ms after the last prompt only shows the toast and resets the
        // timer. A press within 2000 ms clears the bitmap cache, stops the view's task and opens
        // SelectActivity without flags.
        if (keyCode == KeyEvent.KEYCODE_BACK ) {
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                Toast.makeText(this,
                        getResources().getString(R.string.sureFinishGame),
                        Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            } else{
                BitmapManager.getInstance().clearContainer();
                gameRunView.cancelTask();
                Intent intent = new Intent(this,SelectActivity.class);
                startActivity(intent);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public Activity acquireActivity() {
        return this;
    }

    @Override
    public void bootstrap() {

    }
}

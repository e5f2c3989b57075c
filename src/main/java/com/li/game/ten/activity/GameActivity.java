/*
 * Runs one game mode around a GameView. Each touch from press to release becomes one swipe call on
 * the view, and game-over and dialog results pass through a Handler. gameOver queues message 4,
 * which submits the score in the background, keeps the best score under TOP_FLAG, shows the
 * interstitial and opens the win dialog. The dialog's answer returns as message 2 to restart the
 * view's task, or 1 to stop it and go back to SelectActivity.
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
import com.li.game.ten.ui.view.GameView;
import com.li.game.ten.util.ShareFileUtils;

public class GameActivity extends AppCompatActivity implements InterAdListener {
    private GameView gameView;
    private RelativeLayout layout;
    private long mExitTime;
    private Dialog winDialog;
    private int x1, x2, y1, y2;
    private InterAd interAd;
    private PublisherAdView mAdView;

    /**
     * Built as a field, so it uses the looper of the thread that creates the activity, and queued
     * work runs there whichever thread calls gameOver.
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
                // gameOver stores the score as a boxed Integer, so this cast unboxes it.
                int gameScore = (int) msg.obj;
                EventPoolManager.getInstance().executeTask(new SubmitScoreTask(gameScore));
                // With default 0, the first finished game sets the record, and >= rewrites it on a
                // tie. Example: stored 120 and score 150 give top 150; score 90 leaves top at 120.
                int top = ShareFileUtils.getInt(Constant.TOP_FLAG,0);
                if(gameScore>=top){
                    top =gameScore;
                    ShareFileUtils.setInt(Constant.TOP_FLAG,gameScore);
                }

                interAd.showAd();
                winDialog = new WinGameDialog(GameActivity.this,R.style.dialog,R.layout.win_game_dialog,gameDialogListener,gameScore,top);
                winDialog.show();
            }
        }
    };

    /**
     * Only the exact OP_START_GAME text becomes message 2; null or any other text becomes 1, which
     * leaves the screen.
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
        setContentView(R.layout.activity_game);
        layout = findViewById(R.id.activity_game);
        gameView = findViewById(R.id.gameViewId);
        gameView.setGameActivity(this);
        //插页广告
        int adIndex = ResourceManager.getInstance().getAdIndex();

        interAd = new InterAd(this,adIndex,getString(R.string.inters_game_ad_unit_id),getString(R.string.startApp_app_id));
        //广告
        mAdView = findViewById(R.id.ad_game_banner_view);
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }


    /**
     * Stops the view's task first; CLEAR_TOP then returns to an existing SelectActivity in the
     * task and finishes the activities above it, this one included.
     */
    private void turnActivity(){
        gameView.cancelTask();
        Intent intent = new Intent(GameActivity.this,SelectActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
    private void startGame(){
        // A failure in startTask is printed and swallowed, leaving the player on this screen.
        try{
            gameView.startTask();
        }catch (Exception e){
            System.out.println("----------------"+e.getMessage());
        }
    }

    /**
     * Only queues message 4 with the score; all UI work happens in the handler.
     */
    public void gameOver(int score){
        Message msg = new Message();
        msg.what = 4;
        msg.obj = score;
        handler.sendMessage(msg);
    }
    /**
     * DOWN stores the start point and UP passes both points to the view as one swipe, while moves
     * in between are ignored. Returning true keeps the rest of the gesture arriving.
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
                gameView.touchXY(x1,y1,x2,y2);
                break;
        }
        return true;
    }

    @Override
    protected void onPause(){
        super.onPause();
        // Lets the view submit its score each time the activity leaves the foreground.
        gameView.submitScore();
    }
    /**
     * mExitTime starts at 0, so the first press only shows the toast. Presses at 0 ms and 1500 ms
     * leave, clearing the bitmap cache and stopping the task; at 0 ms and 2500 ms the second press
     * only repeats the toast.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK ) {
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                Toast.makeText(this,
                        getResources().getString(R.string.sureFinishGame),
                        Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            } else{
                BitmapManager.getInstance().clearContainer();
                gameView.cancelTask();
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

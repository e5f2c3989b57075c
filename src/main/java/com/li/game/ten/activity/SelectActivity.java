/*
 * Main menu and app setup. On creation it queues the user-info task, cancels background tasks,
 * gives the file, sound and bitmap helpers this context, records the screen size in Constant,
 * loads fonts and the background, and wires six image buttons. The two start buttons only set
 * gameFlag and show the interstitial; the game activity is launched later from bootstrap, which
 * picks GameActivity or GameRunActivity by gameFlag. Other buttons change the name, share a link,
 * open the more-games list or show the ranking. Two Back presses within two seconds exit.
 */
package com.li.game.ten.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.li.game.ten.R;
import com.li.game.ten.ad.InterAd;
import com.li.game.ten.ad.InterAdListener;
import com.li.game.ten.domain.AppConfig;
import com.li.game.ten.domain.Constant;
import com.li.game.ten.domain.UserRank;
import com.li.game.ten.manager.ActivityManager;
import com.li.game.ten.manager.BitmapManager;
import com.li.game.ten.manager.EventPoolManager;
import com.li.game.ten.manager.ResourceManager;
import com.li.game.ten.task.ChangeNameTask;
import com.li.game.ten.task.InitUserInfoTask;
import com.li.game.ten.ui.dialog.ChangeNameDialog;
import com.li.game.ten.ui.dialog.DialogListener;
import com.li.game.ten.ui.dialog.LoadingDialog;
import com.li.game.ten.ui.dialog.RankDialog;
import com.li.game.ten.util.ShareFileUtils;
import com.li.game.ten.util.SoundPoolUtils;

import java.util.Iterator;
import java.util.List;

public class SelectActivity extends AppCompatActivity implements View.OnClickListener,
        InterAdListener {
    private RelativeLayout layout;
    private Bitmap bgBitmap;
    private ImageView gamesImg,shareImg,rankImg,infoImg,startImg,startRunImg;
    /**
     * Public static, so the fonts are shared app-wide and replaced each time this activity is
     * created.
     */
    public static Typeface gameFace,textFace;
    private Dialog nameDialog;
    /**
     * Defaults to TOP_FLAG, so a bootstrap before any start click launches GameActivity.
     */
    private String gameFlag=Constant.TOP_FLAG;
    private long mExitTime;
    private int[] soundArr = new int[]{R.raw.fireworks_03,R.raw.pop,R.raw.readygo,R.raw.select,
            R.raw.game_over};
    private InterAd interAd;
    private PublisherAdView mAdView;

    private static boolean isLoad =false;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //初始化用户数据
        EventPoolManager.getInstance().executeTask(new InitUserInfoTask(this));
        //设置UI控制管理器的当前上下文环境
        ActivityManager.getInstance().addActivity(this);
        //取消所有后台进程
        EventPoolManager.getInstance().cancelAllTask();
        //设置文件管理器访问资源的当前上下文
        ShareFileUtils.setContext(this);
        //设置声音工具类的上下文
        SoundPoolUtils.setContext(this,soundArr);
        //设置游戏的宽度和高度
        Constant.SCREEN_WIDTH = getResources().getDisplayMetrics().widthPixels;
        // Both sizes are static values in Constant and are refreshed on every creation of this
        // activity.
        Constant.SCREEN_HEIGHT = getResources().getDisplayMetrics().heightPixels;

        // The context is set before init, and the background bitmap is read only after init.
        BitmapManager.getInstance().setContext(this);
        BitmapManager.getInstance().init();

        bgBitmap = BitmapManager.getInstance().getBgBitmap();

        // The asset names must match the files exactly, including the space; createFromAsset
        // throws when a font is missing.
        gameFace = Typeface.createFromAsset(getAssets(), "fonts/kmurka.ttf");
        textFace = Typeface.createFromAsset(getAssets(), "fonts/Desert Queen.ttf");

        setContentView(R.layout.activity_select);

        layout = findViewById(R.id.activity_select);
        // setBackground needs API 16, which is why onCreate carries the JELLY_BEAN annotation.
        Drawable bgDrawable = new BitmapDrawable(getResources(),bgBitmap);
        layout.setBackground(bgDrawable);
        startRunImg = this.findViewById(R.id.mStartRunId);
        startRunImg.setOnClickListener(this);
        startImg = this.findViewById(R.id.mStartId);
        startImg.setOnClickListener(this);
        shareImg = this.findViewById(R.id.mShareId);
        shareImg.setOnClickListener(this);
        rankImg = this.findViewById(R.id.mRankId);
        rankImg.setOnClickListener(this);
        gamesImg = this.findViewById(R.id.mGamesId);
        gamesImg.setOnClickListener(this);
        infoImg = this.findViewById(R.id.mInfoImg);
        infoImg.setOnClickListener(this);
        SoundPoolUtils.playMedia(R.raw.backmusic1);
        //插页广告
        int adIndex = ResourceManager.getInstance().getAdIndex();
        interAd = new InterAd(this,adIndex,getString(R.string.inters_ad_unit_id),getString(R.string.startApp_app_id));

        //广告
        mAdView = findViewById(R.id.ad_banner_view);
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // The static flag is cleared before the dialog shows, so it appears once per setting.
        // Touches outside cannot close it, and loadingTask dismisses it after 5000 ms.
        if(isLoad){
            isLoad = false;
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();

            handler.postDelayed(loadingTask,1000*5);
        }
    }

    private Handler handler = new Handler();
    private Dialog loadingDialog;

    private Runnable loadingTask = new Runnable() {
        @Override
        public void run() {
            // Checks both conditions, so a run after the dialog was closed, or was never built,
            // does nothing.
            if(loadingDialog!=null && loadingDialog.isShowing()){
                loadingDialog.dismiss();
            }
        }
    };

    private DialogListener nameDialogListener = new DialogListener() {
        @Override
        public void handlerResult(String msg) {
            // Null or empty names are ignored; other text goes to ChangeNameTask in the
            // background.
            if(msg!=null && msg.length()>0){
                EventPoolManager.getInstance().executeTask(new ChangeNameTask(msg));
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.mInfoImg:
                // The dialog is seeded with the current name from ResourceManager.NAME.
                nameDialog = new ChangeNameDialog(this,R.style.dialog,R.layout.change_name_dialog,ResourceManager.NAME,0,nameDialogListener);
                nameDialog.show();
                break;
            case R.id.mStartRunId:
                // Start buttons only record the mode and show the interstitial; the game itself is
                // launched from bootstrap.
                gameFlag=Constant.TOP_RUN_FLAG;
                interAd.showAd();
                break;
            case R.id.mStartId:
                gameFlag=Constant.TOP_FLAG;
                interAd.showAd();
                break;
            case R.id.mShareId: {
                AppConfig appConfig = ResourceManager.getInstance().getThisAppConfig();
                // Without this app's config no share happens. Otherwise #1 and #2 in the
                // shareContent string are replaced by the app name and URL, and the result is sent
                // as plain text.
                if(appConfig!=null){
                    String appName = appConfig.getAppName();
                    String appUrl = appConfig.getAppUrl();
                    String shareContent = getString(R.string.shareContent);
                    shareContent =shareContent.replaceAll("#1",appName);
                    shareContent = shareContent.replaceAll("#2",appUrl);
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_TEXT,shareContent);
                    intent.setType("text/plain");
                    startActivity(intent);
                }
                break;
            }
            case R.id.mGamesId:
                // The more-games screen opens only when ResourceManager allows it; otherwise the
                // tap does nothing.
                if(ResourceManager.getInstance().isShowMoreGame()){
                    Intent intent = new Intent(this,MoreGameActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.mRankId:
                List<UserRank> list = ResourceManager.getInstance().getUserRankList();
                // No dialog is shown for an empty list, and uRank is null when the current user is
                // not in it.
                if(list.size()>0){
                    UserRank uRank = getRankIndex(list);
                    Dialog rankDialog = new RankDialog(this,R.style.dialog,R.layout.rank_dialog,list,uRank);
                    rankDialog.show();
                }
                break;
        }
    }

    /**
     * Walks the list in order and returns the first entry whose user id, as text, equals
     * ResourceManager.IMEI, writing its 1-based position into that entry. For example, a match at
     * the third element gets rankIndex 3. No match returns null.
     */
    private UserRank getRankIndex(List<UserRank> list){
        UserRank rank = null;
        int index=1;
        Iterator<UserRank> iterator = list.iterator();
        while (iterator.hasNext()){
            rank = iterator.next();
            if(ResourceManager.IMEI.equals(""+rank.getUserId())){
                rank.setRankIndex(index);
                return rank;
            }
            index++;
        }
        return null;
    }

    private void startGame(){
        // Any flag other than TOP_FLAG starts the run mode.
        if(gameFlag.equals(Constant.TOP_FLAG)){
            startDownGame();
        }else{
            startRunGame();
        }
    }

    private void startRunGame(){
        Intent intent = new Intent(SelectActivity.this,GameRunActivity.class);
        // CLEAR_TOP removes activities above an existing instance of the target in the task.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void startDownGame(){
        Intent intent = new Intent(SelectActivity.this,GameActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK ) {
            // Same two-second double press as the game screens, but the second press asks
            // ActivityManager to finish all activities and then ends the process with
            // System.exit(0).
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                Toast.makeText(this,
                        getResources().getString(R.string.sureExitGame),
                        Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            } else{
                ActivityManager.getInstance().finishAllActivity();
                System.exit(0);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public Activity acquireActivity() {
        return this;
    }
    /**
     * The only caller of startGame here, so the chosen game starts when this listener is
     * bootstrapped.
     */
    @Override
    public void bootstrap() {
        startGame();
    }

}

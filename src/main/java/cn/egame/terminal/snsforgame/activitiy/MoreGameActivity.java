/*
 * A full-screen Android screen showing two tabs of game lists, each fetched from a remote URL by
 * GetDataTask and shown through a MoreGameAdapter. onCreate builds the views and loads the
 * developer list, which is the default tab. The recommended list loads the first time its tab is
 * chosen. Both fetches share one progress bar and one retry button. The retry button reloads
 * whichever tab DEVELOPER_RECOMMEND names, and the list footer sends a tab-dependent message to
 * EgameSns.handler before closing. After each successful fetch, a GetListIconAsyncTask fills in
 * that list's icons.
 */
package cn.egame.terminal.snsforgame.activitiy;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.egame.terminal.snsforgame.EgameSns;
import cn.egame.terminal.snsforgame.adapter.MoreGameAdapter;
import cn.egame.terminal.snsforgame.bean.IData;
import cn.egame.terminal.snsforgame.configs.UrlConfig;
import cn.egame.terminal.snsforgame.tasks.GetDataTask;
import cn.egame.terminal.snsforgame.tasks.GetListIconAsyncTask;
import cn.egame.terminal.snsforgame.tasks.IResponse;
import cn.egame.terminal.snsforgame.utils.CommunityUtils;

import java.util.ArrayList;

public class MoreGameActivity extends Activity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
     
    /**
     * Holds the most recently started fetch; each call to getMoreGameData or getCpMoreGames
     * replaces it.
     */
    private GetDataTask task;
    private ListView recommendListView;
    private ListView cpListView;
    /**
     * The tab this screen shows: 0 until the recommend tab is chosen, so the developer list and
     * its retry path are the defaults.
     */
    private int DEVELOPER_RECOMMEND = 0;
    private MoreGameAdapter cpMoreGameAdapter;
    private MoreGameAdapter recommendAdapter;
    private Button moregame_retry;
    /**
     * Stays true until the recommend tab is chosen for the first time, so that tab triggers its
     * automatic load just once; any later load goes through the retry button.
     */
    private boolean isfirst_moregame = true;
    /**
     * Taken from the footer inflated for the recommend list, not from the activity layout.
     */
    private LinearLayout checkMore;
    private RadioGroup radioGroup;
    private RadioButton radioButtonRecommend, radioButtonCp;
    private ImageView iv_close_moregame;
    private ProgressBar progressbar;
    private GetListIconAsyncTask getIconAsyncTask;
    private GetListIconAsyncTask getCpIconAsyncTask;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call and the fullscreen
        // flag come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        LayoutInflater inflater = (LayoutInflater) getSystemService(
                LAYOUT_INFLATER_SERVICE);
        // Layouts and ids are looked up by name with getIdentifier in this package's resources
        // instead of through generated R fields.
        View view = inflater.inflate(getResources().getIdentifier("egame_more_game", "layout", this.getPackageName()),null);
        setContentView(view);
        
        initView(view);
        initEvent();
        
        // The developer list is loaded first because DEVELOPER_RECOMMEND starts at 0, which
        // selects that tab.
        showMoreGameProgressBar();
        getCpMoreGames();
    }
    
    private void initView(View view) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(
                LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(getResources().getIdentifier("egame_download_more", "layout", this.getPackageName()),null);
        progressbar = (ProgressBar) view.findViewById(getResources()
                .getIdentifier("progressbar", "id", this.getPackageName()));
        moregame_retry = (Button) view.findViewById(getResources()
                .getIdentifier("moregame_retry", "id", this.getPackageName()));
        checkMore = (LinearLayout) v.findViewById(getResources()
                .getIdentifier("rl_download", "id", this.getPackageName()));
        radioGroup = (RadioGroup) view.findViewById(getResources()
                .getIdentifier("morgame_radiogroup", "id", this.getPackageName()));
        radioButtonRecommend = (RadioButton) view.findViewById(getResources()
                .getIdentifier("rb_recommend", "id", this.getPackageName()));
        radioButtonCp = (RadioButton) view.findViewById(getResources()
                .getIdentifier("rb_cp", "id", this.getPackageName()));
        radioGroup.setOnCheckedChangeListener(this);
        
        iv_close_moregame = (ImageView) view
                .findViewById(getResources().getIdentifier(
                        "iv_close_moregame", "id",
                        this.getPackageName()));
        recommendListView = (ListView) view
                .findViewById(getResources().getIdentifier(
                        "lv_recommend_morgame", "id",
                        this.getPackageName()));
        recommendListView.setDivider(null);
        recommendListView.setClickable(false);
        // Adding the footer with isSelectable false keeps it from acting as a list item; its click
        // comes from the listener set in initEvent.
        recommendListView.addFooterView(v, null, false);
        cpListView = (ListView) view.findViewById(getResources().getIdentifier(
                "lv_cp_moregame", "id",
                this.getPackageName()));
        cpListView.setDivider(null);
        cpListView.setClickable(false);
        // Each list gets its own footer, as a view can have only one parent; both answer the same click.
        View cpFooter = inflater.inflate(getResources().getIdentifier("egame_download_more", "layout", this.getPackageName()),null);
        // This inner view has the same resource id as checkMore, so onClick's id comparison
        // handles a click here exactly like one on the recommend footer.
        cpFooter.findViewById(getResources().getIdentifier("rl_download", "id", this.getPackageName())).setOnClickListener(this);
        cpListView.addFooterView(cpFooter, null, false);
        
    }
    
    /**
     * Must run after initView, because it uses the views that initView assigns.
     */
    private void initEvent() {
        iv_close_moregame.setOnClickListener(this);
        checkMore.setOnClickListener(this);
        moregame_retry.setOnClickListener(this);
    }
     
    
    @Override
    public void onCheckedChanged(RadioGroup group, int id) {
        // The chosen tab's text gets the highlight colour and the other becomes opaque white. Only
        // the chosen tab's list stays visible.
        if(id == radioButtonRecommend.getId()){
            DEVELOPER_RECOMMEND = 1;
            radioButtonRecommend.setTextColor(0xFF5DBD00);
            radioButtonCp.setTextColor(0xFFFFFFFF);
            recommendListView.setVisibility(View.VISIBLE);
            cpListView.setVisibility(View.GONE);
            // The flag is cleared right after the fetch starts, so a failed first load is retried
            // only through the retry button.
            if (isfirst_moregame) {
                showMoreGameProgressBar();
                getMoreGameData();
                isfirst_moregame = false;
            }
            
        }else{
            DEVELOPER_RECOMMEND = 0;
            radioButtonRecommend.setTextColor(0xFFFFFFFF);
            radioButtonCp.setTextColor(0xFF5DBD00);
            recommendListView.setVisibility(View.GONE);
            cpListView.setVisibility(View.VISIBLE);
        }
        
    }
    
    @Override
    public void onClick(View v) {
        if (v.getId() == iv_close_moregame.getId()) {
            finish();
        } else if (v.getId() == checkMore.getId()) {
            // Which message goes to EgameSns.handler depends on the tab last chosen: 0 (the
            // default and the second tab) enters the developer's games, 1 (the first tab) more
            // games. The activity then closes either way.
            if (DEVELOPER_RECOMMEND == 0) {
                EgameSns.handler.sendEmptyMessage(EgameSns.ENTER_DEVELOP_GAME);
            } else if (DEVELOPER_RECOMMEND == 1) {
                EgameSns.handler.sendEmptyMessage(EgameSns.ENTER_MORE_GAME);
            }
            finish();
        } else if (v.getId() == moregame_retry.getId()) {
            // The retry button is shared, so the reload follows the current tab. It hides itself
            // and shows the progress bar again until the response arrives.
            if (DEVELOPER_RECOMMEND == 0) {
                moregame_retry.setVisibility(View.GONE);
                showMoreGameProgressBar();
                getCpMoreGames();
            } else if (DEVELOPER_RECOMMEND == 1) {
                moregame_retry.setVisibility(View.GONE);
                showMoreGameProgressBar();
                getMoreGameData();
            }
        }
    }
    
    private void showMoreGameProgressBar() {
        progressbar.setVisibility(View.VISIBLE);
    }
    
    private void hideMoreGameProgressBar() {
        progressbar.setVisibility(View.GONE);
    }

    /**
     * Fetches the recommended games and fills recommendListView; it writes the shared progress bar
     * and retry button.
     */
    private void getMoreGameData() {
        task = new GetDataTask(this, new IResponse() {
            @Override
            public void response(ArrayList<IData> resultList, int resultCode,
                    Object... objects) {
                // A null list is treated as failure and brings back the retry button. A non-null
                // list, even an empty one, counts as success.
                hideMoreGameProgressBar();
                if (resultList != null) {
                    moregame_retry.setVisibility(View.GONE);
                    // Once built, an adapter is kept for the life of the activity. Later successes
                    // set that same adapter again rather than building a new one.
                    if (recommendAdapter == null) {
                        recommendAdapter = new MoreGameAdapter(
                                resultList,
                                MoreGameActivity.this);
                    }
                    recommendListView.setAdapter(recommendAdapter);
                    // Each list has its own icon task: one still loading for this list is cancelled
                    // before a new one is started, and the other list's keeps loading.
                    CommunityUtils.cancelIconTask(getIconAsyncTask);
                    getIconAsyncTask = new GetListIconAsyncTask(recommendListView);
                    getIconAsyncTask.execute();
                } else {
                    moregame_retry.setVisibility(View.VISIBLE);
                }
                
            }
        }, GetDataTask.SDKType.TYPE_GAME_RECOMMEND, false, true, UrlConfig.getRecommendGameUrl() + "access_token=" + EgameSns.accessToken
                + "&page=" + 0 + "&page_size=" + 20);
        // The request URL ends in access_token=<token>&page=0&page_size=20, so only the first
        // twenty recommended games are asked for.
        task.execute();
        
        
    }

    /**
     * Fetches the developer's games for the current game and fills cpListView. Its response
     * handling matches getMoreGameData but uses cpMoreGameAdapter and getCpIconAsyncTask.
     */
    private void getCpMoreGames() {
        task = new GetDataTask(this, new IResponse() {
            @Override
            public void response(ArrayList<IData> resultList, int resultCode,
                    Object... objects) {
                hideMoreGameProgressBar();
                if (resultList != null) {
                    moregame_retry.setVisibility(View.GONE);
                    if (cpMoreGameAdapter == null) {
                        cpMoreGameAdapter = new MoreGameAdapter(
                                resultList,
                                MoreGameActivity.this);
                    }
                    cpListView.setAdapter(cpMoreGameAdapter);
                    CommunityUtils.cancelIconTask(getCpIconAsyncTask);
                    getCpIconAsyncTask = new GetListIconAsyncTask(cpListView);
                    getCpIconAsyncTask.execute();
                } else {
                    moregame_retry.setVisibility(View.VISIBLE);
                }
            }
        }, GetDataTask.SDKType.TYPE_GAME_DEVELOP, false, true, UrlConfig.getGameDevelopUrl()
                + "&gid=" + EgameSns.gameId);
        // The URL is the developer-games URL with &gid= and EgameSns.gameId appended; it carries
        // no access token and no paging parameters.
        task.execute();
    }

}

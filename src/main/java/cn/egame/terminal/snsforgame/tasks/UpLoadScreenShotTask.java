/*
 * Does no work: the background step returns null at once, and the fields are never assigned or
 * read.
 */
package cn.egame.terminal.snsforgame.tasks;

import android.os.AsyncTask;

/**
 * <p/>
 * 上传截图的异步进程（未实现）
 */
public class UpLoadScreenShotTask extends AsyncTask<String, Integer, Integer> {
    private String msg;
    private String token;
    private int gameId;
    private String msgType;
    private String contentType;

    @Override
    protected Integer doInBackground(String... arg0) {
        return null;
    }

}

package cn.egame.terminal.snsforgame.tasks;

import android.os.AsyncTask;

/**
 * Base class for tasks that load icons in the background.
 */
public abstract class BaseIconTask extends AsyncTask<String, Integer, String> {
    /**
     * Subclasses override this with the real loading work; this default does nothing and returns
     * null.
     */
    @Override
    protected String doInBackground(String... args) {

        return null;
    }

    /**
     * Stops loading any further icons.
     */
    public abstract void stop();
}

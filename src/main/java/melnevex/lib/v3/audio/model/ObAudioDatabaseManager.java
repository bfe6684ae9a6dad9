/*
 * A process-wide singleton, built on first use, that owns the audio database helper; every model
 * class reaches its DAOs through getInstance(context).getHelper().
 */
package melnevex.lib.v3.audio.model;

import android.content.Context;

/**
 * Holds the one helper of the audio database; the model classes reach their tables through it.
 */
public class ObAudioDatabaseManager {

    public static final String DATABASE_NAME = "obaudio.db";

    private static ObAudioDatabaseManager instance;

    private ObAudioDatabaseHelper helper;

    private ObAudioDatabaseManager(Context context) {
        // Keeps the application context so that the singleton does not hold on to an activity; the
        // fallback covers a getApplicationContext that returns null.
        Context appContext = context.getApplicationContext();
        helper = new ObAudioDatabaseHelper(appContext != null ? appContext : context, DATABASE_NAME);
    }

    /**
     * Synchronized so that two first callers cannot build two helpers; the context passed on later
     * calls is ignored.
     */
    public static synchronized ObAudioDatabaseManager getInstance(Context context) {
        if (instance == null) {
            instance = new ObAudioDatabaseManager(context);
        }
        return instance;
    }

    public ObAudioDatabaseHelper getHelper() {
        return helper;
    }

    /**
     * Replaces the helper that every model class uses from then on.
     */
    public void setHelper(ObAudioDatabaseHelper helper) {
        this.helper = helper;
    }
}

package com.lantalio.libtask;

/** The task layer's background task: the platform's. */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}

/*
 * Callback contract for the stages of a background task: start, work, finish and progress.
 */
package com.galveto.key.utility.callback;

public interface AsyncTaskListener {
    void onPreExecute(int current);
    void doInBackground();
    void onPostExecute();
    void onProgressUpdate(int progress);
}

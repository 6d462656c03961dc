/*
 * Template for a task: subclasses must supply doInBackground, and both surrounding hooks do
 * nothing by default.
 */
package com.talrelor.ad.task;

/**
 * 异步任务的三个步骤：onPreExecute、doInBackground、onPostExecute
 */
public abstract class BaseTask {

    protected void onPreExecute() {
    }

    protected abstract Object doInBackground();

    protected void onPostExecute(Object result) {
    }
}

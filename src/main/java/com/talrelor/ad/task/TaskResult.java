/*
 * A plain mutable holder; all three fields are public and stay at their defaults until the sender
 * assigns them.
 */
package com.talrelor.ad.task;

/**
 * RequestTask发给resultHandler的结果：code为状态码，text为对应提示
 */
public class TaskResult {
    public RequestTask task;
    public int code;
    public String text;
}

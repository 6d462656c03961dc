/*
 * Runs bitmap blurs one at a time on a background worker and reports only the latest request.
 * execute replaces whatever is queued with a job for the given position and arms a one-second
 * timer whose notify wakes the worker. The job blurs only if its position still equals
 * currentPosition, stores the result in blurBitmap and posts SUCCESS, so the handler calls the
 * listener. The queue, currentPosition and the blur itself are all touched under the queue lock.
 */
package com.daldeto.paiyuanxian.util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.enrique.stackblur.StackBlurManager;

import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 模糊队列处理
 *
 */
public class BlurQueue {
	
	private Bitmap blurBitmap;
	
	private static final int SUCCESS = 100;
	private TimerTask delayTimerTask;
	private Timer delayTimer;
	private int currentPosition;
	private BlurEventListener blurEventListener;
	
	/**
	 * Built with the no-argument constructor, it binds to the looper of the thread that creates
	 * this BlurQueue, so finish runs on that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				if(null != blurEventListener)
				{
					blurEventListener.finish(blurBitmap);
				}
				break;
			default:
				break;
			}
		}
	};

	
	private PoolWorker poolWorker;
	private final LinkedList<Runnable> queue;

	public BlurQueue() {
		this.delayTimer  = new Timer();
		this.poolWorker = new PoolWorker();
		this.queue = new LinkedList<Runnable>();
		this.poolWorker.start();
	}
	
	public void execute(Bitmap bitmap,int position,BlurEventListener mBlurEventListener) {
		synchronized (queue) {
		// Dropping waiting jobs makes rapid calls collapse to the last one.
		if(queue.size() > 0){
			queue.clear();
		}
		
		this.currentPosition = position;
		this.blurEventListener = mBlurEventListener;
		final BlurThread blurThread = new BlurThread(position,bitmap);
		queue.addLast(blurThread);
		}
		
		if(this.delayTimerTask != null)
		{
			this.delayTimerTask.cancel();
			this.delayTimerTask = null;
		}
		
		if(this.delayTimer != null)
		{
			this.delayTimer.cancel();
			this.delayTimer = null;
		}
		
		//延迟1S
		this.delayTimerTask = new TimerTask() {
			@Override
			public void run() {
				synchronized (queue) {
					queue.notify();
				}
			}
		};
		
		this.delayTimer = new Timer();
		// The delay only matters while the worker sits in wait; a worker returning from a job
		// finds the new entry and runs it at once.
		this.delayTimer.schedule(this.delayTimerTask, 1000);
		
	}

	// 停止工作线程
	public void quit() {
		// If a blur is running, the interrupt flag stays set and the next wait throws, so the
		// worker returns after that job.
		poolWorker.interrupt();
	}

	private class PoolWorker extends Thread {
		@Override
		public void run() {
			Runnable r;
			
			while (true) {
				synchronized (queue) {
					// The loop also covers wakeups that find nothing queued.
					while (queue.isEmpty()) {
						try {
							queue.wait();
						} catch (InterruptedException ignored) {
							return;
						}
					}
					r = queue.poll();
				}
				try {
					r.run();
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Never started as a thread: the worker calls run directly, so the blur happens on the worker
	 * thread.
	 */
	public class BlurThread extends Thread {
		private Bitmap orgiBitmap;
		private int position = 0;
		
		public BlurThread(int _position,Bitmap _bitmap) {
			this.position = _position;
			this.orgiBitmap = _bitmap;
		}

		@Override
		public void run() {
			// 模糊
			try {
				if(null != this.orgiBitmap)
				{
					// Holding the queue lock for the whole blur makes execute wait until it ends,
					// so currentPosition cannot change between the check and the post.
					synchronized (queue) {
						if(this.position == currentPosition)
						{
							StackBlurManager esb = new StackBlurManager(this.orgiBitmap);
							blurBitmap = esb.process(50);
						}
						if(this.position == currentPosition)
						{
							handler.sendEmptyMessage(SUCCESS);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public static interface BlurEventListener{
		public void finish(Bitmap bitmap);
	}
}

/*
 * Wraps one two-thread scheduled executor, shared by the process, for immediate, delayed and
 * repeating tasks. Repeating tasks are registered under a name. A second request with the same
 * name returns the existing future instead of scheduling again, and cancelTask or cancelAllTask
 * interrupt and unregister them. Immediate and delayed tasks are not recorded by name, so they
 * cannot be cancelled through this class.
 */
package com.li.game.ten.manager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 事件线程池管理器
 */
public class EventPoolManager{
	/**
	 * Two core threads, so at most two tasks run at once and a long task can hold back others that
	 * are due.
	 */
	private static final ScheduledThreadPoolExecutor eventExecute = new ScheduledThreadPoolExecutor(2);
	/**
	 * Holds only the repeating tasks, keyed by name. An entry stays until it is cancelled, so a
	 * task that stopped by throwing still blocks rescheduling under its name.
	 */
	private static final Map<String, Future<?>> futureMap = new HashMap<String, Future<?>>();
	private static EventPoolManager executor = new EventPoolManager();
	
	private EventPoolManager() {
		super();
	}

	public static EventPoolManager getInstance(){
		return executor;
	}
	
    /**
      * 执行任务
      * @param run
      */
	public void executeTask(Runnable run){
		eventExecute.execute(run); 
	}
	
	/**
	 * 延迟定时任务 单位为秒
	 * @param run
	 * @param initialDelay
	 */
	public Future<?> executeScheduleTaskForSecond(String name, Runnable run, long initialDelay){
		return executeScheduleTask(name, run, initialDelay, TimeUnit.SECONDS);
	}
	
	/**
	 * 延迟定时任务 单位为毫秒
	 * @param run
	 * @param initialDelay
	 */
	public Future<?> executeScheduleTaskForMillSecond(String name, Runnable run, long initialDelay){
		return executeScheduleTask(name, run, initialDelay, TimeUnit.MILLISECONDS);
	}
	
	public Future<?> executeScheduleTask(String name, Runnable run, long initialDelay, TimeUnit unit){
		// Runs once after the delay; the returned future is the only handle for cancelling it.
		return eventExecute.schedule(run, initialDelay, unit);
	}
	

	/**
	 * 固定定时任务单位为秒
	 * @param name
	 * @param run
	 * @param initialDelay
	 * @param delay
	 */
	public Future<?> executeScheduleTask(String name, Runnable run, long initialDelay, long delay){
		// Both delays are in seconds, and the delay runs from the end of one run to the start of
		// the next. For example, (5, 10) first runs after 5 s, then 10 s after each run finishes.
		return executeScheduleTask(name, run, initialDelay, delay, TimeUnit.SECONDS);
	}
	
	/**
	 * 固定定时任务,指定时间单位
	 * @param name
	 * @param run
	 * @param initialDelay
	 * @param delay
	 */	
	public Future<?> executeScheduleTask(String name, Runnable run, long initialDelay, long delay, TimeUnit unit){
		//如果同名的任务已经在队列中，那么直接返回，防止重复
		Future<?> future = futureMap.get(name);
		// For a name that is already registered, the new runnable and delays are ignored and the
		// old schedule continues.
		if (future == null) {
			future = eventExecute.scheduleWithFixedDelay(run, initialDelay, delay, unit);
			futureMap.put(name, future);
		}
		return future;
	}
	
	public void cancelTask(String name){
		Future<?> oldFuture = futureMap.get(name);
		if (oldFuture != null) {
			// cancel(true) also interrupts a run in progress; removing the entry then lets the
			// name be scheduled again.
			oldFuture.cancel(true);
			futureMap.remove(name);
		} 
	}
	
	/**
	 * 取消全部任务
	 */
	public void cancelAllTask(){
		// 遍历副本，cancelTask 会从 futureMap 中移除
		for(String keyName : new ArrayList<String>(futureMap.keySet())){
			cancelTask(keyName);
		}
	}
}

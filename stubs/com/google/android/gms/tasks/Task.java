// Stand-in for Google Play services' Task (com.google.android.gms.tasks): the result of an
// asynchronous call. The stand-ins complete it with setResult or setException; listeners added
// before completion run when it completes, those added after run at once, on the calling thread.
package com.google.android.gms.tasks;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class Task<T> {
	private boolean complete;
	private T result;
	private Exception exception;
	private final List<OnCompleteListener<T>> listeners = new ArrayList<OnCompleteListener<T>>();

	public static <T> Task<T> forResult(T result) {
		Task<T> task = new Task<T>();
		task.setResult(result);
		return task;
	}

	public static <T> Task<T> forException(Exception e) {
		Task<T> task = new Task<T>();
		task.setException(e);
		return task;
	}

	public void setResult(T value) {
		finish(value, null);
	}

	public void setException(Exception e) {
		finish(null, e);
	}

	private void finish(T value, Exception e) {
		final List<OnCompleteListener<T>> waiting;
		synchronized (this) {
			if (complete) {
				throw new IllegalStateException("Task is already complete");
			}
			complete = true;
			result = value;
			exception = e;
			waiting = new ArrayList<OnCompleteListener<T>>(listeners);
			listeners.clear();
		}
		for (OnCompleteListener<T> listener : waiting) {
			listener.onComplete(this);
		}
	}

	public synchronized boolean isSuccessful() {
		return complete && exception == null;
	}

	public synchronized Exception getException() {
		return exception;
	}

	public synchronized T getResult() {
		if (!complete) {
			throw new IllegalStateException("Task is not yet complete");
		}
		if (exception != null) {
			throw new RuntimeExecutionException(exception);
		}
		return result;
	}

	/** Throws the task's exception when it is of the given type. */
	public <X extends Throwable> T getResult(Class<X> type) throws X {
		synchronized (this) {
			if (complete && type.isInstance(exception)) {
				throw type.cast(exception);
			}
		}
		return getResult();
	}

	public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
		synchronized (this) {
			if (!complete) {
				listeners.add(listener);
				return this;
			}
		}
		listener.onComplete(this);
		return this;
	}

	/**
	 * The activity is ignored, so the listener is not removed when the activity stops, as it is in
	 * Play services.
	 */
	public Task<T> addOnCompleteListener(Activity activity, OnCompleteListener<T> listener) {
		return addOnCompleteListener(listener);
	}

	public Task<T> addOnSuccessListener(final OnSuccessListener<? super T> listener) {
		return addOnCompleteListener(task -> {
			if (task.isSuccessful()) {
				listener.onSuccess(task.getResult());
			}
		});
	}

	public Task<T> addOnFailureListener(final OnFailureListener listener) {
		return addOnCompleteListener(task -> {
			if (!task.isSuccessful()) {
				listener.onFailure(task.getException());
			}
		});
	}

	/** What getResult throws for a failed task. */
	public static class RuntimeExecutionException extends RuntimeException {
		/**
		 * Nested here, while in Play services RuntimeExecutionException is a top-level class of
		 * this package, so catch clauses name it differently.
		 */
		public RuntimeExecutionException(Throwable cause) {
			super(cause);
		}
	}
}

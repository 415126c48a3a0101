/*
 * Holds a weak reference to either an AsyncHttpRequest or an AsyncHttpSignRequest and forwards
 * cancel and status queries to whichever was given. Each constructor sets at most one of the two
 * references; the no-argument constructor sets neither, so every query on it returns false. The
 * weak reference lets the request be collected while the handle is still held, and once it is
 * gone, isFinished and isCancelled report true and cancel returns false.
 */
package com.lorlenor.android.owner.http;

import android.os.Looper;

import java.lang.ref.WeakReference;

public class RequestHandle {
	/**
	 * Null when the handle was built from a sign request or with no arguments, which is why every
	 * method checks it before the other reference.
	 */
	private final WeakReference<AsyncHttpRequest> request;

	private final WeakReference<AsyncHttpSignRequest> signrequest;

	public RequestHandle(AsyncHttpRequest request) {
		this.request = new WeakReference<AsyncHttpRequest>(request);
		this.signrequest = null;
	}
	public RequestHandle(AsyncHttpSignRequest signRequest) {
		this.request = null;
		this.signrequest = new WeakReference<AsyncHttpSignRequest>(signRequest);
	}

	public RequestHandle() {
		this.request = null;
		this.signrequest = null;
	}

	/**
	 * Returns true once a live request is found and its cancel is started, not when cancellation
	 * has finished; on the main thread that cancel runs on a new thread, so the call returns
	 * before the request's cancel has run.
	 */
	public boolean cancel(final boolean mayInterruptIfRunning) {
		if (this.request != null) {
			final AsyncHttpRequest _request = this.request.get();
			if (_request != null) {
				// Looper.myLooper is null on threads without a Looper, so such background threads
				// take the else branch and cancel directly.
				if (Looper.myLooper() == Looper.getMainLooper()) {
					new Thread(new Runnable() {
						public void run() {
							_request.cancel(mayInterruptIfRunning);
						}
					}).start();
				} else {
					_request.cancel(mayInterruptIfRunning);
				}
				return true;
			}
		}else if (this.signrequest != null) {
			final AsyncHttpSignRequest _signrequest = this.signrequest.get();
			if (_signrequest != null) {
				if (Looper.myLooper() == Looper.getMainLooper()) {
					new Thread(new Runnable() {
						public void run() {
							_signrequest.cancel(mayInterruptIfRunning);
						}
					}).start();
				} else {
					_signrequest.cancel(mayInterruptIfRunning);
				}
				return true;
			}
		}
		return false;
	}

	public boolean isFinished() {
		if (this.request != null) {
			AsyncHttpRequest _request = this.request.get();
			// A request that has already been collected counts as finished, since nothing is left
			// to run.
			if (_request == null || _request.isDone()) {
				return true;
			}
		}else if (this.signrequest != null) {
			AsyncHttpSignRequest _signrequest = this.signrequest.get();
			if (_signrequest == null || _signrequest.isDone()) {
				return true;
			}
		}
		return false;
	}

	public boolean isCancelled() {
		if (this.request != null) {
			AsyncHttpRequest _request = this.request.get();
			if (_request == null || _request.isCancelled()) {
				return true;
			}
		}else if (this.signrequest != null) {
			AsyncHttpSignRequest _signrequest = this.signrequest.get();
			if (_signrequest == null || _signrequest.isCancelled()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True when cancelled or finished; it then clears whichever reference was set, and later
	 * queries, seeing a null referent, keep reporting finished and cancelled.
	 */
	public boolean shouldBeGarbageCollected() {
		boolean should = isCancelled() || isFinished();
		if (should) {
			if (this.request != null) {
				this.request.clear();
			}
			if (this.signrequest != null) {
				this.signrequest.clear();
			}
		}
		return should;
	}
}

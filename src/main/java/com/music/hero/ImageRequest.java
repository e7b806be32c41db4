package com.music.hero;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

/**
 * An image load whose target is held only weakly, so a pending request does not keep its target
 * alive.
 */
abstract class ImageRequest<T> {

	final ImageManager manager;
	final ImageTarget target;

	final WeakReference<T> targetRef;

	final int width;

	final int height;

	final int errorResId;

	final Drawable placeholder;

	final String key;

	final Object tag;

	final boolean shouldCache;

	boolean complete;

	boolean cancelled;


	ImageRequest(ImageManager m, T target, ImageTarget imaget, int width,
			int height, int errorResId, Drawable placehold, String key,
			Object tag, boolean shouldCache) {

		this.manager = m;
		this.target = imaget;

		// The reference is registered with the manager's queue, so a collected target can be
		// traced back to its request.
		this.targetRef = target == null ? null : new RequestRef<T>(this, target,
				m.referenceQueue);

		this.width = width;
		this.height = height;
		this.shouldCache = shouldCache;

		this.errorResId = errorResId;
		this.placeholder = placehold;
		this.key = key;
		// Without a tag the request itself becomes the tag, so tag is never null.
		this.tag = (tag == null) ? this : tag;
	}

	final T getTarget() {

		// Gives null when there was no target or it has been garbage collected.
		return (this.targetRef == null) ? null : this.targetRef.get();

	}

	abstract void execute();

	abstract void deliver(Bitmap bitmap, ImageManager.LoadedFrom loadfrom);

	void markComplete() {
		this.complete = true;
	}

	static final class RequestRef<M> extends WeakReference<M> {

		final ImageRequest request;

		public RequestRef(ImageRequest imagereq, M mu, ReferenceQueue<? super M> mte) {

			super(mu, mte);

			this.request = imagereq;

		}

	}

}

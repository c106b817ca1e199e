/*
 * Ties an ImageLoader to a RecyclerView's scroll state, pausing loads under the given tag while
 * the list moves and resuming them when it stops. The first variant also resumes once a fling has
 * been settling for half a second, and the second resumes only on idle.
 */
package com.draroza.zenfolio.browser.utils;

import android.support.v7.widget.RecyclerView;

import com.draroza.zenfolio.core.ImageLoader;

public class ImageLoaderUtils
{
	public static void setUpImageLoaderWithRecyclerView(RecyclerView recyclerView, ImageLoader imageLoader, Object tag)
	{
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
		{
			// Delay in milliseconds before a settling fling resumes loading without waiting for
			// idle.
			private static final int SETTLING_DELAY = 500;
			// Last posted resume task, kept so that idle or a new drag can cancel it; null before
			// the first settle.
			private Runnable settlingResumeRunnable = null;

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState)
			{
				super.onScrollStateChanged(recyclerView, newState);

				if (newState == RecyclerView.SCROLL_STATE_IDLE)
				{
					// Cancels the delayed resume so it does not run again after this immediate
					// one.
					recyclerView.removeCallbacks(settlingResumeRunnable);
					imageLoader.resumeLoad(tag);
				}
				else if (newState == RecyclerView.SCROLL_STATE_SETTLING)
				{
					settlingResumeRunnable = () -> {
						imageLoader.resumeLoad(tag);
					};
					recyclerView.postDelayed(settlingResumeRunnable, SETTLING_DELAY);
				}
				else
				{
					recyclerView.removeCallbacks(settlingResumeRunnable);
					// A drag pauses loads and cancels any resume posted during an earlier settle.
					imageLoader.pauseLoad(tag);
				}
			}
		});
	}


	public static void setUpImageLoaderWithRecyclerView1(RecyclerView recyclerView, ImageLoader imageLoader, Object tag)
	{
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState)
			{
				super.onScrollStateChanged(recyclerView, newState);

				if (newState == RecyclerView.SCROLL_STATE_IDLE)
				{
					imageLoader.resumeLoad(tag);
				}
				else
				{
					imageLoader.pauseLoad(tag);
				}
			}
		});
	}
}

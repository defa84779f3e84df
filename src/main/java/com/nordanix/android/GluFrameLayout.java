package com.nordanix.android;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;

public class GluFrameLayout extends FrameLayout
{
	public GluFrameLayout(Context context)
	{
		super(context);
		
		GluUtil.doStandardViewGroupConfiguration(this);
	}
	
	public void initGameLayout()
	{
		m_gameView = new GluView(GameLet.instance);
		GluAds.createGameViewAds();
		m_isGameLayout = true;
		m_gameOverlayGroup = new GluCanvasOverlayGroup(GameLet.instance);
		m_gameOverlayGroup.init();
		
		m_gameVideoView = new GluVideoView(GameLet.instance);
		
		m_gameView.init();

		// the Global Nav dialog waits hidden until the engine opens it
		new GlobalNav().init();
		GlobalNav.instance.setVisibility(INVISIBLE);

		addView(m_gameView);
		addView(m_gameVideoView);
		addView(m_gameOverlayGroup);
		addView(GlobalNav.instance, new LayoutParams(GlobalNav.DIALOG_WIDTH, GlobalNav.DIALOG_HEIGHT, Gravity.CENTER));
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) 
	{
		// With a height offset, the game view and the overlay are laid out again, each shortened by
		// the offset at the bottom. The video view is placed below.
		if(m_isGameLayout && Device.HEIGHT_OFFSET > 0)
		{
			super.onLayout(changed, left, top, right, bottom);

			// Manually lay out game views if there is a height offset
			if (m_gameView != null)
			{
				m_gameView.layout(left, top, right, bottom - Device.HEIGHT_OFFSET);
			}

			if(m_gameOverlayGroup != null)
			{
				m_gameOverlayGroup.layout(left, top, right, bottom - Device.HEIGHT_OFFSET);
			}
		}
		else
		{
			super.onLayout(changed, left, top, right, bottom);
		}
		
		// Lay out the video view in a 854x480 aspect ratio
		if (GluVideoView.instance != null)
		{
			int width = 0, height = 0, videoTop = 0, videoLeft = 0;
			GluUtil.getScreenHeight();
			
			if (GluUtil.canVideoViewBeLargerThanScreen())
			{
				// Fit the video to the smaller screen dimension
				height = Math.min(GluUtil.getScreenWidth(), GluUtil.getScreenHeight());

   				// Integer math. A 480 dimension gives 480*854/480 = 854. A 600 dimension gives
   				// 512400/480, which truncates to 1067.
   				width = height * 854 / 480;

   				if (GluUtil.canVideoViewHaveNegativeCoordinates())
   				{
      				// Center the video horizontally
      				videoLeft = (GluUtil.getScreenWidth() - width) / 2;
   				}

   				if (!GluUtil.canVideoViewSizeBeSlightlyInaccurate())
   				{
	   				int scaledVideoHeight = GluUtil.intToLowFixed(height * 854) / 480;
	   				
	   				// If truncating the width lost precision, as with the 600 example, the video
	   				// falls back to the full screen size.
	   				if (scaledVideoHeight != GluUtil.intToLowFixed(width))
	   				{
		   				// Pretend that the video is being displayed at full screen, because we can't scale this
		   				// properly.
		   				height = GluUtil.getScreenHeight();
		   				width = GluUtil.getScreenWidth();
	   				}
   				}
			}
			else
			{
				// Make the video fill the screen horizontally
				width = GluUtil.getScreenWidth();
				height = GluUtil.getScreenWidth() * 480 / 854;
				
				// Center the video vertically
				videoTop = (GluUtil.getScreenHeight() - height) / 2;
				// Height is rebuilt from the margin so the top and bottom margins are equal. On an
				// 800x480 screen, 384000/854 = 449, videoTop = 15, and the height becomes 450.
				height = GluUtil.getScreenHeight() - videoTop - videoTop;
			}
			
			if(GluUtil.shouldUseDeviceMovieActivity() && DMAVideoView.instance != null)
			{
				// Only views already added to this layout are positioned.
				if(indexOfChild(DMAVideoView.instance) != -1)
				{
					DMAVideoView.instance.layout(videoLeft, videoTop, width + videoLeft, videoTop + height);
				}	
			}
			else if(!GluUtil.shouldUseDeviceMovieActivity() && GluVideoView.instance != null)
			{
				if (indexOfChild(GluVideoView.instance) != -1)
				{
					// The left edge is shifted by 1, and the bottom is raised by HEIGHT_OFFSET to
					// match the shortened game view.
					GluVideoView.instance.layout(videoLeft + 1, videoTop, videoLeft + width, videoTop + height - Device.HEIGHT_OFFSET);
				}
			}
		}
	}
	
	public boolean m_isGameLayout;
	
	public GluView m_gameView;
	
	public GluCanvasOverlayGroup m_gameOverlayGroup;
	
	public GluVideoView m_gameVideoView;
}

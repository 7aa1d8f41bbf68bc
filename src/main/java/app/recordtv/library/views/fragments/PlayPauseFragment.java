/*
 * Shows the video player's overlay as a frameless, non-modal dialog pinned to the top of the
 * screen, with buttons for play, pause, clips, channels, fullscreen, subtitles and casting.
 * Touching the overlay reveals the bars that fit the current orientation and hides them again 4
 * seconds later. Button actions are passed to the UniversalPlayer and InstantTV singletons and to
 * the main content fragment, which is looked up by its tag. A premium banner and a full-screen
 * subscribe dialog push the user toward referrals or a purchase. A Cast session listener is added
 * in onResume and removed in onPause; it opens a custom message channel when a session starts and
 * closes it when that session ends.
 */
package app.recordtv.library.views.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.app.MediaRouteButton;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.recordtv.library.R;
import app.recordtv.library.controllers.Config;
import app.recordtv.library.helpers.Helper;
import app.recordtv.library.models.RTUser;
import app.recordtv.library.models.UserData;
import app.recordtv.library.payement.ITVBilling;
import app.recordtv.library.payement.ITVBranch;
import app.recordtv.library.views.MainActivity;
import app.recordtv.library.views.adapters.ViewPagerAdapter;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.drarafen.library.sdk.InstantTV;
import com.drarafen.library.sdk.UniversalPlayer;
import com.drarafen.library.sdk.model.ITVChannel;
import com.drarafen.library.sdk.ui.ChannelDetailViewHolder;
import com.drarafen.library.sdk.ui.CustomTextView;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Every channel, clip and fullscreen action looks up the fragment tagged "main_content_fragment"
 * in this fragment's manager and calls it directly, so that fragment must already be registered
 * under that tag.
 */
public class PlayPauseFragment extends DialogFragment implements View.OnClickListener {
	public RelativeLayout bottomBar;

	public RelativeLayout bottomBarPortrait;

	View premiumView;

	public RelativeLayout topBar;

	public RelativeLayout rightBar;

	CustomTextView channelNameBottom;

	CustomTextView episodeValue;

	CustomTextView seriesValue;

	CustomTextView videoValue;

	CustomTextView channelName;

	ImageView fullScreenBtn;

	public ImageView previousBtn;

	ImageView previousChannelBtn;

	public ImageView nextBtn;

	public ImageView nextChannelBtn;

	RelativeLayout popUpView;

	ImageView fullScreenPortrait;

	CustomTextView number;

	View rootView;

	CustomTextView hdTv;

	CustomTextView subTitle;

	public ImageView pauseBtn;

	public ImageView playBtn;

	boolean isPlaying = false;

	public boolean isShowing = false;

	/**
	 * Static, so all instances share it. Each showAds call replaces it, and the close and refer
	 * handlers dismiss whichever dialog it holds when they are clicked.
	 */
	public static Dialog dialogAds;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Style settings only take effect before the dialog is built, and the dialog is built
		// after onCreate.
		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.colorPickerStyle);
		try{
			// The shared CastContext is fetched only when Play services are present. Any exception
			// is swallowed and leaves mCastContext null.
			if( Helper.isGooglePlayServices(getActivity())){
				mCastContext = CastContext.getSharedInstance(getActivity());
			}
		}catch(Exception ex){

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// The landscape layout is used in both orientations; showControls picks which bars to show
		// from the current configuration.
		rootView = inflater.inflate(R.layout.fragment_play_pause_land,
				container, false);

		channelNameBottom = (CustomTextView) rootView
				.findViewById(R.id.channelNameBottom);
		seriesValue = (CustomTextView) rootView
				.findViewById(R.id.seriesValue);
		episodeValue = (CustomTextView) rootView
				.findViewById(R.id.episodeValue);
		videoValue = (CustomTextView) rootView
				.findViewById(R.id.videoValue);
		channelName = (CustomTextView) rootView
				.findViewById(R.id.channelName);
		nextBtn = (ImageView) rootView.findViewById(R.id.next);
        hdTv = (CustomTextView) rootView.findViewById(R.id.hdTv);
        subTitle = (CustomTextView) rootView.findViewById(R.id.subtitle);
		hdTv.setOnClickListener(this);
		subTitle.setOnClickListener(this);
        number = (CustomTextView) rootView.findViewById(R.id.number);
        previousBtn = (ImageView) rootView.findViewById(R.id.previous);
		bottomBar = (RelativeLayout) rootView.findViewById(R.id.bottomBar);
		topBar = (RelativeLayout) rootView.findViewById(R.id.topBar);
		playBtn = (ImageView) rootView.findViewById(R.id.playBtn);
		pauseBtn = (ImageView) rootView.findViewById(R.id.pauseBtn);
		rightBar = (RelativeLayout) rootView.findViewById(R.id.layoutRight);

		// Both bottom bars start hidden, so nothing shows until the first tap reveals the
		// controls.
		bottomBar.setVisibility(View.GONE);
		
		nextChannelBtn = (ImageView)rootView.findViewById(R.id.nextBtn);
		previousChannelBtn = (ImageView)rootView.findViewById(R.id.previousBtn);
		
		nextChannelBtn.setOnClickListener(this);
		previousChannelBtn.setOnClickListener(this);
		
		bottomBarPortrait = (RelativeLayout) rootView
				.findViewById(R.id.bottomBarPortrait);
		bottomBarPortrait.setVisibility(View.GONE);
		fullScreenPortrait = (ImageView) rootView
				.findViewById(R.id.fullScreenPortrait);
		fullScreenPortrait.setOnClickListener(this);
		playBtn.setOnClickListener(this);
		pauseBtn.setOnClickListener(this);
		nextBtn.setOnClickListener(this);
		previousBtn.setOnClickListener(this);
		fullScreenBtn = (ImageView) rootView.findViewById(R.id.fullScreen);
		fullScreenBtn.setOnClickListener(this);
		popUpView = (RelativeLayout) rootView.findViewById(R.id.popup);

		rootView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean result = false;
				// Returning true for ACTION_DOWN, even when no video is playing, keeps the rest of
				// the gesture coming to this view. Every other action returns false.
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					if(UniversalPlayer.instance().mPlaying||UniversalPlayer.instance().isVideoPlayed())
					{
						showControls();
				        // Each tap posts its own hide, so a hide posted by an earlier tap can fire
				        // less than 4 seconds after a later tap. The isAdded check stops the hide
				        // once the fragment is detached.
				        rootView.postDelayed(new Runnable()
				        {
				        	public void run()
				        	{
				        		if(isAdded()){
				        			hideControls();
				        		}
				        	}
				        }, 4000L);
					}
					result = true;
				}
				
				return result;
			}
		});
		
		mMediaRouteButton = (MediaRouteButton) rootView.findViewById(R.id.media_route_button);
		
		// Without Play services the cast button is removed from the layout. Otherwise the Cast
		// framework wires it to its route chooser.
		if(!Helper.isGooglePlayServices(getActivity())){
			mMediaRouteButton.setVisibility(View.GONE);
		}else {
			CastButtonFactory
			.setUpMediaRouteButton(getActivity(), mMediaRouteButton);
		}
		

		// Fills the channel and clip labels straight away instead of waiting for the first channel
		// change.
		setView();
		
		return rootView;
	}

	public void setView() {
		// Array of colour strings that Color.parseColor can read; the channel number picks one.
		String[] bgs = getActivity().getResources().getStringArray(
				R.array.bgColor);
		try {
			ITVChannel channel = InstantTV.instance().getSelectedChannel();
			// Labels are filled only for a channel that has a non-empty name or a positive number.
			// Otherwise the labels keep their previous text.
			if (channel != null
					&& (!channel.getName().equals("")
					|| channel.getNumber() > 0)) {
				number.setText("CH. "
						+ InstantTV.instance().getSelectedChannel().getNumber());
				channelNameBottom
						.setText(InstantTV.instance().getSelectedChannel()
								.getName());
				channelName.setText("CH. "
						+ InstantTV.instance().getSelectedChannel().getNumber());
				// Channels are grouped by hundreds. With 4 colours, channel 250 gives 250/100 - 1
				// = 1, which picks colour 1, and channel 1250 gives 11 % 4 = 3.
				int index = (InstantTV.instance().getSelectedChannel()
						.getNumber() / 100 - 1)
						% bgs.length;
				// Channels below 100 give 0 - 1 = -1, and Java's % keeps the sign, so the index is
				// clamped back to the first colour.
				if (index < 0) {
					index = 0;
				}
				number.setTextColor(Color.parseColor(bgs[index]));
				String episodeString = "";

				// If any link in the clip, timeline or episode chain is missing, the episode label
				// is left empty.
				try {
					episodeString = InstantTV.instance().getActiveClip().getTimeline().getEpisode().getName();
				} catch (Exception ex) {

				}

				episodeValue.setText(episodeString);
				try {
					videoValue.setText(InstantTV.instance().getActiveClip().getName());
				} catch (Exception ex) {
					// If there is no active clip, the video label is set to blank spaces instead
					// of keeping the previous clip's name.
					videoValue.setText("    ");
				}
			}
		} catch (NullPointerException e) {

		}

	}
	/**
	 * Moves to the channel after the selected one. It hands that channel and the current category
	 * index to the main fragment, refreshes the labels, and asks the player for the next video.
	 * Past the last channel it does nothing.
	 */
	public void nextChannel(){
		ArrayList<ITVChannel> channels = InstantTV.instance().getChannels();
		int index = 0;
		
		ITVChannel chan = InstantTV.instance().getSelectedChannel();
		
		// With no channel selected, the first channel in the list is chosen.
		if(chan != null){
			index = channels.indexOf(chan);
			index = index + 1;
		} else {
			index = 0;
		}
		
		if( channels != null) {

			// Advances while the new index is within the list, so the last channel can be reached.
			// A selected channel missing from the list gives indexOf -1, so index becomes 0.
			if (index < channels.size()) {
				int categoryIndex = InstantTV.instance().getCategoryIndex(InstantTV.instance().getChannelCategory());

				MainContentFragment fragment = (MainContentFragment) getFragmentManager().findFragmentByTag("main_content_fragment");
				fragment.setChannels(channels.get(index),categoryIndex);
                setView();
				// The user counts as premium if the stored expiry is still in the future, compared
				// in seconds, or if the user is a subscriber. For example, now = 1000 s and expiry
				// = 2000 s gives true even for a non-subscriber.
				boolean isPremiumUser = (((System.currentTimeMillis()/1000)< UserData.getPremiumExpireDateLocal(getActivity())) || (RTUser.currentUser().isSubscriber()));
				UniversalPlayer.instance().playNextVideo(isPremiumUser);

			}
		}
	}
	
	/**
	 * Mirror of nextChannel going backwards. With no channel selected, index stays 0 and the first
	 * channel is chosen.
	 */
	public void previousChannel(){
		ArrayList<ITVChannel> channels = InstantTV.instance().getChannels();
		int index = 0;
		
		if(InstantTV.instance().getSelectedChannel() != null){
			index = channels.indexOf(InstantTV.instance().getSelectedChannel());
			index = index - 1;
		} 
		// Moves while the resulting index is within the list, so the first channel can be reached.
		// A selected channel missing from the list gives -1 - 1 = -2, so nothing happens.
		if(index>=0){
			int categoryIndex = InstantTV.instance().getCategoryIndex(InstantTV.instance().getChannelCategory());
	        MainContentFragment fragment = (MainContentFragment) getFragmentManager().findFragmentByTag("main_content_fragment");
			fragment.setChannels(channels.get(index),categoryIndex);
            setView();
			boolean isPremiumUser = (((System.currentTimeMillis()/1000)< UserData.getPremiumExpireDateLocal(getActivity())) || (RTUser.currentUser().isSubscriber()));
			UniversalPlayer.instance().playPreviousVideo(isPremiumUser);
		}
	}

	@Override
	public void onClick(View v) {
		// The flags stay false when there is no selected channel, or when a lookup throws, so the
		// player calls go to the YT variants.
		boolean isLocalVideo = false;
		boolean isPlayList = false;
		boolean isUserAddedVideo = false;
		try {
			if (InstantTV.instance().getSelectedChannel() != null) {
				isLocalVideo = InstantTV.instance().getSelectedChannel().isLocal();
				isPlayList = InstantTV.instance().getSelectedChannel().isPlayList();
				isUserAddedVideo = InstantTV.instance().getSelectedChannel()
						.isUserAdded();
			} else {
				isLocalVideo = false;
				isPlayList = false;
				isUserAddedVideo = false;
			}
		} catch (NullPointerException e) {
		}
		if (v == playBtn) {
			// Only channels that are not local, not a playlist and not user-added use the YT
			// resume; the rest use the plain player.
			if (!isLocalVideo && !isPlayList && !isUserAddedVideo) {
				UniversalPlayer.instance().resumeVideoYT();
			} else {
				UniversalPlayer.instance().resumeVideo();
			}
			// Swaps the two buttons right away so the visible one always offers the opposite
			// action.
			pauseBtn.setVisibility(View.VISIBLE);
			playBtn.setVisibility(View.GONE);
		} else if (v == pauseBtn) {
			if (!isLocalVideo && !isPlayList && !isUserAddedVideo) {
				UniversalPlayer.instance().pauseVideoYT();
			} else{
				UniversalPlayer.instance().pauseVideo();
			}
			playBtn.setVisibility(View.VISIBLE);
			pauseBtn.setVisibility(View.GONE);
		} else if (v == subTitle) {
            // The captioning settings screen exists from KitKat on. It is opened through the
            // activity, so request code 2500 comes back to the activity's onActivityResult, not to
            // this fragment.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
                getActivity().startActivityForResult(new Intent(Settings.ACTION_CAPTIONING_SETTINGS),2500);
            }else {
                Toast.makeText(getActivity(),"Your android version is below 4.4",Toast.LENGTH_SHORT).show();
            }

        } else if (v == nextBtn) {
			nextClip();
		} else if (v == previousBtn) {
			previousClip();
		}  else if (v == hdTv) {
            getHdOn();
        } else if(v == fullScreenBtn){
			// The landscape and portrait fullscreen buttons both leave the switch to the main
			// fragment.
			MainContentFragment fragment = (MainContentFragment) getFragmentManager().findFragmentByTag("main_content_fragment");
			fragment.fullScreen();
        } else if(v == fullScreenPortrait){
			MainContentFragment fragment = (MainContentFragment) getFragmentManager().findFragmentByTag("main_content_fragment");
			fragment.fullScreen();
        } else if (v == nextChannelBtn){
        	nextChannel();
        } else if(v==previousChannelBtn){
        	previousChannel();
        }
	}

	/**
	 * Adds the premium banner to the popup area, aligned to its bottom. Tapping the banner opens
	 * the subscribe dialog.
	 */
	public void addViewAds() {
		if (getActivity() == null){
			return;
		}
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		// Guarded so repeated calls add at most one banner, until canncelSchedulePremium clears
		// it.
		if (premiumView == null) {
			try {

				// Inflated without a parent; its layout params are supplied when it is added to
				// popUpView below.
				premiumView = inflater.inflate(R.layout.premiumview, null);
				RelativeLayout.LayoutParams rLParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				rLParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
				popUpView.addView(premiumView, rLParams);
				premiumView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showAds(false);
					}
				});
			} catch (NullPointerException e) {
				e.printStackTrace();
				Log.e("PREMIUM ADS ERROR", e.getMessage());
			}
		}
	}

	public void canncelSchedulePremium(){
        ((MainActivity)getActivity()).cancelSchedulePremiumViewPrompt();
		if (premiumView != null) {
			popUpView.removeView(premiumView);
			// Reset so a later addViewAds call inflates and adds a fresh banner.
			premiumView = null;
		}
	}
	
	public void showAds(boolean b) {

       // A new full-screen dialog is built on every call, with pager pages, a page indicator,
       // referral progress, and refer and subscribe buttons.
       dialogAds = new Dialog(getActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		dialogAds.setContentView(R.layout.subscribe_layout_land);
		dialogAds.setTitle("");

		ImageView dialogButton = (ImageView) dialogAds.findViewById(R.id.close);

		ViewPager viewPager = (ViewPager) dialogAds.findViewById(R.id.pager);

		// Images and captions go to the adapter as matching arrays, one entry per page in the same
		// order.
		int[] images = {R.drawable.graphic1,R.drawable.graphic2,R.drawable.graphic3};

		String[] pageText = {"Bigger Screen!","Access to Exclusive Content","No Ads"};

		ViewPagerAdapter adapter = new ViewPagerAdapter(getActivity(),images,pageText);

		viewPager.setAdapter(adapter);

		CirclePageIndicator circlePageIndicator = (CirclePageIndicator)dialogAds.findViewById(R.id.circleIndicator);

		circlePageIndicator.setViewPager(viewPager);

		// if button is clicked, close the custom dialog
		dialogButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
               	dialogAds.dismiss();
			}
		});

		// The button shows 0 referred friends until loadReward reports the real count.
		int numberOfFriend = 0;

        CustomTextView referNumberFriend = (CustomTextView)dialogAds.findViewById(R.id.referNumberFriend);

        Button referBtn = (Button)dialogAds.findViewById(R.id.numberFriendBtn);

		referNumberFriend.setText(String.format("Refer to %d friends to be a premium user!", Config.number_of_referrals_for_free_premium_offer));

		referBtn.setText(String.format("%d/%d Friends Referred", numberOfFriend,Config.number_of_referrals_for_free_premium_offer));

        // On success the button text is rewritten with the loaded count, for example "2/5 Friends
        // Referred" when the config asks for 5. On error the 0 count stays.
        ITVBranch.getInstance().loadReward(new ITVBranch.RewardListener() {
            @Override
            public void onLoadSuccess(int numberOfFriend) {
                referBtn.setText(String.format("%d/%d Friends Referred", numberOfFriend, Config.number_of_referrals_for_free_premium_offer));

            }

            @Override
            public void onLoadError(Exception ex) {

            }
        });

		Button referFriendBtn = (Button)dialogAds.findViewById(R.id.referBtn);

        referFriendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogAds.dismiss();
                // The dialog is closed and portrait orientation forced before the main fragment
                // starts sharing.
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                MainContentFragment fragment = (MainContentFragment)getFragmentManager().findFragmentByTag("main_content_fragment");
                fragment.share();
            }
        });

		Button subcribeBtn = (Button)dialogAds.findViewById(R.id.subcribeBtn);
        subcribeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ITVBilling.getInstance().purchase();
            }
        });

		dialogAds.show();
	}
	
	
	public void getHdOn(){
		
	}
	
	/**
	 * Rebuilds the player through the main fragment, gives the player a detail holder bound to the
	 * activity's main content and details views, and then plays the next clip with the current
	 * premium status.
	 */
	private void nextClip()
	{
		MainContentFragment fragment = (MainContentFragment) getFragmentManager().findFragmentByTag("main_content_fragment");
		// The player is re-initialised before the detail holder is attached and before the next
		// video is requested.
		fragment.initVideoPlayer();

		View rootView = getActivity().findViewById(R.id.main_content);
		View detailView = rootView.findViewById(R.id.details);
		UniversalPlayer.instance().setChannelDetailViewHolder(new ChannelDetailViewHolder(getActivity(), rootView,detailView));

		boolean isPremiumUser = (((System.currentTimeMillis()/1000)< UserData.getPremiumExpireDateLocal(getActivity())) || (RTUser.currentUser().isSubscriber()));
		UniversalPlayer.instance().playNextVideo(isPremiumUser);
	}
	
	/**
	 * Same steps as nextClip, ending with the previous video.
	 */
	private void previousClip()
	{
		MainContentFragment fragment = (MainContentFragment) getFragmentManager().findFragmentByTag("main_content_fragment");
		fragment.initVideoPlayer();

		View rootView = getActivity().findViewById(R.id.main_content);
		View detailView = rootView.findViewById(R.id.details);
		UniversalPlayer.instance().setChannelDetailViewHolder(new ChannelDetailViewHolder(getActivity(), rootView,detailView));
		boolean isPremiumUser = (((System.currentTimeMillis()/1000)< UserData.getPremiumExpireDateLocal(getActivity())) || (RTUser.currentUser().isSubscriber()));
		UniversalPlayer.instance().playPreviousVideo(isPremiumUser);
	}

	/**
	 * In landscape, shows the right and bottom bars and enables the next-channel button. In
	 * portrait, shows only the portrait bottom bar and disables next-channel. The top bar shows in
	 * both.
	 */
	public void showControls(){
		Configuration config = getResources().getConfiguration();
		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			rightBar.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.VISIBLE);
			bottomBarPortrait.setVisibility(View.GONE);
			nextChannelBtn.setEnabled(true);
		}else{
			rightBar.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);
			bottomBarPortrait.setVisibility(View.VISIBLE);
			nextChannelBtn.setEnabled(false);
		}

		topBar.setVisibility(View.VISIBLE);


		// Clip buttons are hidden for local and playlist channels. User-added channels still get
		// them.
		if (InstantTV.instance().getSelectedChannel().isLocal() || InstantTV.instance().getSelectedChannel().isPlayList()) {
			nextBtn.setVisibility(View.GONE);
			previousBtn.setVisibility(View.GONE);
		}else {
			nextBtn.setVisibility(View.VISIBLE);
			previousBtn.setVisibility(View.VISIBLE);
		}

		// The play/pause toggle follows the player's state, so a playing video offers pause.
		if ((UniversalPlayer.instance().mPlaying)||UniversalPlayer.instance().isVideoPlayed()) {
			pauseBtn.setVisibility(View.VISIBLE);
			playBtn.setVisibility(View.GONE);

		} else {
			pauseBtn.setVisibility(View.GONE);
			playBtn.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Hides every bar and button that showControls can reveal. The next-channel enabled state
	 * matches showControls for the same orientation.
	 */
	public void hideControls(){
		Configuration config = getResources().getConfiguration();
		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			rightBar.setVisibility(View.GONE);
			nextChannelBtn.setEnabled(true);
		}else{
			rightBar.setVisibility(View.GONE);
			nextChannelBtn.setEnabled(false);
		}
		bottomBar.setVisibility(View.GONE);
		topBar.setVisibility(View.GONE);
		bottomBarPortrait.setVisibility(View.GONE);
		// INVISIBLE keeps the pause button's layout space, unlike the GONE used for the other
		// controls.
		pauseBtn.setVisibility(View.INVISIBLE);
		playBtn.setVisibility(View.GONE);
		nextBtn.setVisibility(View.GONE);
		previousBtn.setVisibility(View.GONE);
	}

	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Posted so it runs after the current layout pass, when the dialog window is in place. If
		// getDialog() returns null, the exception is printed and the flags are skipped.
		view.post(new Runnable() {

			public void run() {
				// Let touches outside the dialog pass through and drop the background dim
				Window dialogWindow = null;
				try{
					dialogWindow = getDialog().getWindow();
				}catch (Exception e){
					e.printStackTrace();
				}
				if (dialogWindow != null) {
					// Setting the NOT_TOUCH_MODAL bit lets touches outside this window reach the
					// windows behind it.
					dialogWindow.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
					dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
				}
				view.invalidate();
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
		// safety check
		Dialog dialog = getDialog();
		// getDialog() returns null when the fragment is not shown as a dialog, and then the window
		// setup is skipped.
		if (dialog != null) {
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface arg0, int keyCode,
									 KeyEvent event) {
					boolean result = false;
					// Back is consumed, and it finishes the whole activity instead of dismissing
					// the overlay.
					if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
						if (getActivity() != null) {
							getActivity().finish();
						}
						result = true;
					}else if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
						result = true;
					}
					
					return result;
				}
			});
			int width = ViewGroup.LayoutParams.MATCH_PARENT;
			// A fixed height taken from a dimension resource leaves the rest of the screen below
			// the overlay.
			int height = getResources().getDimensionPixelSize(R.dimen._170sdp);
			Window window = dialog.getWindow();
			window.setLayout(width, height);
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

			WindowManager.LayoutParams params = window.getAttributes();
			// No dimming and no offset, so the strip sits flush at the top-left corner on a
			// transparent background.
			params.dimAmount = 0f;
			params.gravity = Gravity.TOP | Gravity.START;
			params.x = 0;
			params.y = 0;
			window.setAttributes(params);
		}
	}
	
	/**
	 * Stretches the dialog window over the whole screen. The back key is swallowed, so it does
	 * nothing while in fullscreen.
	 */
	public void fullScreen()
	{
		Dialog dialog = getDialog();

		if (dialog != null) {
			dialog.setCancelable(false);
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface arg0, int keyCode,
						KeyEvent event) {
					boolean result = false;
					 if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
					        result = true;
					 }
					return result;
				}
			});
			int width = ViewGroup.LayoutParams.MATCH_PARENT;
			int height = ViewGroup.LayoutParams.MATCH_PARENT;
			Window window = dialog.getWindow();
			window.setLayout(width, height);
		}
	}
	
	/**
	 * Restores the strip height set in onStart and back's behaviour of finishing the activity.
	 * Gravity and dim settings from onStart are left as they were.
	 */
	public void notFullScreen()
	{
		Dialog dialog = getDialog();
		if (dialog != null) {
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface arg0, int keyCode,
						KeyEvent event) {
					boolean result = false;

					if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
						getActivity().finish();
					}


					 if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
					        result = true;
					 }
					return result;
				}
			});
			int width = ViewGroup.LayoutParams.MATCH_PARENT;
			int height = getResources().getDimensionPixelSize(R.dimen._170sdp);
			Window window = dialog.getWindow();
			window.setLayout(width, height);
		}
	}
	


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	 
	
	/**
	 * The session being tracked. It is set on start or resume, adopted in onResume if still null,
	 * and cleared by cleanupSession.
	 */
	private CastSession mCastSession;
	/**
	 * Non-null while its callback is registered on mCastSession.
	 */
	private InstantTVChannel iTvChannel;
    private MediaRouteButton mMediaRouteButton;
	private CastContext mCastContext;
	/**
	 * Registered in onResume and removed in onPause, so session events only arrive while the
	 * fragment is resumed.
	 */
	private SessionManagerListener<CastSession> mSessionManagerListener =
			new SessionManagerListener<CastSession>() {
				@Override
				public void onSessionStarting(CastSession castSession) {

				}

				@Override
				public void onSessionStarted(CastSession castSession, String sessionId) {
					Log.d("InstantTV Cast", "Session started");
					// The session is stored before the channel is opened, because
					// startCustomMessageChannel does nothing while mCastSession is null.
					mCastSession = castSession;
					startCustomMessageChannel();
				}

				@Override
				public void onSessionStartFailed(CastSession castSession, int error) {

				}

				@Override
				public void onSessionEnding(CastSession castSession) {

				}

				@Override
				public void onSessionEnded(CastSession castSession, int error) {
					Log.d("InstantTV Cast", "Session ended");
					// Only the session this fragment tracks is cleaned up; endings of other
					// sessions are ignored.
					if (mCastSession == castSession) {
						cleanupSession();
					}
				}

				@Override
				public void onSessionSuspended(CastSession castSession, int reason) {

				}

				@Override
				public void onSessionResuming(CastSession castSession, String sessionId) {

				}

				@Override
				public void onSessionResumed(CastSession castSession, boolean wasSuspended) {
					Log.d("InstantTV Cast", "Session resumed");
					// A resumed session is adopted, but no message channel is opened for it.
					mCastSession = castSession;
				}

				@Override
				public void onSessionResumeFailed(CastSession castSession, int error) {

				}
			};


	/**
	 * Receiver for the custom cast namespace. Incoming messages are only logged.
	 */
	static class InstantTVChannel implements Cast.MessageReceivedCallback {
		private final String mNamespace;

		InstantTVChannel(String namespace) {
			mNamespace = namespace;
		}

		public String getNamespace() {
			return mNamespace;
		}

		@Override
		public void onMessageReceived(CastDevice castDevice, String namespace, String message) {
			Log.d("InstantTV Cast", "onMessageReceived: " + message);
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes the message channel, if any, before the fragment goes away.
		cleanupSession();
	}

	@Override
	public void onPause() {
		super.onPause();
		// The Play services check matches the one in onCreate, the only place mCastContext is set.
		if( Helper.isGooglePlayServices(getActivity())){
			mCastContext.getSessionManager().removeSessionManagerListener(mSessionManagerListener, CastSession.class);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if( Helper.isGooglePlayServices(getActivity())){
			mCastContext.getSessionManager().addSessionManagerListener(mSessionManagerListener, CastSession.class);
			// A session that is already running is adopted when the fragment resumes, but no
			// channel is opened for it.
			if (mCastSession == null) {
				mCastSession = mCastContext.getSessionManager().getCurrentCastSession();
			}
		}

	}



	private void cleanupSession() {
		// The channel is closed first because closing needs mCastSession; nulling the session
		// first would skip removing the callback.
		closeCustomMessageChannel();
		mCastSession = null;
	}

	/**
	 * Opens the channel only when there is a session and no channel yet, so repeated session
	 * starts do not register twice.
	 */
	private void startCustomMessageChannel() {
		if (mCastSession == null) {
			//Warning: Don't do anything
		} else if (iTvChannel == null) {
			iTvChannel = new InstantTVChannel(getString(R.string.cast_namespace));
			try {
				mCastSession.setMessageReceivedCallbacks(
						iTvChannel.getNamespace(),
						iTvChannel);
				Log.d("InstantTV Cast", "Message channel started");
				// Sends a first message over the newly opened channel.
				sendMessage("TEST");
			} catch (IOException e) {
				Log.d("InstantTV Cast", "Error starting message channel", e);
				// Cleared on failure so a later session start can try again.
				iTvChannel = null;
			}
		}
	}

	private void closeCustomMessageChannel() {
		if (mCastSession == null) {
			//Warning: Don't do anything
		} else if (iTvChannel != null) {
			try {
				mCastSession.removeMessageReceivedCallbacks(iTvChannel.getNamespace());
				Log.d("InstantTV Cast", "Message channel closed");
			} catch (IOException e) {
				Log.d("InstantTV Cast", "Error closing message channel", e);
			} finally {
				// Cleared even when removal fails, so the next start builds a new receiver.
				iTvChannel = null;
			}
		}
	}

	/**
	 * With a channel, the message goes over the cast session's namespace. Without one, it is shown
	 * locally as a toast.
	 */
	private void sendMessage(String message) {
		if (iTvChannel != null) {
			mCastSession.sendMessage(iTvChannel.getNamespace(), message);
		} else {
			Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
		}
	}
}

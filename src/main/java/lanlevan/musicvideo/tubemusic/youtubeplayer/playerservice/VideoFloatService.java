/*
 * Runs a floating video player as an overlay window inside a Service, driven by intents whose
 * actions are the package name plus a suffix. onStartCommand dispatches each action onto one
 * shared WindowPlayerView and a set of prepared layout params. These move the player between a
 * draggable minimized popup with a control strip under it, a full-width portrait strip, a
 * landscape fullscreen window and a small bottom-left popup, and the chosen mode is recorded as a
 * PlaybackManager status. A foreground notification shows the current item with a thumbnail
 * fetched in the background, and its buttons send broadcasts to VideoIntentReceiver. An inner
 * receiver turns screen, system-dialog and configuration events into more service actions, and
 * stopAll tears everything down.
 */
package lanlevan.musicvideo.tubemusic.youtubeplayer.playerservice;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RemoteViews;

import lanlevan.musicvideo.tubemusic.R;
import lanlevan.musicvideo.tubemusic.TubeMusicSaveModeActivity;
import lanlevan.musicvideo.tubemusic.TubeMusicVideoPlayerActivity;
import lanlevan.musicvideo.tubemusic.youtubeplayer.view.WindowPlayerView;
import lanlevan.musicvideo.tubemusic.ypylibs.view.MaterialIconView;

import java.io.InputStream;
import java.util.ArrayList;

import unnamed.BitmapUtils;
import unnamed.CallbackTask;
import unnamed.DisplayUtils;
import unnamed.HttpUtils;
import unnamed.SettingManager;
import unnamed.PlaybackManager;
import unnamed.TaskCallback;
import unnamed.VersionUtils;
import unnamed.YoutubeItem;

/**
 * Keeps the overlay views and five layout param sets as fields, so each action moves the same view
 * by calling updateViewLayout instead of removing and re-adding it.
 */
public class VideoFloatService extends Service {

	public static final String TAG = "VideoFloatService";
	/**
	 * screenWidth and screenHeight come from refreshScreenMetrics and bound dragging. popupWidth
	 * and popupHeight come from updatePopupSize, and saverHeight is the height of the strip under
	 * the popup.
	 */
	private int screenWidth, screenHeight, playerHeight, saverHeight, popupWidth, popupHeight;

	/**
	 * A null playerView means no player window exists; nearly every action checks it before doing
	 * anything.
	 */
	private WindowPlayerView playerView;
	/**
	 * saverView is the control strip kept directly below the minimized popup, and saverRoot is the
	 * part that gets the theme color.
	 */
	private View saverView, saverRoot;
	private WindowManager windowManager;
	private NotificationManager notificationManager;
	/**
	 * The five layouts are: portrait strip at the top, landscape fullscreen, minimized popup,
	 * strip under the popup, and the small popup anchored bottom-left.
	 */
	private WindowManager.LayoutParams playerParams, fullScreenParams, popupParams, saverParams, smallPopupParams;
	private PlaybackManager playbackManager;
	/**
	 * Bitmap shown in the notification; it is replaced by loadThumbnail and recycled by stopAll.
	 */
	private Bitmap thumbnail;
	private CallbackTask thumbnailTask;
	private PowerBroadcastOnOffReceiver screenReceiver;
	private Notification notification;

	@Override
	public void onCreate() {
		super.onCreate();

		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		// From Android O onward, apps may only add overlay windows with TYPE_APPLICATION_OVERLAY,
		// so the older type is kept for earlier versions only.
		int layoutFlag = WindowManager.LayoutParams.TYPE_PHONE;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			layoutFlag = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		}
		playerHeight = getResources().getDimensionPixelOffset(R.dimen.height_youtube_player);
		playerParams = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT,
				playerHeight,
				layoutFlag,
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				PixelFormat.TRANSLUCENT);
		playerParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		// Overwrites the flags passed to the constructor. FLAG_NOT_TOUCH_MODAL lets touches
		// outside the strip reach whatever is underneath.
		playerParams.flags = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
				| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		playerParams.gravity = Gravity.TOP | Gravity.LEFT;

		fullScreenParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT,
				layoutFlag,
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				PixelFormat.TRANSLUCENT);
		fullScreenParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		fullScreenParams.gravity = Gravity.TOP | Gravity.LEFT;
		// FLAG_DIM_BEHIND with the fullscreen flags darkens everything behind the landscape player
		// while the system bars are translucent.
		fullScreenParams.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
				| WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
				| WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
				| WindowManager.LayoutParams.FLAG_FULLSCREEN
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_DIM_BEHIND;

		playerParams.dimAmount = 1.0f;

		// Must run before popupParams is built, because the constructor reads popupWidth and
		// popupHeight. popupParams is still null here, so only the sizes are computed and nothing
		// is placed.
		updatePopupSize();
		popupParams = new WindowManager.LayoutParams(popupWidth,
				popupHeight,
				layoutFlag,
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				PixelFormat.TRANSLUCENT);
		popupParams.gravity = Gravity.TOP | Gravity.LEFT;
		// FLAG_NOT_FOCUSABLE keeps key input with the app behind, so the popup never takes focus
		// from it.
		popupParams.flags = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;


		saverHeight = getResources().getDimensionPixelOffset(R.dimen.small_battery_height);
		// The strip shares the popup width so it lines up exactly under the popup.
		saverParams = new WindowManager.LayoutParams(popupWidth,
				saverHeight,
				layoutFlag,
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				PixelFormat.TRANSLUCENT);
		saverParams.gravity = Gravity.TOP | Gravity.LEFT;
		saverParams.flags = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
				| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;


		int smallWidth = getResources().getDimensionPixelOffset(R.dimen.width_small_youtube_float);
		int smallHeight = getResources().getDimensionPixelOffset(R.dimen.height_small_youtube_float);
		smallPopupParams = new WindowManager.LayoutParams(smallWidth,
				smallHeight,
				layoutFlag,
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				PixelFormat.TRANSLUCENT);
		// With BOTTOM gravity, y counts up from the bottom edge, so the default y of 0 puts this
		// popup flush with the bottom-left corner.
		smallPopupParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
		smallPopupParams.flags = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		// Passes false because screenWidth is needed before showPlayer computes the right-aligned
		// popup x, and no window exists yet to reposition.
		refreshScreenMetrics(false);
		playbackManager = PlaybackManager.getInstance();
		// The null guard inside means the receiver is registered at most once per service
		// instance; onDestroy unregisters it.
		registerScreenReceiver();
	}

	/**
	 * The saved setting is an index into two parallel dp arrays. For example, entries of 160 and
	 * 90 dp at density 2 give a 320x180 px popup. A bad index or any other failure falls back to
	 * fixed dimen sizes.
	 */
	private void updatePopupSize() {
		try {
			int indexSize = SettingManager.getPopupSize(this);
			int[] listWidth = getResources().getIntArray(R.array.list_width_popup_float);
			int[] listHeight = getResources().getIntArray(R.array.list_height_popup_float);

			popupWidth = DisplayUtils.dpToPx(this, listWidth[indexSize]);
			popupHeight = DisplayUtils.dpToPx(this, listHeight[indexSize]);
		} catch (Exception e) {
			e.printStackTrace();
			popupWidth = getResources().getDimensionPixelOffset(R.dimen.width_player_float);
			popupHeight = getResources().getDimensionPixelOffset(R.dimen.height_player_float);
		}

		try {
			if (popupParams != null) {
				popupParams.width = popupWidth;
				popupParams.height = popupHeight;
				// Right-aligns the popup with a margin, for example 1080 - 320 - 32 = 728. This
				// also resets any position the user had dragged to.
				popupParams.x = screenWidth - popupWidth - getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin);
				popupParams.y = getResources().getDimensionPixelOffset(R.dimen.pos_youtube_player);
				if (saverParams != null) {
					saverParams.width = popupWidth;
					saverParams.x = popupParams.x;
					// Anchors the strip's top edge at the popup's bottom edge.
					saverParams.y = popupParams.y + popupHeight;
				}
				// status 1: the player is shown as the minimized popup
				if (playbackManager.getPlaybackStatus() == 1) {
					if (playerView != null) {
						windowManager.updateViewLayout(playerView, popupParams);
						if (saverView != null) {
							windowManager.updateViewLayout(saverView, saverParams);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Errors are swallowed so a failed registration leaves the service running without screen
	 * events.
	 */
	public void registerScreenReceiver() {
		try {
			if (screenReceiver != null) return;
			screenReceiver = new PowerBroadcastOnOffReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_SCREEN_ON);
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
			filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
			// The system UI recents toggle is treated like closing system dialogs; both minimize
			// the player.
			filter.addAction("com.android.systemui.recent.action.TOGGLE_RECENTS");
			registerReceiver(screenReceiver, filter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the default display size, which swaps width and height on rotation. Passing true then
	 * re-places the popup from the new width.
	 */
	private void refreshScreenMetrics(boolean resize) {
		try {
			DisplayMetrics metrics = new DisplayMetrics();
			windowManager.getDefaultDisplay().getMetrics(metrics);
			screenHeight = metrics.heightPixels;
			screenWidth = metrics.widthPixels;

			if (resize) {
				updatePopupSize();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The first call creates the view, opens it minimized at the top-right with the strip beneath,
	 * and broadcasts loading. Later calls keep the window and its current layout and only play the
	 * current item.
	 */
	private void showPlayer() {
		try {
			if (playerView == null) {
				updatePopupSize();
				playerView = new WindowPlayerView(this);
				// These callbacks come from the view itself and move its window between layouts.
				playerView.setOnWindowPlayerListener(new WindowPlayerView.WindowPlayerListener() {
					@Override
					public void onMinimize() {
						showSystemUi();
						playerView.setMinimizePlayer(true);
						windowManager.updateViewLayout(playerView, popupParams);
						setSaverVisible(true);
					}

					@Override
					public void onFullScreen(boolean fullScreen) {
						if (fullScreen) {
							hideSystemUi();
						} else {
							showSystemUi();
						}
						// Leaving fullscreen returns to the portrait strip, not the popup.
						windowManager.updateViewLayout(playerView, fullScreen ? fullScreenParams : playerParams);
					}

					@Override
					public void onMaximize() {
						restorePlayer();
					}

					@Override
					public void onUpdateNotification() {
						loadThumbnail();
					}
				});

				playerView.setMinimizePlayer(true);

				popupParams.x = screenWidth - popupWidth - getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin);
				popupParams.y = getResources().getDimensionPixelOffset(R.dimen.pos_youtube_player);
				// The touch listener is attached before the window is added, so the first touch
				// can already drag it.
				attachTouchListener();
				windowManager.addView(playerView, popupParams);
				// saverParams is positioned before showSaverView adds the strip, so the strip
				// first appears under the popup.
				saverParams.x = popupParams.x;
				saverParams.y = popupParams.y + popupHeight;
				showSaverView();

				// sendActionBroadcast prepends the package name to this suffix.
				sendActionBroadcast(".action.ACTION_LOADING");
			} else {
				playerView.playVideo(playbackManager.getCurrentItem(), false);
				showSystemUi();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void hideSystemUi() {
		if (playerView != null) {
			// The immersive flags exist from KitKat on; older versions keep their system bars.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				playerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_FULLSCREEN
						| View.SYSTEM_UI_FLAG_IMMERSIVE
						| View.SYSTEM_UI_FLAG_LOW_PROFILE);
			}
		}
	}

	private void showSystemUi() {
		if (playerView != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				playerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
			}
		}
	}


	private MaterialIconView saverModeButton, volumeButton;
	private ImageView closeButton;

	/**
	 * Inflates and adds the strip only once; later calls do nothing. Its close button goes through
	 * stopAll, the same path as the STOP action.
	 */
	private void showSaverView() {
		if (saverView == null) {
			saverView = LayoutInflater.from(this).inflate(R.layout.item_battery_saver, null);

			saverModeButton = saverView.findViewById(R.id.btn_saver_mode);
			closeButton = saverView.findViewById(R.id.btn_close_thumb);
			volumeButton = saverView.findViewById(R.id.btn_volumne_thumb);
			saverRoot = saverView.findViewById(R.id.layout_root_saver);
			// The background follows the saved theme color; updateSaverBackground reapplies it
			// when the theme changes.
			saverRoot.setBackgroundColor(SettingManager.getThemeColor(this));

			saverModeButton.setOnClickListener(v -> openSaveModeActivity());

			closeButton.setOnClickListener(v -> stopAll());

			volumeButton.setOnClickListener(v -> {
				if (playerView != null) {
					playerView.toggleMute();
				}
			});
			windowManager.addView(saverView, saverParams);
		}
	}

	private void updateSaverBackground() {
		try {
			if (saverRoot != null) {
				saverRoot.setBackgroundColor(SettingManager.getThemeColor(this));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void updateVolumeIcon() {
		try {
			if (playerView != null && volumeButton != null) {
				boolean isMute = playerView.isMute();
				// The icon is a glyph string rendered through Html.fromHtml, picked from the
				// current mute state of the view.
				volumeButton.setText(Html.fromHtml(getString(isMute ? R.string.icon_mute_audio : R.string.icon_unmute_audio)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Hiding parks the strip off-screen to the left at x = -popupWidth instead of removing its
	 * window, so updateSaverPosition can bring it back without re-adding it. It does nothing until
	 * showSaverView has created the buttons.
	 */
	private void setSaverVisible(boolean isVisible) {
		if (saverModeButton != null) {
			saverModeButton.setAlpha(isVisible ? 1.0f : 0.0f);
			saverModeButton.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
			if (isVisible) {
				updateSaverPosition();
			} else {
				saverParams.x = -popupWidth;
				windowManager.updateViewLayout(saverView, saverParams);
			}
		}
	}


	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent.getAction();
		String packageName = getPackageName();
		// An intent without an action is ignored, and the service is not kept sticky.
		if (TextUtils.isEmpty(action)) {
			return Service.START_NOT_STICKY;
		}

		// PLAY is the only action that creates the player. All others except STOP do nothing while
		// playerView is null.
		if (action.equals(packageName + ".action.PLAY")) {
			showPlayer();
		} else if (action.equals(packageName + ".action.ACTION_TOGGLE_PLAY")) {
			if (playerView != null) {
				playerView.togglePlay();
			}
		} else if (action.equals(packageName + ".action.ACTION_SHOW_DETAIL")) {
			if (playerView != null) {

				// Status 3 goes with the full player activity, which openPlayerActivity opens
				// before expanding the overlay.
				playbackManager.setPlaybackStatus(3);
				openPlayerActivity();
			}
		} else if (action.equals(packageName + ".action.ACTION_DETAIL_BOTTOM_SHEET")) {
			if (playerView != null) {
				// Status 2 keeps the overlay expanded in the portrait strip without launching the
				// activity.
				playbackManager.setPlaybackStatus(2);
				restorePlayer();
			}
		} else if (action.equals(packageName + ".action.ACTION_SCREEN_OFF")) {
			if (playerView != null) {
				playerView.onScreenOff();
				// Passes true, so the notification uses the lock layout, the error title string,
				// and no next or play buttons.
				showNotification(true);
			}
		} else if (action.equals(packageName + ".action.ACTION_UPDATE_THEME")) {
			if (playerView != null) {
				updateSaverBackground();
			}
		} else if (action.equals(packageName + ".action.ACTION_UPDATE_VOLUMNE")) {
			if (playerView != null) {
				updateVolumeIcon();
			}
		} else if (action.equals(packageName + ".action.ACTION_UPDATE_NOTIFICATION")) {
			if (playerView != null) {
				showNotification(playerView.isError());
			}
		} else if (action.equals(packageName + ".action.STOP")) {
			stopAll();
		} else if (action.equals(packageName + ".action.ACTION_THUMB")) {
			if (playerView != null) {
				// Clears the view's minimized flag only when arriving from another status. It then
				// records status 1 and minimizes, with the strip shown.
				if (playbackManager.getPlaybackStatus() != 1) {
					playerView.setMinimizePlayer(false);
				}
				playbackManager.setPlaybackStatus(1);
				playerView.minimizePlayer();
				setSaverVisible(true);
			}
		} else if (action.equals(packageName + ".action.ACTION_NEXT")) {
			if (playerView != null) {
				playerView.playNext();
			}
		} else if (action.equals(packageName + ".action.ACTION_PREVIOUS")) {
			if (playerView != null) {
				playerView.playPrevious();
			}
		} else if (action.equals(packageName + ".action.ACTION_GO_TO_SAVE_MODE")) {
			if (playerView != null) {
				openSaveModeActivity();
			}
		} else if (action.equals(packageName + ".action.ACTION_POPUP_SIZE")) {
			if (playerView != null) {
				updatePopupSize();
			}
		} else if (action.equals(packageName + ".action.ACTION_PIVOT_BOTTOM")) {
			if (playerView != null) {
				// Status 4 is the small bottom-left popup. The strip is parked off-screen, and the
				// touch listener ignores drags in this status.
				playbackManager.setPlaybackStatus(4);
				playerView.setMinimizePlayer(true);
				windowManager.updateViewLayout(playerView, smallPopupParams);
				setSaverVisible(false);
			}
		} else if (action.equals(packageName + ".action.ACTION_UPDATE_THUMB_POS")) {
			if (playerView != null) {
				// -1 marks a missing coordinate, and both coordinates must be present. Floats are
				// truncated, so 120.7 becomes x = 120.
				float posX = intent.getFloatExtra("posX", -1);
				float posY = intent.getFloatExtra("posY", -1);
				boolean isSaverMode = intent.getBooleanExtra("save_mode", false);
				if (posX != -1 && posY != -1) {
					popupParams.x = (int) posX;
					popupParams.y = (int) posY;
					playerView.setMinimizePlayer(true);
					windowManager.updateViewLayout(playerView, popupParams);
					// In save mode the strip stays hidden; otherwise it follows the new popup
					// position.
					setSaverVisible(!isSaverMode);
				}
			}
		}
		// START_NOT_STICKY: if the process is killed, the system does not recreate the service on
		// its own.
		return Service.START_NOT_STICKY;
	}

	/**
	 * Broadcasts STOP first so listeners learn of it, then drops the foreground notification. It
	 * cancels the download before recycling the bitmap, removes both windows synchronously,
	 * releases the player and PlaybackManager, and finally stops the service, which lets onDestroy
	 * unregister the receiver.
	 */
	public void stopAll() {
		sendActionBroadcast(".action.STOP");
		stopForeground(true);
		try {
			if (thumbnailTask != null) {
				thumbnailTask.cancel(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		recycleThumbnail();
		try {

			if (playerView != null) {
				windowManager.removeViewImmediate(playerView);
				playerView.release();
				playerView = null;
			}
			if (saverView != null) {
				windowManager.removeViewImmediate(saverView);
				saverView = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		playbackManager.release();
		stopSelf();
	}

	private void attachTouchListener() {
		if (playerView != null) {
			// Drags are read from the view's full-size touch overlay image, not from the player
			// view itself.
			ImageView imgTouchTotal = playerView.getImgTouchTotal();
			if (imgTouchTotal != null) {
				imgTouchTotal.setOnTouchListener(new View.OnTouchListener() {
					private int startX;
					private int startY;
					private float startRawX;
					private float startRawY;
					public boolean moved;

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						int status = playbackManager.getPlaybackStatus();
						// dragging only works for the minimized popup, not in the bottom, save mode or bottom sheet states
						if (!playerView.isMinimizePlayer()
								|| (status == 4
								|| status == 5
								|| status == 2)) {
							return true;
						}
						switch (event.getAction()) {
							case MotionEvent.ACTION_DOWN: {
								// Records where the window and the finger started, so each move is
								// applied relative to them.
								startX = popupParams.x;
								startY = popupParams.y;
								startRawX = event.getRawX();
								startRawY = event.getRawY();
								moved = false;
								return true;
							}
							case MotionEvent.ACTION_MOVE: {
								float distanceX = event.getRawX() - startRawX;
								float distanceY = event.getRawY() - startRawY;

								// Moves under 15 px on both axes are ignored, so a tap does not
								// nudge the popup.
								if (Math.abs(distanceX) < 15 && Math.abs(distanceY) < 15) {
									return true;
								}

								popupParams.x = startX + (int) distanceX;
								popupParams.y = startY + (int) distanceY;
								// Clamps x to the range [0, screenWidth - popupWidth] so the popup
								// stays fully on screen.
								if (popupParams.x + popupWidth >= screenWidth) {
									popupParams.x = screenWidth - popupWidth;
								}

								if (popupParams.x <= 0) {
									popupParams.x = 0;
								}
								saverParams.x = popupParams.x;

								// Keeps the popup and strip together inside the screen. For
								// example, with screenHeight 1920, popupHeight 180 and saverHeight
								// 48, y is capped at 1692.
								if (popupParams.y + popupHeight + saverHeight >= screenHeight) {
									popupParams.y = screenHeight - popupHeight - saverHeight;
								}

								if (popupParams.y <= 0) {
									popupParams.y = 0;
								}

								saverParams.y = popupParams.y + popupHeight;

								windowManager.updateViewLayout(playerView, popupParams);
								windowManager.updateViewLayout(saverView, saverParams);

								// Re-anchors at the current event. Each later move must therefore
								// travel 15 px from the last update, so the popup follows the
								// finger in steps of at least that size.
								startX = popupParams.x;
								startY = popupParams.y;
								startRawX = event.getRawX();
								startRawY = event.getRawY();
								moved = true;

								return true;
							}
							case MotionEvent.ACTION_UP: {
								float distanceX = Math.abs(event.getRawX() - startRawX);
								float distanceY = Math.abs(event.getRawY() - startRawY);
								// Counts as a tap only if the finger moved 10 px or less since the
								// last anchor and no drag step happened; a tap opens the player
								// activity.
								if (distanceX > 10 || distanceY > 10 || moved) {
									return true;
								}
								openPlayerActivity();
								return true;
							}
						}
						// Other events such as cancel are left unconsumed.
						return false;
					}
				});
			}
		}
	}

	/**
	 * Re-anchors the strip under the popup; it does nothing before the strip exists.
	 */
	private void updateSaverPosition() {
		if (saverView != null) {
			saverParams.x = popupParams.x;
			saverParams.y = popupParams.y + popupHeight;
			windowManager.updateViewLayout(saverView, saverParams);
		}
	}

	/**
	 * Expands to the full-width portrait strip at the top-left origin with the strip hidden.
	 * playerView must be non-null, and every caller checks that first.
	 */
	private void restorePlayer() {
		setSaverVisible(false);
		playerView.setMinimizePlayer(false);
		playerParams.x = 0;
		playerParams.y = 0;
		windowManager.updateViewLayout(playerView, playerParams);
		playerView.showFullPlayer();
	}

	/**
	 * Nulled after recycling so showNotification falls back to the default image; showNotification
	 * also checks isRecycled.
	 */
	private void recycleThumbnail() {
		try {
			if (thumbnail != null) {
				thumbnail.recycle();
				thumbnail = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		// Only the receiver is released here; the windows are removed in stopAll.
		super.onDestroy();
		try {
			if (screenReceiver != null) {
				unregisterReceiver(screenReceiver);
				screenReceiver = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//notification
	private void loadThumbnail() {
		// Releases the previous bitmap before starting a new fetch. Nothing is fetched when there
		// is no current item.
		recycleThumbnail();
		YoutubeItem item = playbackManager.getCurrentItem();
		if (item != null) {
			thumbnailTask = new CallbackTask(new TaskCallback() {
				@Override
				public void onPreExecute() {
					// Shows the notification right away with the default image while the download
					// runs.
					showNotification(false);
				}

				@Override
				public void onDoInBackground() {
					String url = item.getArtworkUrl();
					// An empty or non-http URL uses the bundled default image instead of a network
					// fetch.
					if (TextUtils.isEmpty(url) || !url.startsWith("http")) {
						thumbnail = BitmapFactory.decodeResource(getResources(), R.drawable.ic_rect_img_default);
						return;
					}
					// The stream is closed automatically, and the image is decoded downsampled to
					// about 100x100. A null stream or any failure falls through to the default
					// image.
					try (InputStream in = HttpUtils.getInputStream(url)) {
						if (in != null) {
							thumbnail = BitmapUtils.decodeSampledBitmap(in, 100, 100);
							return;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					thumbnail = BitmapFactory.decodeResource(getResources(), R.drawable.ic_rect_img_default);
				}

				@Override
				public void onPostExecute() {
					try {
						if (playerView != null) {
							// Rebuilds the notification with the fetched bitmap, keeping the error
							// state of the view.
							showNotification(playerView.isError());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			thumbnailTask.execute();
		}
	}

	/**
	 * Returns silently without a current item, and every failure is caught, so a bad build leaves
	 * the previous notification in place.
	 */
	private void showNotification(boolean isErrorMusic) {
		try {
			final YoutubeItem item = playbackManager.getCurrentItem();
			if (item == null) return;

			String packageName = getPackageName();

			Intent intentIn = new Intent(getApplicationContext(), VideoIntentReceiver.class);
			intentIn.setAction(getPackageName() + ".action.ACTION_SHOW_DETAIL");
			intentIn.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent mainPendingIntent = PendingIntent.getBroadcast(getApplicationContext(),
					1, intentIn, PendingIntent.FLAG_CANCEL_CURRENT);

			String id = getPackageName() + ".N2";
			String name = getPackageName() + "_CHANNEL";
			if (VersionUtils.hasOreo()) {
				try {
					NotificationChannel notificationChannel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_LOW);
					notificationChannel.enableLights(true);
					notificationChannel.setLightColor(Color.RED);
					notificationChannel.setShowBadge(true);
					notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
					notificationManager.createNotificationChannel(notificationChannel);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(VideoFloatService.this);
			mBuilder.setVisibility(Notification.VISIBILITY_PUBLIC);
			mBuilder.setSmallIcon(R.drawable.ic_notification_24dp);
			mBuilder.setColor(getResources().getColor(R.color.colorPrimaryDark));
			mBuilder.setShowWhen(false);

			if (VersionUtils.hasOreo()) {
				mBuilder.setChannelId(id);
			}

			String title = item.getTitle();
			if (isErrorMusic) {
				title = getString(R.string.info_youtube_error_notification);
			}

			Intent intentStop = new Intent(VideoFloatService.this, VideoIntentReceiver.class);
			intentStop.setAction(getPackageName() + ".action.STOP");
			// Stop, next and toggle share request code 100 but carry different actions, so they
			// remain separate PendingIntents.
			PendingIntent pendingStopIntent = PendingIntent.getBroadcast(VideoFloatService.this, 100, intentStop, 0);
			PendingIntent pendingPlayIntent = null;
			PendingIntent pendingNextIntent = null;

			// In the error state, only stop is wired up.
			if (!isErrorMusic) {
				Intent intentNext = new Intent(VideoFloatService.this, VideoIntentReceiver.class);
				intentNext.setAction(packageName + ".action.ACTION_NEXT");
				pendingNextIntent = PendingIntent.getBroadcast(VideoFloatService.this, 100, intentNext, 0);

				Intent intentToggle = new Intent(VideoFloatService.this, VideoIntentReceiver.class);
				intentToggle.setAction(packageName + ".action.ACTION_TOGGLE_PLAY");
				pendingPlayIntent = PendingIntent.getBroadcast(VideoFloatService.this, 100, intentToggle, 0);
			}

			RemoteViews remoteViews = new RemoteViews(getPackageName(), isErrorMusic ? R.layout.item_small_notification_music_lock : R.layout.item_small_notification_music);
			remoteViews.setTextViewText(R.id.tv_song, Html.fromHtml(title));
			try {
				if (thumbnail != null && !thumbnail.isRecycled()) {
					remoteViews.setImageViewBitmap(R.id.img_play, thumbnail);
				} else {
					remoteViews.setImageViewResource(R.id.img_play, R.drawable.ic_rect_img_default);
				}
			} catch (Exception e) {
				e.printStackTrace();
				remoteViews.setImageViewResource(R.id.img_play, R.drawable.ic_rect_img_default);
			}
			remoteViews.setOnClickPendingIntent(R.id.btn_stop, pendingStopIntent);
			if (pendingNextIntent != null) {
				remoteViews.setOnClickPendingIntent(R.id.btn_next, pendingNextIntent);
			}
			if (pendingPlayIntent != null) {
				remoteViews.setOnClickPendingIntent(R.id.btn_play, pendingPlayIntent);
			}
			if (!isErrorMusic) {
				// The play or pause icon reflects the playback state at build time;
				// ACTION_UPDATE_NOTIFICATION rebuilds it.
				if (PlaybackManager.getInstance().isPlaying()) {
					remoteViews.setImageViewResource(R.id.btn_play, R.drawable.ic_pause_white_36dp);
				} else {
					remoteViews.setImageViewResource(R.id.btn_play, R.drawable.ic_play_arrow_white_36dp);
				}
			}

			mBuilder.setCustomContentView(remoteViews);
			mBuilder.setPriority(Notification.PRIORITY_DEFAULT);

			notification = mBuilder.build();
			notification.contentIntent = mainPendingIntent;
			// FLAG_NO_CLEAR stops swipe dismissal. Reusing id 1 in startForeground replaces the
			// same notification instead of stacking new ones.
			notification.flags |= Notification.FLAG_NO_CLEAR;
			startForeground(1, notification);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * All player events share one broadcast action, and the specific event travels in the "action"
	 * extra with the package prefix.
	 */
	private void sendActionBroadcast(String action) {
		Intent intentBroadcast = new Intent();
		intentBroadcast.setAction(getPackageName() + ".action.ACTION_BROADCAST_PLAYER");
		intentBroadcast.putExtra("action", getPackageName() + action);
		sendBroadcast(intentBroadcast);
	}

	/**
	 * Hides the strip, broadcasts, and records status 3. It launches the activity with NEW_TASK,
	 * which is required when starting from a service, then expands the overlay to the portrait
	 * strip.
	 */
	private void openPlayerActivity() {
		setSaverVisible(false);
		sendActionBroadcast(".action.ACTION_GO_TO_DETAIL");
		playbackManager.setPlaybackStatus(3);
		Intent intent = new Intent(this, TubeMusicVideoPlayerActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		if (playerView != null) {
			restorePlayer();
		}
	}

	/**
	 * Records status 5 and makes sure the view is minimized before launching the save-mode
	 * activity. The touch listener ignores drags in this status.
	 */
	private void openSaveModeActivity() {
		try {
			setSaverVisible(false);
			sendActionBroadcast(".action.ACTION_GO_TO_SAVE_MODE");
			playbackManager.setPlaybackStatus(5);
			if (!playerView.isMinimizePlayer()) {
				playerView.minimizePlayer();
			}
			Intent intent = new Intent(this, TubeMusicSaveModeActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Forwards system events back into the service as actions. The one exception is a
	 * configuration change, which refreshes the screen metrics directly.
	 */
	public class PowerBroadcastOnOffReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if (intent != null) {
					String action = intent.getAction();
					if (!TextUtils.isEmpty(action)) {
						if (action.equals(Intent.ACTION_SCREEN_OFF)) {
							startServiceAction(context, ".action.ACTION_SCREEN_OFF");
						} else if (action.equals(Intent.ACTION_SCREEN_ON)) {
							startServiceAction(context, ".action.ACTION_SCREEN_ON");
						} else if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
							startServiceAction(context, ".action.ACTION_THUMB");
						} else if (action.equals(Intent.ACTION_CONFIGURATION_CHANGED)) {
							refreshScreenMetrics(true);
						} else if (action.equals("com.android.systemui.recent.action.TOGGLE_RECENTS")) {
							startServiceAction(context, ".action.ACTION_THUMB");
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Forwards nothing while the playlist is empty, so system events are ignored when there is
		 * nothing to play.
		 */
		public void startServiceAction(Context context, String action) {
			try {
				ArrayList<YoutubeItem> items = PlaybackManager.getInstance().getListItems();
				if (items != null && items.size() > 0) {
					Intent intent = new Intent(context, VideoFloatService.class);
					intent.setAction(context.getPackageName() + action);
					context.startService(intent);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}

/*
 * Shows a cross-promotion overlay inside a host FrameLayout: a dialog that promotes another app,
 * or asks the user to rate the host app when no other app qualifies, or a full-screen ad. init
 * must run first. It stores the activity and container, starts one SimpleHttpThread that Model,
 * Statistic and InstallReferrerStatistic all share, loads the cached app list and requests a fresh
 * one. The display methods pick an item from Model, then inflate and wire the view on the UI
 * thread. The static _view and _displaying fields track the single overlay, which dismiss,
 * closeView or a click handler removes.
 */
package com.solrolix.crosspromotion;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.solrolix.crosspromotion.util.net.SimpleHttpThread;
import com.solrolix.view.RatioFrameLayout;
import com.solrolix.view.RatioImageView;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class CrossPromotionUtil {

	private static final String TAG = "CrossPromotion";
	private static Activity _context = null;
	private static SimpleHttpThread _httpThread = null;
	private static GameExitListener _gameExitListener = null;
	private static boolean _init = false;
	/**
	 * True from the moment a UI-thread runnable starts building an overlay until it is removed. It
	 * guards against stacking a second overlay.
	 */
	private static boolean _displaying = false;
	/**
	 * The one overlay currently attached to _frameLayout, or null. Every removal path clears it.
	 */
	private static View _view = null;
	/**
	 * Drawable shown as the rate-me image. Only values above zero are applied, so the default -1
	 * leaves the layout's image in place.
	 */
	private static int _selfImageResId = -1;
	private static FrameLayout _frameLayout = null;

	/**
	 * Called from the dialog's exit button. It passes control back to the game by calling a Lua
	 * global function with a fixed string argument.
	 */
	public static void nOnExitGame() {
		Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("G_fb_GameEscBtn", "su");
	}

	/**
	 * Model.init has to precede loadCacheData and requestData, because both read the activity and
	 * HTTP thread it stores. Cached items are therefore available before the network reply
	 * arrives.
	 */
	public static void init(Activity context,FrameLayout layout, int selfImageResId) {
		_context = context;
		_init = true;
		_frameLayout = layout;
		_selfImageResId = selfImageResId;
		_httpThread = new SimpleHttpThread();
		_httpThread.init();
		Log.d(TAG, "CrossPromotion init! my packageName = "+_context.getPackageName());
		Model.init(context, _httpThread);
		Model.loadCacheData();
		Model.requestData();
		Statistic.init(context, _httpThread);
		InstallReferrerStatistic.init(context, _httpThread);
	}

	/**
	 * Posts the removal to the UI thread, so it works from any thread. If nothing is displaying,
	 * it does nothing.
	 */
	public static void dismiss() {
		if (_displaying) {
			_context.runOnUiThread(new Runnable() {
				public void run() {
					if (_view != null) {
						if(_view.getParent() != null)
							((ViewManager) _view.getParent())
								.removeView(_view);
					}
					Log.d(TAG, "dismiss");
					_view = null;
					_displaying = false;
				}
			});
		}
	}
	
	/**
	 * Returns an int flag (1 or 0) instead of a boolean, matching the int results of the display
	 * methods.
	 */
	public static int isDisplaying() {
		return _displaying ? 1 : 0;
	}

	/**
	 * Returns 1 once the UI work is posted, not once the dialog is visible. It returns 0 when
	 * already displaying, when not initialised, or when rate-me applies but the user already
	 * rated. With no promotable item, the dialog falls back to rating the host app.
	 */
	public static int displayDialog() {
		int ret = 0;
		if (!_displaying) {
			Log.d(TAG, "displayDialog");
			if (_init) {
				final Model.AppItem item = Model.getDisplayAppItem();
				final boolean rateMe = item == null;
				if (rateMe) {
					Log.d(TAG, "displayDialog rateMe, none valid items or all installed!");
				}
				if (rateMe) {
					// The ratedMe flag is set only by tapping the button or image of a rate-me
					// dialog. Closing the dialog leaves it false, so the rate-me dialog can appear
					// again.
					SharedPreferences pref = _context.getSharedPreferences("crosspromotion", Context.MODE_PRIVATE);
					boolean ratedMe = pref.getBoolean("ratedMe", false);
					if (ratedMe) {
						Log.d(TAG, "displayDialog rateMe, already rated, never display again!");
						return ret;
					}
					else {
						Log.d(TAG, "displayDialog rateMe the first time!");
					}
				}
				_context.runOnUiThread(new Runnable() {
					public void run() {
						// Checked again on the UI thread. Two calls made before either runnable
						// runs both pass the outer check, and only the first may inflate.
						if (!_displaying) {
							_displaying = true;
							if (item != null) {
								// A display is counted only for a real promoted app, never for
								// rate-me.
								Statistic.displayDialog(item.appid);
							}
							_view = LayoutInflater.from(_context).inflate(
									R.layout.cp_dialog, null);
							_frameLayout.addView(_view);
							FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
									FrameLayout.LayoutParams.MATCH_PARENT,
									FrameLayout.LayoutParams.MATCH_PARENT);
							_view.setLayoutParams(param);
							_view.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// consume clicks so they do not reach the views underneath
								}
							});
							_view.findViewById(R.id.btn_close).setOnClickListener(
									new View.OnClickListener() {
										@Override
										public void onClick(View arg0) {
											// The overlay is removed directly here because click
											// handlers already run on the UI thread. _displaying
											// is cleared even if the view was already detached.
											if (_view != null) {
												ViewManager vManager = (ViewManager) _view.getParent();
												if (vManager != null) {
													vManager.removeView(_view);
													_view = null;
												}
											}
											_displaying = false;
										}
									});
							_view.findViewById(R.id.btn_exit).setOnClickListener(
									new View.OnClickListener() {
										@Override
										public void onClick(View arg0) {
											Log.d(TAG, "nOnExitGame");
											nOnExitGame();
										}
									});
							Button btn = (Button) _view.findViewById(R.id.btn_url);
							btn.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									// In rate-me mode the store page is the host's own package.
									// Otherwise it is the promoted app, with the host as source
									// and "d" as the campaign tag.
									Model.openGooglePlay(rateMe ? _context.getPackageName(): item.appid,_context.getPackageName(),"d");
									dismiss();
									if (rateMe) {
										// commit writes synchronously, so the flag is stored
										// before the next displayDialog reads it.
										SharedPreferences pref = _context.getSharedPreferences("crosspromotion", Context.MODE_PRIVATE);
										SharedPreferences.Editor editor = pref.edit();
										editor.putBoolean("ratedMe", true);
										editor.commit();
										Log.d(TAG, "displayDialog rateMe, clicked, never display again!");
									}
									else {
										Statistic.clickDialog(item.appid);
									}
								}
							});

							_view.findViewById(R.id.img_content).setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											Model.openGooglePlay(rateMe ? _context.getPackageName(): item.appid, _context.getPackageName(), "d");
											dismiss();
											if (rateMe) {
												SharedPreferences pref = _context.getSharedPreferences("crosspromotion", Context.MODE_PRIVATE);
												SharedPreferences.Editor editor = pref.edit();
												editor.putBoolean("ratedMe", true);
												editor.commit();
												Log.d(TAG, "displayDialog rateMe, clicked, never display again!");
											}
											else {
												Statistic.clickDialog(item.appid);
											}
										}
									});

							ImageView imgvTitle = (ImageView) _view.findViewById(R.id.imgv_title);
							ImageView imgContent = (ImageView) _view.findViewById(R.id.img_content);
							// Rate-me swaps in rate artwork. A promoted app shows its downloaded
							// image, named by md5.
							if (rateMe) {
								btn.setBackgroundResource(R.drawable.button_rate);
								imgvTitle.setImageResource(R.drawable.featured_frame_rate);
								if (_selfImageResId > 0) {
									imgContent.setImageResource(_selfImageResId);
								}
							} else {
								File imgFile = new File(
										Model.getSaveFilePath(item.md5));
								// If the image file has gone missing since Model validated it, the
								// content image stays as the layout default.
								if (imgFile.exists()) {
									Bitmap myBitmap = BitmapFactory
											.decodeFile(imgFile
													.getAbsolutePath());
									imgContent.setImageBitmap(myBitmap);
								}
							}
						}
					}
				});
				ret = 1;
			}
		}
		return ret;
	}

	/**
	 * Unlike the dialog, there is no rate-me fallback: with no valid item it returns 0 and shows
	 * nothing.
	 */
	public static int displayFullScreen() {
		int ret = 0;
		if (!_displaying) {
			Log.d(TAG, "displayFullScreen");
			if (_init) {
				final Model.AppItem item = Model.getDisplayAppItem();
				if (item == null) {
					Log.d(TAG, "displayFullScreen, none valid items or alrady installed!");
				} else {
					_context.runOnUiThread(new Runnable() {
						public void run() {
							if (!_displaying) {
								_displaying = true;
								Statistic.displayFullScreen(item.appid);
								_view = LayoutInflater.from(_context).inflate(
										R.layout.cp_fullscreen, null);
								_frameLayout.addView(_view);
								FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
										FrameLayout.LayoutParams.MATCH_PARENT,
										FrameLayout.LayoutParams.MATCH_PARENT);
								_view.setLayoutParams(param);
								RatioFrameLayout rfl = (RatioFrameLayout)_view.findViewById(R.id.fl_container);
								RatioImageView rImageView = (RatioImageView) _view
											.findViewById(R.id.img_content);
								// Example: a 1920x1080 container gives about 1.78, above 5/3
								// (about 1.67), so the ratio views keep their layout settings. A
								// 1280x800 container gives 1.6, which takes the portrait branch.
								// So does a zero size, as before the first layout pass.
								int containerWidth = _frameLayout.getWidth();
								int containerHeight = _frameLayout.getHeight();
								if (containerWidth > 0 && containerHeight > 0 && 
										(float)containerWidth/(float)containerHeight > 5f / 3f) {
									
										
								}
								else {
									// not wider than 5:3, switch to a portrait layout
									rfl.setAdjustWidth(false);
									// 0.6 is 3/5, the portrait counterpart of the 5:3 threshold,
									// applied to both the container and the image.
									rfl.setAspectRatio(0.6f);
									rImageView.setAdjustWidth(false);
									rImageView.setAspectRatio(0.6f);
								}
								File imgFile = new File(
										Model.getSaveFilePath(item.md5));
								if (imgFile.exists()) {
									Bitmap myBitmap = BitmapFactory
											.decodeFile(imgFile
													.getAbsolutePath());
									rImageView.setImageBitmap(myBitmap);
								}
								_view.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										// consume clicks so they do not reach the views underneath
									}
								});
								
								_view.findViewById(R.id.btn_close).setOnClickListener(
									new View.OnClickListener() {
										@Override
										public void onClick(View arg0) {
											closeView();
										}
									});

								_view.findViewById(R.id.img_content).setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// Tags the store referrer with campaign "f" for full
										// screen, then counts the click after hiding the overlay.
										Model.openGooglePlay(item.appid, _context.getPackageName(), "f");
										dismiss();
										Statistic.clickFullScreen(item.appid);
									}
								});
							}
						}
					});
					ret = 1;
				}
			}
		}
		return ret;
	}

	/**
	 * Must run on the UI thread because it detaches the view directly. The full-screen close
	 * button calls it from its click handler.
	 */
	public static void closeView()
	{
		if (_view != null) {
			ViewManager vManager = (ViewManager) _view.getParent();
			if (vManager != null) {
				vManager.removeView(_view);
				_view = null;
			}
		}
		_displaying = false;
	}
	public static void setExitListener(GameExitListener gameExitListener) {
		_gameExitListener = gameExitListener;
	}

}

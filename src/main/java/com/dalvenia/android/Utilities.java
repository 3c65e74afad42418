/*
 * Static helpers shared across the app. They cover string and input checks, screen-size and dp
 * conversion, formatting of prices, distances, sizes and counts, currency conversion,
 * server-status handling, dialogs, activity launches, broadcasts and system-bar styling. Most
 * methods catch every exception and return a default such as 0, "", -1, null or false, so callers
 * never see a failure. Dialogs report back by sending a Message to the caller's Handler. Its
 * Bundle holds "keyCode", where 31 means closed, and for selections also "keyID". Launch helpers
 * post a Runnable to a Handler made on the calling thread, so that thread needs a Looper and the
 * activity starts after the current message finishes. Shared state read here includes the language
 * and currency in MySharedPreferences and Dalvenia.sizeShoesDataMap.
 */
package com.dalvenia.android;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.transition.Slide;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;
import com.dalvenia.android.agreements.Agreement;
import com.dalvenia.android.deeplink.DeepLink;
import com.dalvenia.android.lists.ExpandObject;
import com.dalvenia.android.lists.ExpandObjectAdapter;
import com.dalvenia.android.notifications.MiniNotification;
import com.dalvenia.android.objects.Country;
import com.dalvenia.android.objects.Currency;
import com.dalvenia.android.objects.MiniCrouton;
import com.dalvenia.android.objects.Price;
import com.dalvenia.android.objects.RegularDialogConfig;
import com.dalvenia.android.objects.Size;
import com.dalvenia.android.objects.User;
import com.dalvenia.android.places.Place;
import com.dalvenia.android.preferences.Preferences;
import com.dalvenia.android.product.Product;
import com.dalvenia.android.signup.AppDescription;
import com.dalvenia.android.textview.FontTextView;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

@SuppressWarnings("ALL")
public class Utilities {
	
	/**
	 * Suffix letters for humanFormat, indexed by its iteration argument. Index 0 marks thousands,
	 * and each later index is a further factor of 1000.
	 */
	public static char[] CHARS = new char[]{'K', 'M', 'B', 'T'};
	
	/**
	 * Returns false for null, for the text "null" in any letter case, and for strings that are
	 * empty or only whitespace. Example: "  " gives false, "NULL" gives false, " a " gives true.
	 */
	public static boolean isNotEmpty(String str) {
		boolean valid = false;
		if (str != null && !str.equalsIgnoreCase("null") && str.trim().length() > 0) {
			valid = true;
		}
		return valid;
	}
	
	/**
	 * Length after trimming, or 0 for null. Unlike isNotEmpty, the text "null" is not special here
	 * and counts as 4.
	 */
	public static int getLength(String str) {
		int len = 0;
		if (str != null) {
			len = str.trim().length();
		}
		return len;
	}
	
	/**
	 * True only for one or more ASCII digits 0-9 with nothing else. String.matches must match the
	 * whole string, so "12a" and "-3" give false, and null or blank give false through isNotEmpty.
	 */
	public static boolean containOnlyDigits(String str) {
		boolean containOnlyDigits = false;
		if (isNotEmpty(str)) {
			containOnlyDigits = str.matches("[0-9]+");
		}
		
		return containOnlyDigits;
	}
	
	/**
	 * Looks up the platform's own "status_bar_height" dimension by name. getIdentifier returns 0
	 * when no such resource exists, so the result stays 0 on devices without it or on any failure.
	 */
	public static int getStatusBarHeight(Context context) {
		int result = 0;
		int resourceId = 0;
		try {
			resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
			if (resourceId > 0) {
				result = context.getResources().getDimensionPixelSize(resourceId);
			}
		} catch (Exception e) {
		}
		logCat("getStatusBarHeight: " + result);
		return result;
	}
	
	/**
	 * Same lookup as getStatusBarHeight but for "navigation_bar_height". The result is 0 when the
	 * resource is absent or the lookup throws.
	 */
	public static int getNavigationBarHeight(Context context) {
		int result = 0;
		int resourceId = 0;
		try {
			resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
			if (resourceId > 0) {
				result = context.getResources().getDimensionPixelSize(resourceId);
			}
		} catch (Exception e) {
		}
		return result;
	}
	
	/**
	 * Width in pixels of the default display, read through WindowManager, or 0 if the context
	 * cannot give a WindowManager.
	 */
	public static int getWidthPx(Context context) {
		int width = 0;
		try {
			DisplayMetrics metrics = new DisplayMetrics();
			((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
			width = metrics.widthPixels;
		} catch (Exception e) {
		}
		
		return width;
	}
	
	/**
	 * Display height minus the status bar. Example: a reported height of 2000 px with a 60 px
	 * status bar returns 1940.
	 */
	public static int getHeightPx(Context context) {
		int height = 0;
		try {
			DisplayMetrics metrics = new DisplayMetrics();
			((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
			height = metrics.heightPixels - getStatusBarHeight(context);
		} catch (Exception e) {
		}
		return height;
	}
	
	/**
	 * Display height plus the status bar, for callers that need room for a window drawn under it.
	 * Example: 2000 + 60 returns 2060.
	 */
	public static int getHeightPxWithStatusBar(Context context) {
		int height = 0;
		try {
			DisplayMetrics metrics = new DisplayMetrics();
			((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
			height = metrics.heightPixels + getStatusBarHeight(context);
		} catch (Exception e) {
		}
		return height;
	}
	
	/**
	 * Adds both the status bar and the navigation bar to the reported display height. Example:
	 * 2000 + 60 + 120 returns 2180.
	 */
	public static int getHeightPxFull(Context context) {
		int height = 0;
		try {
			DisplayMetrics metrics = new DisplayMetrics();
			((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
			height = metrics.heightPixels + getStatusBarHeight(context) + getNavigationBarHeight(context);
		} catch (Exception e) {
		}
		return height;
	}
	
	/**
	 * The scale factor is densityDpi divided by the 160 dpi baseline, and the cast truncates.
	 * Example: at 480 dpi the factor is 3.0, so 10 dp gives 30 px and 10.5 dp gives 31 px.
	 */
	public static int dpToPx(Context context, float dp) {
		float logicalDensity = context.getResources().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT;
		return (int) (dp * logicalDensity);
	}
	
	/**
	 * The inverse of dpToPx, also truncated. Example: at 420 dpi the factor is 2.625, so 100 px
	 * gives 38 dp; converting back gives 99 px, not 100.
	 */
	public static int pxToDp(Context context, int px) {
		float logicalDensity = context.getResources().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT;
		return (int) (px / logicalDensity);
	}
	
	/**
	 * Builds a Configuration whose locale is the stored language mode code. It is meant to be
	 * passed to Resources.updateConfiguration, as broadcastUIChanged does.
	 */
	public static Configuration getConfig(Context context) {
		String languageMode = MySharedPreferences.getLanguageMode(context);
		Locale myLocale = new Locale(languageMode);
		// Changes the JVM-wide default Locale as a side effect. After this call, String.format and
		// other locale-sensitive code in the process use the stored language.
		Locale.setDefault(myLocale);
		Configuration config = new Configuration();
		config.locale = myLocale;
		// Pins font scale to 1, so the user's system font size setting is not applied to resources
		// updated with this config.
		config.fontScale = 1;
		
		return config;
	}
	
	/**
	 * Converts each dp value with dpToPx and writes it into the existing layout params. Nothing
	 * happens when the view's params are not MarginLayoutParams, for example when it has no params
	 * yet.
	 */
	public static void setMarginsDP(Context context, View view, int left, int top, int right, int bottom) {
		try {
			if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
				ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
				p.leftMargin = Utilities.dpToPx(context, left);
				p.topMargin = Utilities.dpToPx(context, top);
				p.rightMargin = Utilities.dpToPx(context, right);
				p.bottomMargin = Utilities.dpToPx(context, bottom);
				// Changing the params object in place does not relayout the view, so requestLayout
				// is needed for the new margins to show.
				view.requestLayout();
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Converts all four values with dpToPx and replaces the view's whole padding at once.
	 */
	public static void setPaddingDP(Context context, View view, int left, int top, int right, int bottom) {
		try {
			view.setPadding(Utilities.dpToPx(context, left), Utilities.dpToPx(context, top), Utilities.dpToPx(context, right), Utilities.dpToPx(context, bottom));
		} catch (Exception e) {
		}
	}
	
	/**
	 * Shows the list dialog without close callbacks. The handler then only hears about item
	 * selections.
	 */
	public static void expandDialog(Context context, Handler myHandler, ArrayList<ExpandObject> objects, final int keyId, int gravity) {
		expandDialog(context, myHandler, objects, keyId, gravity, false);
	}
	
	/**
	 * Shows a full-screen list dialog of ExpandObject rows. A row with a nonzero code sends
	 * "keyCode" as that code and "keyID" as keyId, then the dialog closes. When withCloseCallBack
	 * is set, an outside touch, the back key or the close area sends "keyCode" 31 without "keyID".
	 * myResponseHandler must be non-null whenever either kind of message can be sent.
	 */
	public static void expandDialog(final Context context, final Handler myResponseHandler, ArrayList<ExpandObject> objects, final int keyId, int gravity, final boolean withCloseCallBack) {
		try {
			final Dialog dialog = new Dialog(context, R.style.Theme_Expand_List) {
				@Override
				public boolean onTouchEvent(MotionEvent event) {
					// A touch outside the dialog closes it.
					if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
						// The close message goes out before dismiss, so the handler hears of it
						// even though the dialog is closing.
						if (withCloseCallBack) {
							Message msg = new Message();
							Bundle b = new Bundle();
							b.putInt("keyCode", 31);
							msg.setData(b);
							myResponseHandler.sendMessage(msg);
						}
						dismiss();
					}
					// Returns true for every touch event the dialog sees, so none reach the
					// default Dialog handling.
					return true;
				}
			};
			
			// The key listener is installed only with close callbacks. Without it, the back key
			// uses Dialog's default cancel and sends no message.
			if (withCloseCallBack) {
				dialog.setOnKeyListener(new Dialog.OnKeyListener() {
					
					@Override
					public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							Message msg = new Message();
							Bundle b = new Bundle();
							b.putInt("keyCode", 31);
							msg.setData(b);
							myResponseHandler.sendMessage(msg);
							dialog.dismiss();
						}
						// Returns true for every key, not only back, so all keys are consumed
						// while this dialog has focus.
						return true;
					}
				});
			}
			
			dialog.setContentView(R.layout.expand_layout);
			dialog.setCanceledOnTouchOutside(true);
			
			Window window = dialog.getWindow();
			
			try {
				// FLAG_WATCH_OUTSIDE_TOUCH is what makes the window receive ACTION_OUTSIDE events
				// for onTouchEvent above.
				dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
			} catch (Exception e1) {
			}
			
			// FLAG_NOT_TOUCH_MODAL lets touches outside the window's bounds go to windows behind
			// it instead of being held by this dialog.
			dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
			dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			
			// Transparent status bar from API 21. From API 26, a white navigation bar with dark
			// icons through SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR, which needs API 26.
			if (Build.VERSION.SDK_INT >= 21) {
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				window.setStatusBarColor(context.getResources().getColor(R.color.transparent));
				if (Build.VERSION.SDK_INT >= 23) {
					if (Build.VERSION.SDK_INT >= 26) {
						window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
						window.setNavigationBarColor(context.getResources().getColor(R.color.white));
					}
				}
			}
			
			RelativeLayout closeLayout = dialog.findViewById(R.id.closeExpandLayout);
			
			// The close area follows the same rule as an outside touch: it sends message 31 only
			// when withCloseCallBack is set, and always dismisses.
			closeLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (withCloseCallBack) {
						Message msg = new Message();
						Bundle b = new Bundle();
						b.putInt("keyCode", 31);
						msg.setData(b);
						myResponseHandler.sendMessage(msg);
					}
					dialog.dismiss();
				}
			});

			// The gravity argument goes to the adapter, which lays out the rows with it.
			final ExpandObjectAdapter adapter = new ExpandObjectAdapter(context, objects, gravity);
			ListView listView = (ListView) dialog.findViewById(R.id.expandList);
			listView.setAdapter(adapter);
			listView.setClickable(true);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					ExpandObject obj = adapter.getItem(position);
					// Rows with code 0 react to no click. No message is sent and the dialog stays
					// open, so such rows can act as headers or separators.
					if (obj.getCode() != 0) {
						Message msg = new Message();
						Bundle b = new Bundle();
						b.putInt("keyCode", obj.getCode());
						b.putInt("keyID", keyId);
						msg.setData(b);
						myResponseHandler.sendMessage(msg);
						dialog.dismiss();
					}
				}
			});
			
			dialog.show();
		} catch (Exception e) {
			logCat("expandDialog", e);
		}
	}
	
	public static void logCat(String msg) {
	}
	
	public static void logCat(String msg, Exception e) {
	}
	
	/**
	 * Simple centered dialog with a title, text and one button. The button only dismisses it and
	 * reports nothing back. Any failure is swallowed and no dialog appears.
	 */
	public static void showRegularDialog(String title, String text, String button, final Context context) {
		try {
			final Dialog dialog = new Dialog(context, R.style.Theme_Expand_Fade_Scale);
			dialog.setContentView(R.layout.regular_dialog);
			TextView titleTV = (TextView) dialog.findViewById(R.id.regular_title);
			titleTV.setText(title);
			TextView textTV = (TextView) dialog.findViewById(R.id.regular_text);
			textTV.setText(text);
			Button buttonB = (Button) dialog.findViewById(R.id.regular_button);
			buttonB.setText(button);
			buttonB.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
		} catch (Exception e) {
		}
	}
	
	/**
	 * Shows a dialog from the values in config, and shows nothing when config is null. Empty
	 * title, text or button text leaves the layout's own text in place. The button sends "keyCode"
	 * 31 with "keyID" set to config.getKey() when config has a handler, then always dismisses.
	 */
	public static void showRegularDialogHandler(final Context context, final RegularDialogConfig config) {
		try {
			if (config != null) {
				final Handler handler = config.getHandler();
				final Dialog dialog = new Dialog(context, R.style.Theme_Expand_List);
				
				// This listener returns true for every key, so the back key never closes the
				// dialog; the button is the way out.
				dialog.setOnKeyListener(new Dialog.OnKeyListener() {
					
					@Override
					public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
						return true;
					}
				});
				
				dialog.setContentView(R.layout.regular_dialog_bottom);
				dialog.setCanceledOnTouchOutside(true);
				
				Window window = dialog.getWindow();
				
				try {
					dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
				} catch (Exception e1) {
				}
				
				// The same window flags and full-screen size as expandDialog, so outside touches
				// pass to windows behind.
				dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
				dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				
				if (Build.VERSION.SDK_INT >= 21) {
					window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
					window.setStatusBarColor(context.getResources().getColor(R.color.transparent));
					if (Build.VERSION.SDK_INT >= 23) {
						if (Build.VERSION.SDK_INT >= 26) {
							window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
							window.setNavigationBarColor(context.getResources().getColor(R.color.white));
						}
					}
				}
				
				TextView titleTV = (TextView) dialog.findViewById(R.id.title);
				if (isNotEmpty(config.getTitle())) {
					titleTV.setText(config.getTitle());
				}
				
				TextView textTV = (TextView) dialog.findViewById(R.id.text);
				if (isNotEmpty(config.getText())) {
					textTV.setText(config.getText());
				}
				
				Button buttonB = (Button) dialog.findViewById(R.id.button);
				if (isNotEmpty(config.getButtonText())) {
					buttonB.setText(config.getButtonText());
				}
				
				int buttonStyle = config.getButtonStyle();
				
				// Style 2 and style 3 pick their own background and text colors. Every other
				// value, including 0, uses the secondary-color button.
				switch (buttonStyle) {
					case 2:
						buttonB.setBackgroundResource(R.drawable.color_tertiary_full_default_button_off);
						buttonB.setTextColor(context.getResources().getColorStateList(R.drawable.white_and_transparent));
						break;
					case 3:
						buttonB.setBackgroundResource(R.drawable.very_medium_light_gray_full_rectangle_button_off);
						buttonB.setTextColor(context.getResources().getColorStateList(R.drawable.color_primary_and_transparent));
						break;
					default:
						buttonB.setBackgroundResource(R.drawable.color_secondary_full_default_button_off);
						buttonB.setTextColor(context.getResources().getColorStateList(R.drawable.white_and_transparent));
						break;
				}
				
				buttonB.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (handler != null) {
							Message msg = new Message();
							Bundle b = new Bundle();
							b.putInt("keyCode", 31);
							b.putInt("keyID", config.getKey());
							msg.setData(b);
							handler.sendMessage(msg);
						}
						dialog.dismiss();
					}
				});
				
				// The extra text view is hidden with GONE when empty, so it takes no space in the
				// layout.
				TextView extraTextTV = (TextView) dialog.findViewById(R.id.extraText);
				if (isNotEmpty(config.getExtraText())) {
					extraTextTV.setVisibility(View.VISIBLE);
					extraTextTV.setText(config.getExtraText());
				} else {
					extraTextTV.setVisibility(View.GONE);
				}
				
				dialog.show();
			}
		} catch (Exception e) {
			logCat("showRegularDialogHandler", e);
		}
	}
	
	/**
	 * Turns a server status code into user feedback. Codes -3 and -2 open the DialogAlert activity
	 * with no delay. Codes -1 and 0 show the busy message, 2 the connection message, -11 the
	 * wrong-code message, -12 the too-many-attempts message and -10 the payment failure. Any other
	 * code shows nothing.
	 */
	public static void serverException(final Context context, int serverStatus) {
		String title;
		String message;
		String btn;
		switch (serverStatus) {
			case -3:
			case -2:
				Utilities.openDialogAlert(context, serverStatus, 0L);
				break;
			case -1:
			case 0:
				title = context.getString(R.string.server_status_busy_title);
				message = context.getString(R.string.server_status_busy_message);
				btn = context.getString(R.string.ok);
				
				Utilities.showRegularDialog(title, message, btn, context);
				break;
			case 2:
				title = context.getString(R.string.server_status_internet_connection_title);
				message = context.getString(R.string.server_status_internet_connection_message);
				btn = context.getString(R.string.ok);
				
				Utilities.showRegularDialog(title, message, btn, context);
				break;
			case -11:
				title = context.getString(R.string.activation_code);
				message = context.getString(R.string.wrong_activation_code);
				btn = context.getString(R.string.ok);
				
				Utilities.showRegularDialog(title, message, btn, context);
				break;
			case -12:
				title = context.getString(R.string.attention);
				message = context.getString(R.string.large_number_of_attempts);
				btn = context.getString(R.string.ok);
				
				Utilities.showRegularDialog(title, message, btn, context);
				break;
			case -10:
				title = context.getString(R.string.paypal);
				message = context.getString(R.string.paypal_transaction_failed);
				btn = context.getString(R.string.ok);
				
				Utilities.showRegularDialog(title, message, btn, context);
				break;
			default:
				break;
		}
	}
	
	public static int checkServerException(Context context, int serverStatus) {
		return checkServerException(context, serverStatus, true);
	}
	
	/**
	 * Handles the codes that end the current flow and returns 1 for them; every other code comes
	 * back unchanged. Example: -9 clears all shared preferences and returns 1. -8 or -4 returns 1
	 * and, when openDialogAlert is true, opens DialogAlert after a 2000 ms delay. 5 returns 5.
	 */
	public static int checkServerException(Context context, int serverStatus, boolean openDialogAlert) {
		int status = serverStatus;
		
		switch (serverStatus) {
			case -9:
				// Clearing shared preferences wipes everything stored through MySharedPreferences,
				// including language and currency, before the caller continues.
				MySharedPreferences.clearSharedPreferences(context);
				status = 1;
				break;
			
			case -8:
			case -4:
				if (openDialogAlert) {
					Utilities.openDialogAlert(context, serverStatus, 2000L);
				}
				status = 1;
				break;
		}
		
		return status;
	}
	
	/**
	 * Matches exactly the two codes, -8 and -4, for which checkServerException opens DialogAlert.
	 */
	public static boolean isServerExceptionNeedToOpenActivity(int serverStatus) {
		return serverStatus == -8 || serverStatus == -4;
	}
	
	/**
	 * Moves the point a random distance north or south and, separately, east or west. Each
	 * distance is picked in meters from min up to but not including max radius. Example: min 100
	 * and max 300 give distances from 100 to 299 m on each axis. If max is not greater than min,
	 * nextInt throws and null is returned.
	 */
	public static LatLng randomLatLng(com.dalvenia.android.objects.Configuration config, double lat, double lon) {
		LatLng newLatLng = null;
		try {
			Random rand = new Random();
			
			int lonAngle, latAngle;
			
			lonAngle = rand.nextInt(2) == 0 ? 90 : 270;
			int lonDistance = rand.nextInt(config.getMaxRadiusFix() - config.getMinRadiusFix()) + config.getMinRadiusFix();
			
			latAngle = rand.nextInt(2) == 0 ? 0 : 180;
			int latDistance = rand.nextInt(config.getMaxRadiusFix() - config.getMinRadiusFix()) + config.getMinRadiusFix();
			
			// LatLng takes latitude first.
			newLatLng = new LatLng(lat, lon);
			// computeOffset moves along the sphere by a distance in meters at a heading in degrees
			// from north. Each axis is offset from the original point, not chained.
			LatLng newLatLon = SphericalUtil.computeOffset(newLatLng, lonDistance, lonAngle);
			LatLng newLatLat = SphericalUtil.computeOffset(newLatLng, latDistance, latAngle);
			// Takes the latitude from the north-south move and the longitude from the east-west
			// move, giving a point displaced on both axes.
			newLatLng = new LatLng(newLatLat.latitude, newLatLon.longitude);
		} catch (Exception e) {
			logCat("randomFixLatLng", e);
		}
		
		return newLatLng;
	}
	
	/**
	 * Needs a non-blank value of at least two characters. The length is counted on the untrimmed
	 * string.
	 */
	public static boolean checkName(String name) {
		boolean valid = false;
		if (isNotEmpty(name) && isNotEmpty(name.trim()) && name.length() >= 2) {
			valid = true;
		}
		
		return valid;
	}
	
	/**
	 * Checks the address against Android's built-in EMAIL_ADDRESS pattern. Null or blank input
	 * gives false without running the pattern.
	 */
	public static boolean checkEmail(String email) {
		boolean valid = false;
		if (isNotEmpty(email)) {
			valid = Patterns.EMAIL_ADDRESS.matcher(email).matches();
		}
		
		return valid;
	}
	
	/**
	 * Shows nothing for a null or blank message. shortToastTime picks LENGTH_SHORT, otherwise
	 * LENGTH_LONG.
	 */
	public static void toast(Context context, String message, boolean shortToastTime) {
		try {
			if (isNotEmpty(message)) {
				Toast t = Toast.makeText(context, message, shortToastTime ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);
				try {
					// getView can return null on newer platform versions. The resulting exception
					// is caught, and the toast still shows without centered text.
					TextView text = (TextView) t.getView().findViewById(android.R.id.message);
					if (text != null) {
						text.setGravity(Gravity.CENTER);
					}
				} catch (Exception e) {
					logCat("toast", e);
				}
				t.show();
			}
		} catch (Exception e) {
			logCat("toast", e);
		}
	}
	
	/**
	 * Starts Splash with the deep link under "extraDeepLink", which may be null. The start is
	 * posted with zero delay, so it happens after the current message is handled.
	 */
	public static void openSplash(final Context context, final DeepLink deepLink) {
		try {
			final Handler handler = new Handler();
			final int delayTime = 0;
			class MyRunnable implements Runnable {
				@Override
				public void run() {
					Intent intent = new Intent(context, Splash.class);
					intent.putExtra("extraDeepLink", deepLink);
					context.startActivity(intent);
				}
			}
			Runnable r = new MyRunnable();
			
			handler.postDelayed(r, delayTime);
			
		} catch (Exception e) {
		}
	}
	
	public static void openSplash(final Context context) {
		try {
			Utilities.openSplash(context, null);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Opens Main with no deep link, no app dialog callback and server status 1.
	 */
	public static void openMain(final Context context, final MiniNotification miniNotification, ArrayList<Agreement> unsignedAgreements) {
		try {
			Utilities.openMain(context, miniNotification, null, 1, unsignedAgreements, null);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Passes each value to Main as an extra; null values are put too, so Main must expect nulls
	 * for the deep link, notification, agreements and callback.
	 */
	public static void openMain(final Context context, final MiniNotification miniNotification, final DeepLink deepLink,final int serverStatus, ArrayList<Agreement> unsignedAgreements, String appDialogCallback) {
		try {
			Intent intent = new Intent(context, Main.class);
			intent.putExtra("extraMiniNotification", miniNotification);
			intent.putExtra("extraDeepLink", deepLink);
			intent.putExtra("extraServerStatus", serverStatus);
			intent.putExtra("extraUnsignedAgreements", unsignedAgreements);
			intent.putExtra("extraAppDialogCallback", appDialogCallback);
			context.startActivity(intent);
		} catch (Exception e) {
		}
	}
	
	/**
	 * subStatus -1 is passed as the sub-status when the caller has none.
	 */
	public static void openDialogAlert(final Context context, final int serverStatus, final long delayTime) {
		try {
			Utilities.openDialogAlert(context, serverStatus, -1, delayTime);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Posts the start of DialogAlert after delayTime milliseconds, with the status and sub-status
	 * as extras. Exceptions raised when the Runnable runs happen later on the Looper and are
	 * outside this try block.
	 */
	public static void openDialogAlert(final Context context, final int serverStatus, final int subStatus, final long delayTime) {
		try {
			final Handler handler = new Handler();
			
			class MyRunnable implements Runnable {
				@Override
				public void run() {
					Intent intent = new Intent(context, DialogAlert.class);
					intent.putExtra("extraServerStatus", serverStatus);
					intent.putExtra("extraSubStatus", subStatus);
					// From API 21 the start uses a scene transition. That casts context to
					// Activity, so here the context must be an Activity.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						ActivityOptions options = android.app.ActivityOptions.makeSceneTransitionAnimation((Activity) context);
						context.startActivity(intent, options.toBundle());
					} else {
						context.startActivity(intent);
					}
				}
			}
			Runnable r = new MyRunnable();
			
			handler.postDelayed(r, delayTime);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Starts LocationChecker on the next loop turn, using the same API 21 Activity cast for the
	 * scene transition as openDialogAlert.
	 */
	public static void openLocationChecker(final Context context) {
		try {
			final Handler handler = new Handler();
			final int delayTime = 0;
			class MyRunnable implements Runnable {
				@Override
				public void run() {
					Intent intent = new Intent(context, LocationChecker.class);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						ActivityOptions options = android.app.ActivityOptions.makeSceneTransitionAnimation((Activity) context);
						context.startActivity(intent, options.toBundle());
					} else {
						context.startActivity(intent);
					}
				}
			}
			Runnable r = new MyRunnable();
			
			handler.postDelayed(r, delayTime);
		} catch (Exception e) {
			Utilities.logCat("openLocationChecker", e);
		}
	}

	/**
	 * Returns the currency sign only when the price, its currency and a non-blank sign all exist
	 * and the currency id is not -1. Otherwise it returns "?", so a price is never shown without
	 * some prefix.
	 */
	public static String getCurrencyView(Price price) {
		String view = "";
		
		try {
			if (price != null && price.getCurrencyObject() != null && isNotEmpty(price.getCurrencyObject().getSign()) && price.getCurrencyObject().getId() != -1) {
				view = price.getCurrencyObject().getSign();
			} else {
				view = "?";
			}
		} catch (Exception e) {
		}
		
		return view;
	}
	
	/**
	 * Reads the stored currency's description, and returns null if nothing is stored or reading
	 * fails.
	 */
	public static String getCurrencyDescription(Context context) {
		String desc = null;
		
		try {
			desc = MySharedPreferences.getCurrency(context).getDescription();
		} catch (Exception e) {
		}
		
		return desc;
	}

	/**
	 * Shows sign plus shortened amount for each price that has an amount other than -1, joined as
	 * "sale / rent" when both exist. Example: "$1,200 / $45,000". Returns "" when neither is
	 * usable.
	 */
	public static String getPriceView(Context context, Price sellPrice, Price rentPrice) {
		String view = "";
		
		try {
			String sellPriceStr = null;
			String rentPriceStr = null;
			
			if (sellPrice != null && sellPrice.getAmount() != -1) {
				sellPriceStr = Utilities.getCurrencyView(sellPrice) + Utilities.fixPriceAmount(context, sellPrice);
			}

			if (rentPrice != null && rentPrice.getAmount() != -1) {
				rentPriceStr = Utilities.getCurrencyView(rentPrice) + Utilities.fixPriceAmount(context, rentPrice);
			}
			
			if (isNotEmpty(sellPriceStr) && isNotEmpty(rentPriceStr)) {
				view = sellPriceStr + " / " + rentPriceStr;
			} else if (isNotEmpty(sellPriceStr)) {
				view = sellPriceStr;
			} else if (isNotEmpty(rentPriceStr)) {
				view = rentPriceStr;
			}
		} catch (Exception e) {
		}
		
		return view;
	}
	
	/**
	 * One price as sign plus amount shortened by fixPriceAmount, or "" when the price is null or
	 * its amount is -1.
	 */
	public static String getPriceView(Context context, Price price) {
		String view = "";
		
		try {
			if (price != null && price.getAmount() != -1) {
				view = Utilities.getCurrencyView(price) + Utilities.fixPriceAmount(context, price);
			}
		} catch (Exception e) {
		}
		
		return view;
	}
	
	/**
	 * Uses the double amount instead of the int one. Whole values print without decimals and
	 * others with two. Example: 12.0 gives "$12" and 12.5 gives "$12.50"; -1 means no price and
	 * gives "".
	 */
	public static String getPriceDoubleView(Context context, Price price) {
		String view = "";
		
		try {
			if (price != null && price.getAmountDouble() != -1) {
				boolean isInteger = false;
				try {
					// Mod 10 keeps the ones digit and fraction, and mod 1 then leaves only the
					// fraction. Example: 12.5 gives 2.5, then 0.5, so not whole; 30.0 gives 0.0,
					// so whole.
					isInteger = (price.getAmountDouble() % 10) % 1 == 0;
				} catch (Exception e) {
				}
				if (isInteger) {
					int p = (int) price.getAmountDouble();
					view = Utilities.getCurrencyView(price) + p;
				} else {
					// %.2f rounds half-up to two places and uses the default locale's decimal
					// separator, which getConfig can change.
					view = Utilities.getCurrencyView(price) + String.format("%.2f", price.getAmountDouble());
				}
			}
		} catch (Exception e) {
		}
		
		return view;
	}
	
	/**
	 * Same formatting as getPriceDoubleView with a leading minus. Example: 5.25 gives "-$5.25",
	 * and -1 gives "".
	 */
	public static String getDiscountDoubleView(Context context, Price price) {
		String view = "";
		
		try {
			if (price != null && price.getAmountDouble() != -1) {
				boolean isInteger = false;
				try {
					isInteger = (price.getAmountDouble() % 10) % 1 == 0;
				} catch (Exception e) {
				}
				if (isInteger) {
					int p = (int) price.getAmountDouble();
					view = Utilities.getCurrencyView(price) + p;
				} else {
					view = Utilities.getCurrencyView(price) + String.format("%.2f", price.getAmountDouble());
				}
				
				view = "-" + view;
			}
		} catch (Exception e) {
		}
		
		return view;
	}
	
	/**
	 * Shortens the int amount by size. One million and up is divided by 1,000,000 and gets the
	 * million suffix. Below 100,000 it is printed in full with US grouping. Values in between are
	 * divided by 1000 and get the thousand suffix. Returns "" for a null price or amount -1.
	 */
	public static String fixPriceAmount(Context context, Price price) {
		String amount = "";
		if (price != null && price.getAmount() != -1) {
			int originalAmount;
			originalAmount = price.getAmount();
			
			amount = String.valueOf(originalAmount);
			
			Resources resources = context.getResources();
			
			try {
				// Example: 2,500,000 gives 2.50 after setScale(2) with HALF_UP, then 2.5 after
				// stripTrailingZeros, then "2.5" plus the million string.
				if (originalAmount >= 1000000) {
					double temp = originalAmount;
					amount = String.valueOf((new BigDecimal(temp / 1000000)).setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros() + resources.getString(R.string.million));
				} else if (originalAmount < 100000) {
					// Locale.US is fixed, so grouping always uses commas. Example: 45000 gives
					// "45,000" whatever the device language.
					amount = String.valueOf(NumberFormat.getNumberInstance(Locale.US).format(originalAmount));
				} else {// 100000-999999
					double temp = originalAmount;
					// Example: 123,450 gives 123.45 plus the thousand string; 123,456 rounds to
					// 123.46.
					amount = String.valueOf((new BigDecimal(temp / 1000)).setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros() + resources.getString(R.string.thousand));
				}
			} catch (Exception e) {
			}
		}
		
		return amount;
		
	}
	
	/**
	 * Like getPriceView, but it shows the sale and rent labels instead of amounts, joined as "sale
	 * / rent" when both prices exist.
	 */
	public static String getOfferView(Context context, Price sellPrice, Price rentPrice) {
		String view = "";
		
		try {
			String sellPriceStr = null;
			String rentPriceStr = null;
			if (sellPrice != null && sellPrice.getAmount() != -1) {
				sellPriceStr = context.getString(R.string.sale);
			}

			if (rentPrice != null && rentPrice.getAmount() != -1) {
				rentPriceStr = context.getString(R.string.rent);
			}
			
			if (isNotEmpty(sellPriceStr) && isNotEmpty(rentPriceStr)) {
				view = sellPriceStr + " / " + rentPriceStr;
			} else if (isNotEmpty(sellPriceStr)) {
				view = sellPriceStr;
			} else if (isNotEmpty(rentPriceStr)) {
				view = rentPriceStr;
			}
			
		} catch (Exception e) {
		}
		
		return view;
	}
	
	/**
	 * A price is valid when it is non-null, its amount is not -1 and its currency passes
	 * validateCurrency.
	 */
	public static boolean validatePrice(Price price) {
		boolean valid = false;
		
		try {
			if (price != null && price.getAmount() != -1) {
				if (validateCurrency(price.getCurrencyObject())) {
					valid = true;
				}
			}
		} catch (Exception e) {
		}
		logCat("validatePrice: " + valid);
		return valid;
	}
	
	/**
	 * Converts only when the amount is not -1 and both currencies pass Currency.isValid with rates
	 * other than -1; otherwise it returns null. The result carries currencyTo.
	 */
	public static Price currencyConverter(final Price inputPrice, final Currency currencyTo) {
		Price convertedPrice = null;
		if (inputPrice != null) {
			try {
				if (inputPrice.getAmountDouble() != -1 && Currency.isValid(inputPrice.getCurrencyObject()) && inputPrice.getCurrencyObject().getRate() != -1 && Currency.isValid(currencyTo) && currencyTo.getRate() != -1) {
					// The amount is scaled by the source rate over the target rate. Example: 100
					// at rate 1.0 into a currency with rate 0.25 gives 100 × 4 = 400.
					double convertedAmount = (inputPrice.getCurrencyObject().getRate() / currencyTo.getRate()) * inputPrice.getAmountDouble();
					// The int amount is truncated, not rounded, from the double. Example: 399.99
					// is stored as 399 and 399.99.
					convertedPrice = new Price((int) convertedAmount, convertedAmount, currencyTo);
				}
			} catch (Exception e) {
			}
		}
		
		return convertedPrice;
	}
	
	/**
	 * Needs a non-null currency, an id other than -1 and a strictly positive rate, so a rate of 0
	 * fails here.
	 */
	public static boolean validateCurrency(Currency currency) {
		boolean valid = false;
		
		try {
			if (currency != null && currency.getId() != -1 && currency.getRate() > 0) {
				valid = true;
			}
		} catch (Exception e) {
		}
		logCat("validateCurrency: " + valid);
		return valid;
	}
	
	/**
	 * Returns false only when the amount times its currency rate is below the minimum's double
	 * amount. Any exception, including a null price, minimum or currency, leaves the result true.
	 */
	public static boolean validatePriceByMinPrice(Price price, Price minPrice) {
		boolean valid = true;
		
		try {
			Utilities.logCat("price: " + price.toString());
			Utilities.logCat("minPrice: " + minPrice.toString());
			Currency currency = price.getCurrencyObject();
			Utilities.logCat("validatePriceByMinPrice: " + price.getAmount() * currency.getRate() + " < " + minPrice.getAmountDouble());
			// Example: amount 50 at rate 2.0 is 100, so against a minimum of 120 it fails and
			// against 100 it passes, since equal is not below.
			if (price.getAmount() * currency.getRate() < minPrice.getAmountDouble()) {
				valid = false;
			}
		} catch (Exception e) {
		}
		Utilities.logCat("validatePriceByMinPrice: " + valid);
		return valid;
	}
	
	/**
	 * Divides the minimum by the currency's rate, turning the minimum back into that currency's
	 * units. Example: 120 at rate 2.0 gives 60. Returns 0 when either argument is null.
	 */
	public static double getMinAmountPriceByCurrency(final Currency currency, final Price minPrice) {
		double minPriceAmount = 0;
		
		try {
			minPriceAmount = minPrice.getAmountDouble() / currency.getRate();
		} catch (Exception e) {
		}
		logCat("getMinAmountPriceByCurrency: " + minPriceAmount);
		return minPriceAmount;
	}
	
	/**
	 * Straight-line distance in meters from the product's coordinates to the given point, through
	 * Location.distanceTo, or -1 if anything fails. The longitude comes before the latitude in the
	 * parameters.
	 */
	public static double getDistance(Product product, double lon, double lat) {
		double distance = -1;
		
		try {
			Location oldPoint = new Location("from");
			oldPoint.setLongitude(product.getLongitude());
			oldPoint.setLatitude(product.getLatitude());
			
			Location newPoint = new Location("to");
			newPoint.setLongitude(lon);
			newPoint.setLatitude(lat);
			
			distance = oldPoint.distanceTo(newPoint);
		} catch (Exception e) {
		}
		
		return distance;
	}
	
	/**
	 * Rounds a distance in meters to a coarser unit by size. -1 gives "?".
	 */
	public static String getDistanceView(Context context, double distance) {
		String distanceView = "";
		
		if (distance != -1) {
			Resources resources = context.getResources();
			
			if (distance <= 50) {
				// Every distance up to 50 m is shown as 50 m.
				distanceView = String.valueOf(Math.round(5d) * 10L + " " + resources.getString(R.string.meter));
			} else if (distance >= 1000000) {
				BigDecimal temp = new BigDecimal(distance / 1000);
				distanceView = String.valueOf(temp.setScale(0, BigDecimal.ROUND_HALF_UP).intValue() / 1000 + "K " + resources.getString(R.string.kilometer));
			} else if (distance >= 10000) {
				BigDecimal temp = new BigDecimal((distance / 1000));
				distanceView = String.valueOf(temp.setScale(0, BigDecimal.ROUND_HALF_UP) + " " + resources.getString(R.string.kilometer));
			} else if (distance >= 1000) {
				BigDecimal temp = new BigDecimal((distance / 1000));
				distanceView = String.valueOf(temp.setScale(1, BigDecimal.ROUND_HALF_UP) + " " + resources.getString(R.string.kilometer));
			} else if (distance >= 100) {
				distanceView = String.valueOf(Math.round(distance / 100) * 100L + " " + resources.getString(R.string.meter));
			} else {
				distanceView = String.valueOf(Math.round(distance / 10) * 10L + " " + resources.getString(R.string.meter));
			}
		} else {
			distanceView = "?";
		}
		return distanceView;
	}
	
	/**
	 * Negative codes from -9 to -1 are fixed letter sizes, with -1 meaning unknown. Any other
	 * value is looked up in Dalvenia.sizeShoesDataMap and shown by its name when present,
	 * otherwise as the number itself.
	 */
	public static String getSizeView(Context context, int size) {
		String sizeView = "";
		
		try {
			switch (size) {
				case -8:
					sizeView = "XXXL";
					break;
				case -7:
					sizeView = "XXL";
					break;
				case -6:
					sizeView = "XL";
					break;
				case -5:
					sizeView = "L";
					break;
				case -4:
					sizeView = "M";
					break;
				case -3:
					sizeView = "S";
					break;
				case -2:
					sizeView = "XS";
					break;
				case -9:
					sizeView = "OS";
					break;
				case -1:
					sizeView = "?";
					break;
				default:
					// With an empty or null map, or no entry for this code, the raw number is
					// shown. Example: 42 gives "42".
					if (Dalvenia.sizeShoesDataMap != null && Dalvenia.sizeShoesDataMap.size() > 0) {
						if (Dalvenia.sizeShoesDataMap.containsKey(size)) {
							Size s = Dalvenia.sizeShoesDataMap.get(size);
							if (s != null && isNotEmpty(s.getName())) {
								sizeView = String.valueOf(s.getName());
							} else {
								sizeView = String.valueOf(size);
							}
						} else {
							sizeView = String.valueOf(size);
						}
					} else {
						sizeView = String.valueOf(size);
					}
					break;
			}
		} catch (Exception e) {
		}
		
		return sizeView;
	}
	
	/**
	 * Maps 0, 1 and 2 to the tag, like-new and used labels; every other value gives "?".
	 */
	public static String getConditionView(Context context, int condition) {
		String conditionView = "";
		
		try {
			switch (condition) {
				case 0:
					conditionView = context.getString(R.string.with_tag);
					break;
				case 1:
					conditionView = context.getString(R.string.like_new);
					break;
				case 2:
					conditionView = context.getString(R.string.used);
					break;
				default:
					conditionView = "?";
					break;
			}
		} catch (Exception e) {
		}
		
		return conditionView;
	}
	
	/**
	 * Truncates the price to an int, builds a temporary Price only to get the currency sign, then
	 * adds a space and the US-grouped amount. Example: 1234.9 gives "$ 1,234". Negative prices
	 * give "".
	 */
	public static String getPriceView(Context context, double price, Currency currency) {
		String priceView = "";
		if (price >= 0) {
			int originalPrice = (int) price;
			priceView = String.valueOf(getCurrencyView(new Price(originalPrice, currency)) + " " + NumberFormat.getNumberInstance(Locale.US).format(originalPrice));
		}
		return priceView;
	}
	
	/**
	 * Tries the store's market: URI for this package first. If startActivity throws, for example
	 * with no store app, it opens the web store page instead.
	 */
	public static void openMarket(Context context) {
		try {
			Intent intent = new Intent("android.intent.action.VIEW");
			Utilities.logCat("context.getPackageName(): " + context.getPackageName());
			intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
			context.startActivity(intent);
		} catch (Exception e) {
			Intent intent = new Intent("android.intent.action.VIEW");
			intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
			context.startActivity(intent);
		}
	}
	
	/**
	 * The first argument is used as a full URI, not a bare package name. If starting it throws,
	 * backupPackageUrl is tried, and a second failure is ignored.
	 */
	public static void openMarketByPackageName(Context context, String packageName, String backupPackageUrl) {
		try {
			Intent intent = new Intent("android.intent.action.VIEW");
			
			intent.setData(Uri.parse(packageName));
			context.startActivity(intent);
		} catch (Exception e) {
			try {
				Intent intent = new Intent("android.intent.action.VIEW");
				
				intent.setData(Uri.parse(backupPackageUrl));
				context.startActivity(intent);
			} catch (Exception ex) {
			}
		}
	}
	
	/**
	 * The app's own versionCode from PackageManager, or -1 if it can't be read.
	 */
	public static int getVersionCode(Context context) {
		int versionCode = -1;
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionCode = packageInfo.versionCode;
		} catch (Exception e) {
		}
		return versionCode;
	}
	
	/**
	 * Masks off the alpha byte and prints the RGB part as six uppercase hex digits. Example:
	 * 0x80FF8800 gives "#FF8800".
	 */
	public static String resourceColorToHex(int color) {
		return String.format("#%06X", 0xFFFFFF & color);
	}
	
	/**
	 * Caps a count for a badge. Example: count 120 with limit 99 gives "99+", and 99 gives "99".
	 */
	public static String limitBadge(int count, long limit) {
		if (count > limit) {
			return limit + "+";
		}
		return String.valueOf(count);
	}

	/**
	 * White status bar from API 21. From API 23 dark status-bar icons. From API 26 a white
	 * navigation bar with dark icons as well.
	 */
	public static void handleWindow(final Activity activity, final Window window) {
		if (Build.VERSION.SDK_INT >= 21) {
			try {
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				window.setStatusBarColor(activity.getResources().getColor(R.color.white));
				if (Build.VERSION.SDK_INT >= 23) {
					window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);// Light Status Bar
					if (Build.VERSION.SDK_INT >= 26) {
						// setSystemUiVisibility replaces the whole flag set, so the light status
						// flag is repeated here alongside the light navigation flag.
						window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);// Light status and navigation bars
						window.setNavigationBarColor(activity.getResources().getColor(R.color.white));
					}
				}
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Colors the system bars from getThemeColorByMode, using color type 5 for the status bar and 6
	 * for the navigation bar. Mode 2 uses light icons on the dark colors; every other mode uses
	 * dark icons on light colors.
	 */
	public static void handleWindowByThemeMode(final Activity activity, final Window window, int currentThemeMode) {
		if (Build.VERSION.SDK_INT >= 21) {
			try {
				switch (currentThemeMode) {
					case 2:
						window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
						window.setStatusBarColor(getThemeColorByMode(activity, currentThemeMode, 5));
						if (Build.VERSION.SDK_INT >= 23) {
							// SYSTEM_UI_FLAG_VISIBLE is 0, so this clears any light-bar flags set
							// earlier and the icons turn light.
							window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);// Dark status bar
							if (Build.VERSION.SDK_INT >= 26) {
								window.setNavigationBarColor(getThemeColorByMode(activity, currentThemeMode, 6));
							}
						}
						break;
					default:
						window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
						window.setStatusBarColor(getThemeColorByMode(activity, currentThemeMode, 5));
						if (Build.VERSION.SDK_INT >= 23) {
							window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);// Light Status Bar
							if (Build.VERSION.SDK_INT >= 26) {
								window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);// Light status and navigation bars
								window.setNavigationBarColor(getThemeColorByMode(activity, currentThemeMode, 6));
							}
						}
						break;
				}
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Sends an intent with only the given action and no extras; failures are ignored.
	 */
	public static void broadcast(Context context, String action) {
		try {
			Intent broadcastIntent = new Intent(action);
			context.sendBroadcast(broadcastIntent);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Applies getConfig to the base context's resources, which also changes the default Locale,
	 * then sends the local-update broadcast. The order matters: receivers that reload strings then
	 * get the new language.
	 */
	public static void broadcastUIChanged(Activity activity) {
		try {
			activity.getBaseContext().getResources().updateConfiguration(getConfig(activity), activity.getBaseContext().getResources().getDisplayMetrics());
			
			Intent broadcastIntent = new Intent("com.dalvenia.android.BROADCAST_UPDATE_LOCAL");
			activity.sendBroadcast(broadcastIntent);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Sends the given action with the sender tag in "extraWhoFiredBroadcast".
	 */
	public static void broadcastUpdateChat(Context context, String action, int whoFiredBroadcast) {
		try {
			Intent broadcastIntent = new Intent(action);
			broadcastIntent.putExtra("extraWhoFiredBroadcast", whoFiredBroadcast);
			context.sendBroadcast(broadcastIntent);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Sends the product id and save state under "extraProductId" and "extraSave".
	 */
	public static void broadcastProductSave(Context context, long productId, int saved) {
		try {
			Intent broadcastIntent = new Intent("com.dalvenia.android.BROADCAST_PRODUCT_SAVE");
			broadcastIntent.putExtra("extraProductId", productId);
			broadcastIntent.putExtra("extraSave", saved);
			context.sendBroadcast(broadcastIntent);
		} catch (Exception e) {
		}
	}

	/**
	 * Sends the product id, the like state and the sender tag under their extra keys.
	 */
	public static void broadcastProductLike(Context context, long productId, int liked, int whoFiredBroadcast) {
		try {
			Intent broadcastIntent = new Intent("com.dalvenia.android.BROADCAST_PRODUCT_LIKE");
			broadcastIntent.putExtra("extraProductId", productId);
			broadcastIntent.putExtra("extraLike", liked);
			broadcastIntent.putExtra("extraWhoFiredBroadcast", whoFiredBroadcast);
			context.sendBroadcast(broadcastIntent);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Puts the Preferences object in the broadcast under "extraPreferences".
	 */
	public static void broadcastPreferences(Context context, Preferences preferences) {
		try {
			Intent broadcastIntent = new Intent("com.dalvenia.android.BROADCAST_PREFERENCES");
			broadcastIntent.putExtra("extraPreferences", preferences);
			context.sendBroadcast(broadcastIntent);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Puts the Place object in the broadcast under "extraPlace".
	 */
	public static void broadcastPlace(Context context, Place place) {
		try {
			Intent broadcastIntent = new Intent("com.dalvenia.android.BROADCAST_PLACE");
			broadcastIntent.putExtra("extraPlace", place);
			context.sendBroadcast(broadcastIntent);
		} catch (Exception e) {
		}
	}
	
	public static void broadcastUpdateMarketplace(Context context) {
		try {
			Intent broadcastIntent = new Intent("com.dalvenia.android.BROADCAST_UPDATE_MARKETPLACE");
			context.sendBroadcast(broadcastIntent);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Puts keyCode under the "keyCode" key, the same key the dialog callbacks use.
	 */
	public static void broadcastStories(Context context, int keyCode) {
		try {
			Intent broadcastIntent = new Intent("com.dalvenia.android.BROADCAST_STORIES");
			broadcastIntent.putExtra("keyCode", keyCode);
			
			context.sendBroadcast(broadcastIntent);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Puts the callback string under "extraAppDialogCallback", the same key openMain uses.
	 */
	public static void broadcastAppDialogCallback(Context context, String appDialogCallback) {
		try {
			Intent broadcastIntent = new Intent("com.dalvenia.android.BROADCAST_APP_DIALOG_CALLBACK");
			broadcastIntent.putExtra("extraAppDialogCallback", appDialogCallback);
			
			context.sendBroadcast(broadcastIntent);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Joins the non-blank names with one space. Example: "Ann" and null gives "Ann", and two
	 * blanks give "".
	 */
	public static String getFullName(Context context, String firstName, String lastName) {
		String fullName = "";
		try {
			if ((isNotEmpty(firstName) && isNotEmpty(lastName))) {
				fullName = firstName + " " + lastName;
			} else if (isNotEmpty(firstName)) {
				fullName = firstName;
			} else if (isNotEmpty(lastName)) {
				fullName = lastName;
			}
		} catch (Exception e) {
		}
		
		return fullName;
	}
	
	/**
	 * Share text string, then a space and a newline, then the stored store URL.
	 */
	public static String getShareText(Context context) {
		return context.getString(R.string.share_text) + " \n" + MySharedPreferences.getStoreUrl(context);
	}
	
	/**
	 * Opens the system chooser for a plain-text ACTION_SEND on the next loop turn, with the
	 * subject and text as extras.
	 */
	public static void share(final Context context, final String subject, final String shareText) {
		try {

			final Handler handler = new Handler();
			final int delayTime = 0;

			class MyRunnable implements Runnable {
				@Override
				public void run() {
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_SUBJECT, subject);
					intent.putExtra(Intent.EXTRA_TEXT, shareText);
					
					context.startActivity(Intent.createChooser(intent, context.getString(R.string.send_by_message)));
				}

			}
			Runnable r = new MyRunnable();
			
			handler.postDelayed(r, delayTime);
		} catch (Exception e) {
			logCat("share", e);
		}
	}
	
	/**
	 * ACTION_SENDTO with a bare "mailto:" URI asks only for apps that handle mail. The address
	 * goes in EXTRA_EMAIL as a one-element array, and the chooser opens on the next loop turn.
	 */
	public static void mailTo(final Context context, final String email, final String subject, final String body) {
		try {
			Intent intent = new Intent(Intent.ACTION_SENDTO);
			intent.setData(Uri.parse("mailto:"));
			intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
			intent.putExtra(Intent.EXTRA_TEXT, body);
			
			try {
				final Handler handler = new Handler();
				final int delayTime = 0;
				
				class MyRunnable implements Runnable {
					@Override
					public void run() {
						context.startActivity(Intent.createChooser(intent, context.getString(R.string.send_by_message)));
					}
				}
				Runnable r = new MyRunnable();
				
				handler.postDelayed(r, delayTime);
			} catch (ActivityNotFoundException e) {
				toast(context, context.getString(R.string.no_email_clients_installed), true);
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Starts AppDescription with the country under the "country" extra.
	 */
	public static void openAppDescription(final Context context, final Country country) {
		try {
			Intent intent = new Intent(context, AppDescription.class);
			intent.putExtra("country", country);
			context.startActivity(intent);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Starts LoadWebView with the title and URL as extras on the next loop turn; from API 21 the
	 * context must be an Activity for the transition.
	 */
	public static void openLoadWebView(final Context context, final String title, final String url) {
		try {
			final Handler handler = new Handler();
			final int delayTime = 0;
			
			class MyRunnable implements Runnable {
				@Override
				public void run() {
					Intent intent = new Intent(context, LoadWebView.class);
					intent.putExtra("extraTitle", title);
					intent.putExtra("extraUrl", url);
					
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						ActivityOptions options = android.app.ActivityOptions.makeSceneTransitionAnimation((Activity) context);
						context.startActivity(intent, options.toBundle());
					} else {
						context.startActivity(intent);
					}
				}
			}
			Runnable r = new MyRunnable();
			
			handler.postDelayed(r, delayTime);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Below API 23, or with a null context or array, returns true. Otherwise returns false at the
	 * first permission not granted. An empty array also gives true.
	 */
	public static boolean hasPermissions(Context context, String... permissions) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
			for (String permission : permissions) {
				if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * Same layout as showRegularDialog, but the button closes it and then opens this app's system
	 * settings page. There is no try block, so failures reach the caller.
	 */
	public static void showApplicationSettingsDialog(String title, String text, String button, final Context context) {
		final Dialog dialog = new Dialog(context, R.style.Theme_Expand_Fade_Scale);
		dialog.setContentView(R.layout.regular_dialog);
		TextView titleTV = (TextView) dialog.findViewById(R.id.regular_title);
		titleTV.setText(title);
		TextView textTV = (TextView) dialog.findViewById(R.id.regular_text);
		textTV.setText(text);
		Button buttonB = (Button) dialog.findViewById(R.id.regular_button);
		buttonB.setText(button);
		buttonB.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Utilities.openApplicationSettings(context);
			}
		});
		dialog.show();
	}
	
	/**
	 * Opens this app's details page in system settings through a "package:" URI with the app's own
	 * name.
	 */
	public static void openApplicationSettings(final Context context) {
		try {
			final Handler handler = new Handler();
			final int delayTime = 0;
			
			class MyRunnable implements Runnable {
				@Override
				public void run() {
					Intent intent = new Intent();
					intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					Uri uri = Uri.fromParts("package", context.getPackageName(), null);
					intent.setData(uri);
					context.startActivity(intent);
				}
			}
			Runnable r = new MyRunnable();
			
			handler.postDelayed(r, delayTime);
		} catch (Exception e) {
		}
	}
	
	/**
	 * From API 21 it scans running processes for one in the foreground whose package list has this
	 * app's name. Older versions compare the top activity of the first running task. Any failure
	 * reports the app as not in the foreground.
	 */
	public static boolean isAppInForeground(Context context) {
		boolean isInBackground;
		try {
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			if (Build.VERSION.SDK_INT > 20) {
				isInBackground = true;
				// A failure while scanning keeps the result found so far.
				try {
					for (ActivityManager.RunningAppProcessInfo appProcess : am.getRunningAppProcesses()) {
						if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
							for (String activeProcess : appProcess.pkgList) {
								if (activeProcess.equals(context.getPackageName())) {
									isInBackground = false;
								}
							}
						}
					}
				} catch (Exception ignore) {
				}
			} else {
				List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
				isInBackground = !taskInfo.get(0).topActivity.getPackageName().equals(context.getPackageName());
			}
		} catch (Exception e) {
			isInBackground = true;
		}
		
		return !isInBackground;
	}
	
	/**
	 * Tries the Facebook app first by setting its package on the intent. If that start throws, for
	 * example when the app is missing, the same URL opens in any viewer. Blank URLs do nothing.
	 */
	public static void openFacebook(Context context, String facebookUrl) {
		try {
			if (isNotEmpty(facebookUrl)) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(facebookUrl));
				try {
					String FACEBOOK_PACKAGE_NAME = "com.facebook.katana";
					intent.setPackage(FACEBOOK_PACKAGE_NAME);
					context.startActivity(intent);
				} catch (Exception e) {
					logCat("openFacebook", e);
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(facebookUrl)));
				}
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Opens the system location settings screen on the next loop turn.
	 */
	public static void enableLocationService(final Context context) {
		try {
			final Handler handler = new Handler();
			final int delayTime = 0;
			
			class MyRunnable implements Runnable {
				@Override
				public void run() {
					Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					context.startActivity(intent);
				}
			}
			Runnable r = new MyRunnable();
			
			handler.postDelayed(r, delayTime);
		} catch (Exception e) {
		}
	}
	
	/**
	 * True when either the GPS or the network provider is on. A provider whose check throws counts
	 * as off.
	 */
	public static boolean isLocationServiceEnabled(Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		boolean gps_enabled = false;
		boolean network_enabled = false;
		try {
			gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception ex) {
		}
		try {
			network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (Exception ex) {
		}
		return gps_enabled || network_enabled;
	}
	
	/**
	 * From API 23 the permission counts as missing when not granted, and also when a rationale
	 * should be shown. The result is true only if the permission passes and a location provider is
	 * on.
	 */
	public static boolean checkLocationServiceAndPermission(Activity activity) {
		boolean permissionGranted = true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(activity, android.Manifest.permission.ACCESS_FINE_LOCATION) || ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				permissionGranted = false;
			}
		}
		boolean locationServiceEnabled = isLocationServiceEnabled(activity);
		return (permissionGranted && locationServiceEnabled);
	}
	
	/**
	 * The same permission test as checkLocationServiceAndPermission without the provider check;
	 * below API 23 it is always true.
	 */
	public static boolean checkLocationPermission(Activity activity) {
		boolean permissionGranted = true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(activity, android.Manifest.permission.ACCESS_FINE_LOCATION) || ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				permissionGranted = false;
			}
		}
		return permissionGranted;
	}
	
	/**
	 * Keeps a grid span count at least 1. Example: 0 or -3 gives 1, and 4 stays 4.
	 */
	public static int getSpanCount(int loadSpanCount) {
		return loadSpanCount <= 0 ? 1 : loadSpanCount;
	}
	
	/**
	 * Index of the stored language code in Consts.LANGUAGES, matched without case. The loop does
	 * not stop early, so the last match wins. A missing or unknown code gives 1.
	 */
	public static int getLanguage(Context context) {
		int index = -1;
		try {
			String code = MySharedPreferences.getLanguageMode(context);
			if (isNotEmpty(code)) {
				for (int i = 0; i < Consts.LANGUAGES.length; i++) {
					if (code.equalsIgnoreCase(Consts.LANGUAGES[i])) {
						index = i;
					}
				}
			}
		} catch (Exception e) {
		}
		
		if (index == -1) {
			index = 1;
		}
		
		return index;
	}
	
	/**
	 * Uses the same index search as getLanguage, then maps index 0 to the Hebrew label. Every
	 * other index falls back to the English label.
	 */
	public static String getLanguageView(Context context) {
		int index = -1;
		try {
			String code = MySharedPreferences.getLanguageMode(context);
			if (isNotEmpty(code)) {
				for (int i = 0; i < Consts.LANGUAGES.length; i++) {
					if (code.equalsIgnoreCase(Consts.LANGUAGES[i])) {
						index = i;
					}
				}
			}
		} catch (Exception e) {
		}
		
		if (index == -1) {
			index = 1;
		}
		String view = context.getString(R.string.english);
		
		switch (index) {
			case 0:
				view = context.getString(R.string.hebrew);
				break;
			case 1:
				view = context.getString(R.string.english);
				break;
		}
		
		return view;
	}
	
	public static String getCategoryView(Context context, int category) {
		return "";
	}
	
	public static int calculatePageWidth(Context context, int column, double offsetNext) {
		int parentWidth = Utilities.getWidthPx(context);
		int elementWidth = parentWidth / column;
		
		if (column == 0) {
			elementWidth = parentWidth / column;
		} else if (column == 1) {
			// One column takes offsetNext as a fraction of the screen width. Example: 1080 px ×
			// 0.85 gives 918.
			elementWidth = (int) (parentWidth * offsetNext);
		} else {
			try {
				// 100 / column is integer division. Example with 2 columns, offsetNext 0.5 and
				// 1080 px: 100 - 50 × 0.5 = 75, 75 / 2 = 37.5, 37.5 × 1080 / 100 = 405.
				elementWidth = (int) (((100 - (100 / column) * offsetNext) / column * parentWidth) / 100);
			} catch (Exception e) {
			}
		}
		
		return elementWidth;
	}

	/**
	 * getIdentifier returns 0 when the name isn't found in this app's package, so -1 is returned
	 * only when the lookup throws.
	 */
	public static int getResourceId(Context context, String type, String resName) {
		int id = -1;
		try {
			id = context.getResources().getIdentifier(resName, type, context.getPackageName());
		} catch (Exception e) {
			logCat("getResourceId", e);
		}
		return id;
	}
	
	public static String getRTLorLTR(boolean isRTL, String myString) {
		String result = myString;
		try {
			if (isRTL) {
				result = "\u200E" + myString;
			} else {
				result = "\u200F" + myString;
			}
		} catch (Exception e) {
		}
		return result;
	}
	
	/**
	 * Counts wrapped lines by laying the text out in a StaticLayout of the given pixel width.
	 * textSize is scaled by screen density; a value of 0 or less uses the default_text_size
	 * integer. Blank messages or failures give 0.
	 */
	public static int getNumOfLines(Context context, String message, int textSize, int widthPx) {
		int numOfLines = 0;
		
		try {
			if (isNotEmpty(message)) {
				int textSizeSync = context.getResources().getInteger(R.integer.default_text_size);
				
				if (textSize > 0) {
					textSizeSync = textSize;
				}
				
				TextPaint textPaint = new TextPaint();
				textPaint.setAntiAlias(true);
				float scale = context.getResources().getDisplayMetrics().density;
				textPaint.setTextSize(textSizeSync * scale);
				
				StaticLayout staticLayout;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					staticLayout = StaticLayout.Builder.obtain(message, 0, message.length(), textPaint, widthPx).build();
					
				} else {
					staticLayout = new StaticLayout(message, textPaint, widthPx, Layout.Alignment.ALIGN_NORMAL, 1.0f, 1.0f, true);
				}
				
				numOfLines = staticLayout.getLineCount();
			}
		} catch (Exception e) {
		
		}
		
		return numOfLines;
	}
	
	/**
	 * Shows nothing for a null crouton or blank text. Each optional attribute is applied in its
	 * own try, so a bad color string or other failure skips only that attribute.
	 */
	public static void showCroutonAlert(final Activity activity, final MiniCrouton miniCrouton) {
		try {
			if (miniCrouton != null && isNotEmpty(miniCrouton.getText())) {
				
				View croutonRootLayout;
				
				// Style 2 is the circled crouton.
				if (miniCrouton.getStyle() != MiniCrouton.STYLE_RECTANGLE_CIRCLED_CORNERS) {
					croutonRootLayout = activity.getLayoutInflater().inflate(R.layout.crouton_alert_rounded_layout, null);
				} else {
					croutonRootLayout = activity.getLayoutInflater().inflate(R.layout.crouton_alert_circled_layout, null);
				}
				
				RelativeLayout backgroundLayout = croutonRootLayout.findViewById(R.id.background);
				// mutate gives this view its own copy of the background drawable, so changing its
				// color does not change other views that share it.
				try {
					((GradientDrawable) backgroundLayout.getBackground().mutate()).setColor(Color.parseColor(miniCrouton.getBackgroundColor()));
				} catch (Exception e) {
					Utilities.logCat("showCroutonAlert - setBackgroundColor", e);
				}

				// Elevation is set only when positive and only from API 21, where
				// View.setElevation exists.
				if (miniCrouton.getElevation() > 0) {
					try {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
							backgroundLayout.setElevation(miniCrouton.getElevation());
						}
					} catch (Exception ignore) {
					}
				}
				
				FontTextView message = croutonRootLayout.findViewById(R.id.text);
				message.setText(miniCrouton.getText());
				
				try {
					message.setTextColor(Color.parseColor(miniCrouton.getTextColor()));
				} catch (Exception ignore) {
				}
				
				try {
					message.setTextSize(TypedValue.COMPLEX_UNIT_SP, miniCrouton.getTextSize());
				} catch (Exception ignore) {
				}
				
				try {
					message.setTypeface(activity, message, miniCrouton.getTypeFace());
				} catch (Exception ignore) {
				}
				
				try {
					message.setGravity(miniCrouton.getGravity());
				} catch (Exception e) {
				}
				
				try {
					if (miniCrouton.getMaxLines() > 0) {
						message.setMaxLines(miniCrouton.getMaxLines());
					}
				} catch (Exception ignore) {
				}
				
				// The crouton's view is placed into the activity's view with id croutonLayout, and
				// shown for the crouton's duration.
				Crouton.make(activity, croutonRootLayout, R.id.croutonLayout, new de.keyboardsurfer.android.widget.crouton.Configuration.Builder().setDuration(miniCrouton.getDuration()).build()).show();
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Picks a color resource by theme mode and color type and returns the resolved color. In mode
	 * 2, types 1, 5 and 6 give the dark primary color; 2, 4, 7 and 8 give white; 3 and 9 give
	 * translucent white. Other modes give white for 1, 5, 6 and 9 and light gray for 3 and 7. All
	 * remaining types give the primary color.
	 */
	public static int getThemeColorByMode(Context context, int currentThemeMode, int colorType) {
		Resources resources = context.getResources();
		int color = R.color.light_gray;
		
		// Theme mode 2 is the dark theme.
		switch (currentThemeMode) {
			case 2:
				switch (colorType) {
					case 1:
					case 5:
					case 6:
						color = R.color.dark_mode_primary;
						break;
					case 2:
					case 4:
					case 7:
					case 8:
						color = R.color.white;
						break;
					case 3:
						color = R.color.white_transparent_50;
						break;
					case 9:
						color = R.color.white_transparent_15;
						break;
					default:
						color = R.color.color_primary;
						break;
				}
				break;
			default:
				switch (colorType) {
					case 1:
					case 5:
					case 6:
					case 9:
						color = R.color.white;
						break;
					case 3:
					case 7:
						color = R.color.light_gray;
						break;
					default:
						color = R.color.color_primary;
						break;
				}
				break;
		}
		return resources.getColor(color);
	}
	
	/**
	 * Turns a code point into a String, using a surrogate pair above U+FFFF. Character.toChars
	 * throws on invalid code points, and that case returns "".
	 */
	public static String getEmojiByUnicode(int unicode) {
		String result = "";
		
		try {
			result = new String(Character.toChars(unicode));
		} catch (Exception e) {
		}
		
		if (isNotEmpty(result)) {
			return result;
		} else {
			return "";
		}
	}
	
	/**
	 * Divides by 1000 with one decimal, truncating the extra digits, and repeats while the value
	 * is 1000 or more. Example: humanFormat(1500, 0) gives 1.5, shown as "1.5K".
	 * humanFormat(12345, 0) gives 12.3, which is above 9.99 and prints as "12K". Whole values such
	 * as 2.0 print as "2K".
	 */
	public static String humanFormat(double number, int iteration) {
		double d = (long) number / 100 / 10.0;
		boolean isRound = (d * 10) % 10 == 0;
		return (d < 1000 ? (d > 99.9 || isRound || (!isRound && d > 9.99) ? (int) d * 10 / 10 : d + "") + "" + CHARS[iteration] : humanFormat(d, iteration + 1));
	}
	
	public static Slide getSlideForActivity(int gravity) {
		return getSlideForActivity(gravity, true);
	}
	
	/**
	 * Returns null below API 21. Otherwise it builds a 300 ms slide from the given edge. When
	 * excludeSystemUI is true, the status and navigation bar backgrounds are left out of the
	 * animation.
	 */
	public static Slide getSlideForActivity(int gravity, boolean excludeSystemUI) {
		Slide slide = null;
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				slide = new Slide();
				slide.setInterpolator(new FastOutSlowInInterpolator());
				slide.setDuration(300L);
				slide.setSlideEdge(gravity);
				slide.excludeTarget(android.R.id.statusBarBackground, excludeSystemUI);
				slide.excludeTarget(android.R.id.navigationBarBackground, excludeSystemUI);
			}
		} catch (Exception e1) {
		}
		return slide;
	}
	
	/**
	 * An empty pattern accepts any input. Otherwise the whole input must match, a null input
	 * fails, and an invalid pattern fails through the caught exception.
	 */
	public static boolean checkRegexOnInput(String regexp, String input) {
		boolean valid = false;
		
		try {
			if (isNotEmpty(regexp)) {
				if (input != null) {
					if (input.matches(regexp)) {
						valid = true;
					}
				}
			} else {
				valid = true;
			}
		} catch (Exception e) {
		}
		
		return valid;
		
	}
	
	/**
	 * Stores language index 0 when the user's language is 0. Any other value, or a null user,
	 * stores index 1.
	 */
	public static void setLanguageModeByUser(Context context, User user) {
		boolean setLanguageModeByUser = false;
		try {
			if (user != null) {
				setLanguageModeByUser = true;
				if (user.getLanguage() == 0) {
					MySharedPreferences.setLanguageMode(context, Consts.LANGUAGES[0]);
				} else {
					MySharedPreferences.setLanguageMode(context, Consts.LANGUAGES[1]);
				}
			}
			
			if (!setLanguageModeByUser) {
				MySharedPreferences.setLanguageMode(context, Consts.LANGUAGES[1]);
			}
			
		} catch (Exception e) {
			Utilities.logCat("setLanguageModeByUser", e);
		}
	}
	
	public static String getAuthority() {
		return "com.dalvenia.android.provider";
	}
	
	/**
	 * Treats -1 and 0 as missing values for either coordinate. A point with exactly 0 latitude or
	 * longitude is therefore rejected.
	 */
	public static boolean checkLonAndLat(double longitude, double latitude) {
		boolean result = false;
		
		if (latitude != -1 && latitude != 0 && longitude != -1 && longitude != 0) {
			result = true;
		}
		
		return result;
	}
}

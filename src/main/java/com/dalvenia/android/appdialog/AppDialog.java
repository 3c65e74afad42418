/*
 * Holds the settings and content of a dialog: integer switches, an alignment value, texts, an
 * optional server callback and a Media item. Fluent setters return the same instance so a caller
 * can build one in a single chain. The object can travel between Android components as a
 * Parcelable. writeToParcel and the Parcel constructor must handle fields in the same order, or
 * every value read after the first mismatch lands in the wrong field.
 */
package com.dalvenia.android.appdialog;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalvenia.android.objects.Media;

public class AppDialog implements Parcelable {

	/**
	 * Alignment codes stored in the gravity field; the no-argument constructor picks GRAVITY_LEFT.
	 * setGravity accepts any int.
	 */
	public static final int GRAVITY_CENTER = 1;
	public static final int GRAVITY_LEFT = 2;
	public static final int GRAVITY_RIGHT = 3;

	/**
	 * These switches are ints, not booleans. The constructor sets them to 1 or 0, and the setters
	 * store any int unchecked.
	 */
	private int isButtonVisible;
	private int isCheckboxVisible;
	private int canCloseDialog;
	private int buttonStyle;
	private int callServer;
	private int gravity;

	private String title;
	private String description;
	private String buttonText;
	private String checkboxText;
	private String serverCallback;

	private Media media;

	/**
	 * Defaults: button shown, checkbox hidden, dialog closable, button style 1, no server call,
	 * left alignment, and every text and media field null.
	 */
	public AppDialog() {
		this.isButtonVisible = 1;
		this.isCheckboxVisible = 0;
		this.canCloseDialog = 1;
		this.buttonStyle = 1;
		this.callServer = 0;
		this.gravity = GRAVITY_LEFT;
		this.title = null;
		this.description = null;
		this.buttonText = null;
		this.checkboxText = null;
		this.serverCallback = null;
		this.media = null;
	}

	/* Parcelable */
	protected AppDialog(Parcel in) {
		// Reads the six ints, then the five strings, then media, matching writeToParcel step by
		// step. Adding a field means adding it at the same position on both sides.
		isButtonVisible = in.readInt();
		isCheckboxVisible = in.readInt();
		canCloseDialog = in.readInt();
		buttonStyle = in.readInt();
		callServer = in.readInt();
		gravity = in.readInt();
		title = in.readString();
		description = in.readString();
		buttonText = in.readString();
		checkboxText = in.readString();
		serverCallback = in.readString();
		// Media's class loader lets the Parcel create the Media instance; a null media written by
		// writeParcelable is read back as null.
		media = in.readParcelable(Media.class.getClassLoader());
	}

	/* Getters */
	public int getIsButtonVisible() {
		return isButtonVisible;
	}
	public int getIsCheckboxVisible() {
		return isCheckboxVisible;
	}
	public int getCanCloseDialog() {
		return canCloseDialog;
	}
	public String getTitle() {
		return title;
	}
	public String getDescription() {
		return description;
	}
	public String getButtonText() {
		return buttonText;
	}
	public String getCheckboxText() {
		return checkboxText;
	}
	public int getButtonStyle() {
		return buttonStyle;
	}
	public int getCallServer() {
		return callServer;
	}
	public Media getMedia() {
		return media;
	}
	public int getGravity() {
		return gravity;
	}
	public String getServerCallback() {
		return serverCallback;
	}

	/* Setters */
	public AppDialog setIsButtonVisible(final int isButtonVisible) {
		// Each setter stores the value and returns this, e.g. new
		// AppDialog().setTitle(t).setGravity(GRAVITY_CENTER) leaves every other field at its
		// default.
		this.isButtonVisible = isButtonVisible;
		return this;
	}
	public AppDialog setIsCheckboxVisible(final int isCheckboxVisible) {
		this.isCheckboxVisible = isCheckboxVisible;
		return this;
	}
	public AppDialog setCanCloseDialog(final int canCloseDialog) {
		this.canCloseDialog = canCloseDialog;
		return this;
	}
	public AppDialog setTitle(final String title) {
		this.title = title;
		return this;
	}
	public AppDialog setDescription(final String description) {
		this.description = description;
		return this;
	}
	public AppDialog setButtonText(final String buttonText) {
		this.buttonText = buttonText;
		return this;
	}
	public AppDialog setCheckboxText(final String checkboxText) {
		this.checkboxText = checkboxText;
		return this;
	}
	public AppDialog setButtonStyle(final int buttonStyle) {
		this.buttonStyle = buttonStyle;
		return this;
	}
	public AppDialog setCallServer(final int callServer) {
		this.callServer = callServer;
		return this;
	}
	public AppDialog setMedia(final Media media) {
		this.media = media;
 		return this;
	}
	public AppDialog setGravity(final int gravity) {
		this.gravity = gravity;
		return this;
	}
	public AppDialog setServerCallback(final String serverCallback) {
		this.serverCallback = serverCallback;
		return this;
	}

	/* Parcelable */
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		// Ints first, then strings, then media, the same order the Parcel constructor reads; the
		// strings may be null.
		dest.writeInt(isButtonVisible);
		dest.writeInt(isCheckboxVisible);
		dest.writeInt(canCloseDialog);
		dest.writeInt(buttonStyle);
		dest.writeInt(callServer);
		dest.writeInt(gravity);
		dest.writeString(title);
		dest.writeString(description);
		dest.writeString(buttonText);
		dest.writeString(checkboxText);
		dest.writeString(serverCallback);
		// Media goes last and receives the caller's flags unchanged.
		dest.writeParcelable(media, flags);
	}
	/**
	 * Android uses CREATOR to rebuild instances: createFromParcel delegates to the protected
	 * Parcel constructor, and newArray makes a typed array of the requested size, filled with
	 * nulls.
	 */
	public static final Creator<AppDialog> CREATOR = new Creator<AppDialog>() {
		@Override
		public AppDialog createFromParcel(Parcel in) {
			return new AppDialog(in);
		}
		@Override
		public AppDialog[] newArray(int size) {
			return new AppDialog[size];
		}
	};

}

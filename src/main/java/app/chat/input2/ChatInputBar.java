/*
 * Abstract chat input bar that inflates its layout, looks up the child views, blocks long-press,
 * selection menus and cursor handles on the text field, and only then hands wiring to subclasses
 * through bindViews. It also builds the list of "more" actions in a fixed order. First come up to
 * four built-in actions, each routed to an abstract click handler. Next come registry actions
 * enabled for the current chat type, then caller-supplied extras. setChatInfo must be called
 * before buildInputMoreActions, or the registry step is skipped. The shared textMode flag decides
 * how setExtraVisibility and setSendVisibility treat their arguments.
 */
package app.chat.input2;

import res.IconIds;
import base.ResIds;
import res.LayoutIds;
import res.StringIds;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import extension.InputItem;
import extension.ItemGroup;
import extension.ExtensionRegistry;

import com.tencent.qcloud.tim.uikit.modules.chat.layout.input.TIMMentionEditText;

import app.util.DensityUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import com.evdarex.sliao.util.PermissionUtils;

import com.tencent.qcloud.tim.uikit.modules.chat.layout.inputmore.InputMoreActionUnit;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;

public abstract class ChatInputBar extends LinearLayout {
	/**
	 * Hosting activity
	 */
	public AppCompatActivity activity;
	/**
	 * Chat information
	 */
	public ChatInfo chatInfo;
	/**
	 * Bottom action response List
	 */
	public List<InputMoreActionUnit> inputMoreActions = new ArrayList<>();
	/**
	 * Custom expansion action response List
	 */
	public List<InputMoreActionUnit> extraActions = new ArrayList<>();

	/**
	 * Read only by buildInputMoreActions, so changing a flag has no effect on the action list
	 * until that method runs again.
	 */
	public boolean hideFirstAction;
	public boolean hideSecondAction;
	public boolean hideThirdAction;
	public boolean hideFourthAction;
	/**
	 * Hold the last values passed to setVoiceHidden and setCameraHidden; the button visibility is
	 * set inside those setters, not read back from these fields.
	 */
	public boolean voiceHidden;
	public boolean cameraHidden;

	/**
	 * Controls
	 */
	public View contentView;
	public Button sendButton;
	public ImageView voiceButton;
	public ImageView cameraButton;
	public ImageView extraButton;
	public TextView sendTextButton;
	public LinearLayout heartBeatLayout;
	//The content layout of the send button
	public LinearLayout sendBtnLayout;
	/**
	 * The layout must declare this view as a TIMMentionEditText, or the cast in initViews throws
	 * ClassCastException.
	 */
	public TIMMentionEditText inputText;
	public FrameLayout inputMoreContainer;
	//More action bar
	public LinearLayout moreActionLayout;
	public Object extraData;
	// Whether to show text mode
	public boolean textMode;

	public ChatInputBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	private void initViews() {
		// In a layout editor preview the context is not an activity, so this returns early and
		// every view field stays null.
		if (this.isInEditMode()) {
			return;
		}
		// Throws ClassCastException unless the view is created with an AppCompatActivity context
		// itself, not a wrapper around one.
		activity = (AppCompatActivity) this.getContext();
		// Passing this as the root attaches the inflated children under this LinearLayout, which
		// is why the findViewById calls below can find them.
		View.inflate(activity, LayoutIds.chatInputLayout, this);

		//Get controls
		contentView = findViewById(ResIds.contentView);
		sendButton = (Button) findViewById(ResIds.sendButton);
		voiceButton = (ImageView) findViewById(ResIds.voiceButton);
		cameraButton = (ImageView) findViewById(ResIds.cameraButton);
		extraButton = (ImageView) findViewById(ResIds.extraButton);
		sendTextButton = (TextView) findViewById(ResIds.sendTextButton);
		heartBeatLayout = (LinearLayout) findViewById(ResIds.heartBeatLayout);
		sendBtnLayout = (LinearLayout) findViewById(ResIds.sendBtnLayout);

		inputText = (TIMMentionEditText) findViewById(ResIds.inputText);
		inputMoreContainer = (FrameLayout) findViewById(ResIds.inputMoreContainer);
		moreActionLayout = (LinearLayout) findViewById(ResIds.moreActionLayout);

		// Runs before bindViews, so a subclass sees these listeners already in place; replacing
		// the touch listener there would drop the per-touch handle disabling.
		configureInputText(inputText);
		bindViews();
	}

	/**
	 * Called from the superclass constructor, so subclass field initializers have not run yet when
	 * it executes.
	 */
	public abstract void bindViews();

	/**
	 * Prevent inputText from generating copy, paste functions
	 */
	private void setInsertionDisabled(EditText editText) {
		try {
			// Reaches the hidden Editor behind the TextView by reflection and turns off its
			// insertion (cursor handle) and selection controllers. If a field lookup fails, the
			// exception is printed and later steps are skipped, so insertion may end up disabled
			// while selection is not.
			Field editorField = TextView.class.getDeclaredField("mEditor");
			editorField.setAccessible(true);
			Object editorObject = editorField.get(editText);

			// Control insertion and selection separately
			Class<?> editorClass = Class.forName("android.widget.Editor");
			Field mInsertionControllerEnabledField = editorClass.getDeclaredField("mInsertionControllerEnabled");
			mInsertionControllerEnabledField.setAccessible(true);
			mInsertionControllerEnabledField.set(editorObject, false);
			Field mSelectionControllerEnabledField = editorClass.getDeclaredField("mSelectionControllerEnabled");
			mSelectionControllerEnabledField.setAccessible(true);
			mSelectionControllerEnabledField.set(editorObject, false);
		} catch (Exception ignored) {
			ignored.printStackTrace();
		}
	}

	public final void loadInputMoreActions() {
		if (chatInfo == null) {
			return;
		}
		// Appends without clearing, so calling this twice on its own duplicates actions. Only
		// InputMoreActionUnit items enabled for the chat type are taken, and setChatInfo is called on
		// the registry's own objects.
		List<ItemGroup> groups = ExtensionRegistry.getInstance().getGroups();
		//Traversal group
		for (ItemGroup group : groups) {
			// Groups with a null item list are skipped, and items that are not InputMoreActionUnit
			// are ignored.
			List<InputItem> items = group.getItems();
			if (items == null) {
				continue;
			}
			for (InputItem item : items) {
				//Search from custom data
				if (item instanceof InputMoreActionUnit) {
					InputMoreActionUnit action = (InputMoreActionUnit) item;
					if (!action.isEnabledFor(chatInfo.getType())) {
						continue;
					}
					action.setChatInfo(chatInfo);
					inputMoreActions.add(action);
				}
			}
		}
	}

	public void addCustomView(View view) {
		// Each custom view is 27dp square with weight 1, so spare width is shared equally among
		// them; the layout is made visible here and hidden again by clearInputMoreActions.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtils.dpToPx(27.0f),
				DensityUtils.dpToPx(27.0f));
		params.weight = 1.0f;
		moreActionLayout.addView(view, params);
		moreActionLayout.setVisibility(VISIBLE);
	}

	public void buildInputMoreActions() {
		// Clearing first keeps repeated calls from piling up duplicates, including the ones
		// loadInputMoreActions appends. Example: hideSecondAction set, no registry items, one
		// extra gives photo, video, file, extra.
		inputMoreActions.clear();

		if (!hideFirstAction) {
			// The built-in units ignore both onAction arguments and just forward to the matching
			// abstract handler.
			InputMoreActionUnit action1 = new InputMoreActionUnit() {
				@Override
				public void onAction(String s, int requestCode) {
					onPhotoActionClicked();
				}
			};
			action1.setIconResId(IconIds.firstActionIcon);
			action1.setTitleId(StringIds.firstActionTitle);
			inputMoreActions.add(action1);
		}

		if (!hideSecondAction) {
			InputMoreActionUnit action1 = new InputMoreActionUnit() {
				@Override
				public void onAction(String s, int requestCode) {
					onCameraActionClicked();
				}
			};
			action1.setIconResId(IconIds.secondActionIcon);
			action1.setTitleId(StringIds.secondActionTitle);
			inputMoreActions.add(action1);
		}

		if (!hideThirdAction) {
			InputMoreActionUnit action1 = new InputMoreActionUnit() {
				@Override
				public void onAction(String s, int requestCode) {
					onVideoActionClicked();
				}
			};
			action1.setIconResId(IconIds.thirdActionIcon);
			action1.setTitleId(StringIds.thirdActionTitle);
			inputMoreActions.add(action1);
		}

		if (!hideFourthAction) {
			InputMoreActionUnit action1 = new InputMoreActionUnit() {
				@Override
				public void onAction(String s, int requestCode) {
					onFileActionClicked();
				}
			};
			action1.setIconResId(IconIds.fourthActionIcon);
			action1.setTitleId(StringIds.fourthActionTitle);
			inputMoreActions.add(action1);
		}

		//Get custom InputMoreActionUnit
		loadInputMoreActions();
		// extraActions is not emptied here, so extras stay in every rebuild until
		// clearExtraActions is called.
		inputMoreActions.addAll(extraActions);
	}

	public boolean hasPermissions(int requestCode) {
		// Both storage permissions are checked before the code is looked at. Example: code 3 with
		// camera granted but audio denied returns false, while code 7 with storage granted returns
		// true.
		if (!PermissionUtils.isPermissionGranted(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			return false;
		}
		if (!PermissionUtils.isPermissionGranted(activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
			return false;
		}
		// 1 needs the camera, 2 audio recording, 3 both; other codes need storage only
		if (requestCode == 5 || requestCode == 4) {
			// Codes 4 and 5 behave the same as any other unlisted code.
			return true;
		} else if (requestCode == 1) {
			return PermissionUtils.isPermissionGranted(activity, Manifest.permission.CAMERA);
		} else if (requestCode == 2) {
			return PermissionUtils.isPermissionGranted(activity, Manifest.permission.RECORD_AUDIO);
		} else if (requestCode == 3) {
			return PermissionUtils.isPermissionGranted(
					activity, Manifest.permission.CAMERA)
					&& PermissionUtils.isPermissionGranted(activity, Manifest.permission.RECORD_AUDIO);
		}
		return true;
	}

	public void clearExtraActions() {
		extraActions.clear();
	}

	/**
	 * Hide voice key
	 */
	public void setVoiceHidden(boolean hidden) {
		voiceHidden = hidden;
		if (voiceHidden) {
			voiceButton.setVisibility(GONE);
		} else {
			voiceButton.setVisibility(VISIBLE);
		}
	}

	/**
	 * Hide camera buttons
	 */
	public void setCameraHidden(boolean hidden) {
		cameraHidden = hidden;
		if (cameraHidden) {
			cameraButton.setVisibility(GONE);
		} else {
			cameraButton.setVisibility(VISIBLE);
		}
	}

	public void setTextMode(boolean isTextMode) {
		// The extra button and the send-text button are toggled opposite to each other, so exactly
		// one of the two is visible afterwards.
		textMode = isTextMode;
		if (textMode) {
			extraButton.setVisibility(GONE);
			sendTextButton.setVisibility(VISIBLE);
		} else {
			extraButton.setVisibility(VISIBLE);
			sendTextButton.setVisibility(GONE);
		}
	}

	public void setRecordMode(boolean isVoice) {
		// Sets textMode without touching the extra button. Voice mode clears textMode, so the call
		// below hides the send-text button. Non-voice mode sets textMode, so the button is forced
		// visible.
		textMode = !isVoice;
		//Hide the SEND button in record mode
		setSendVisibility(isVoice ? GONE : View.VISIBLE);
	}

	/**
	 * Response event
	 */
	public abstract void onPhotoActionClicked();

	public abstract void onCameraActionClicked();

	public abstract void onVideoActionClicked();

	public abstract void onFileActionClicked();

	public ChatInfo getChatInfo() {
		return chatInfo;
	}

	public LinearLayout getHeartBeatLayout() {
		return heartBeatLayout;
	}

	/**
	 * Returns the live list, so changes made by the caller alter the actions this bar holds.
	 */
	public List<InputMoreActionUnit> getInputMoreActionList() {
		return inputMoreActions;
	}

	public EditText getInputText() {
		return inputText;
	}

	public TextView getMSendTextButton() {
		return sendTextButton;
	}

	public LinearLayout getSendBtnLL() {
		return sendBtnLayout;
	}

	public void setHideSecondAction(boolean hideSecondAction) {
		this.hideSecondAction = hideSecondAction;
	}

	/**
	 * Disable long press and choice function on content
	 */
	@SuppressLint("ClickableViewAccessibility")
	public void configureInputText(final EditText editText) {
		if (editText == null) {
			return;
		}
		try {
			//Disable long press select
			editText.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					return true;
				}
			});
			editText.setLongClickable(false);

			editText.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// The reflection is reapplied on every press. Returning false lets the
					// EditText still handle the touch for focus and cursor placement.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						setInsertionDisabled(editText);
					}
					return false;
				}
			});
			editText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
				@Override
				public boolean onCreateActionMode(ActionMode mode, Menu menu) {
					// Returning false cancels the selection action mode, so no cut, copy or paste
					// menu appears.
					return false;
				}

				@Override
				public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
					return false;
				}

				@Override
				public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
					return false;
				}

				@Override
				public void onDestroyActionMode(ActionMode mode) {
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Set the chat information for the current session
	 */
	public void setChatInfo(ChatInfo chatInfo) {
		this.chatInfo = chatInfo;
	}

	public void setExtraVisibility(int showOrGone) {
		// In text mode requests to change the extra button are ignored.
		if (textMode) {
			return;
		}
		extraButton.setVisibility(showOrGone);
	}

	public void setSendVisibility(int showOrGone) {
		// In text mode the argument is ignored and the send-text button is always shown.
		if (textMode) {
			sendTextButton.setVisibility(VISIBLE);
		} else {
			sendTextButton.setVisibility(showOrGone);
		}
	}

	public void setHideFourthAction(boolean hideFourthAction) {
		this.hideFourthAction = hideFourthAction;
	}

	public void setHideFirstAction(boolean hideFirstAction) {
		this.hideFirstAction = hideFirstAction;
	}

	public void setHideThirdAction(boolean hideThirdAction) {
		this.hideThirdAction = hideThirdAction;
	}

	public void clearInputMoreActions() {
		// Removes only the views added by addCustomView; the inputMoreActions list is left as it
		// is.
		moreActionLayout.removeAllViews();
		moreActionLayout.setVisibility(View.GONE);
	}
}

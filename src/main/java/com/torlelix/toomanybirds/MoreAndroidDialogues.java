/*
 * Shows native Android alert dialogs for the game runner and reports what the user chose as
 * asynchronous events, each carrying a ds_map built through RunnerJNILib and sent with
 * EVENT_OTHER_DIALOG. Each dialog method checks RunnerJNILib.ms_context and, if it is missing,
 * posts an error map at once on the caller's thread. Otherwise it sets
 * RunnerActivity.FocusOverride and posts the dialog's construction to RunnerActivity.ViewHandler,
 * so the method returns before anything is on screen. Button and cancel listeners then build a map
 * with "type", "id" and an index or result code. ShowAsyncDialogJson builds its layout from a JSON
 * description and, when the dialog closes, returns the values of its input controls as a JSON
 * string.
 */
package com.torlelix.toomanybirds;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.yoyogames.runner.RunnerJNILib;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extension entry class for the runner; the lifecycle hooks are empty, and the dialog methods are
 * static, so they hold no per-instance state.
 */
public class MoreAndroidDialogues extends RunnerSocial 
{
    private static final int EVENT_OTHER_SOCIAL     = 70;
    /**
     * Event code attached to every async map this class sends, including error replies.
     */
    private static final int EVENT_OTHER_DIALOG   = 63;
   
    /**
     * Static so the static ShowDebug can read it; one setting is shared by every instance.
     */
    public static boolean show_debug = false;
	public boolean mTestMode=true;
	
    /**
     * Both lines are logged only if show_debug was already true, so with the default false this
     * prints nothing.
     */
    public void Init() 
    {
        ShowDebug("==========================================================");
		ShowDebug("Native Android dialogues extension successfully loaded!");
    }

    public void onDestroy() {   }
    public void onStop()    {   }
    public void onPause()   {   }
    public void onRestart() {   }
    public void onResume()  {   }
	
    // Set debug output for this extension
    public void set_debug_output(double debugIn)
    {
        // The runner passes booleans as doubles, so 0.5 splits true from false: 1.0 enables
        // logging, while 0.0 or 0.49 disables it.
        if (debugIn>=0.5)
        {
            show_debug = true;
        }
        else
        {
            show_debug = false;
        }
    }
	
    /**
     * Every debug message goes to logcat at info level under the tag "yoyo".
     */
    public static void ShowDebug(final String msg) {
        if (show_debug) {
            Log.i("yoyo", msg);
        }
    }	
	
    /**
     * Shows a tappable list built from semicolon-separated items and reports the zero-based index
     * tapped, or -1 from the cancel button; for "Red;Green;Blue", tapping Green sends index 1.
     */
    public static void InputRadioAsync(final String idDialog, final String sTitle, final String sCancel, final String sItems) {
		// Without a context no dialog can be built, so the failure is reported synchronously with
		// index -1 plus an "error" string.
		if (RunnerJNILib.ms_context == null) {
			int ds_map_index = RunnerJNILib.jCreateDsMap(null, null, null);
			RunnerJNILib.DsMapAddString(ds_map_index, "type", "radio_dialog");
			RunnerJNILib.DsMapAddString(ds_map_index, "id", idDialog);
			RunnerJNILib.DsMapAddDouble(ds_map_index, "index", -1.0);
			RunnerJNILib.DsMapAddString(ds_map_index, "error", "ms_context undefined");			
			RunnerJNILib.CreateAsynEventWithDSMap(ds_map_index, EVENT_OTHER_DIALOG);
			return;
		}

		// String.split drops trailing empty strings, so "a;b;" gives two items, while an empty
		// sItems gives one empty item.
		final String[] sOptions = sItems.split(";");
		
        RunnerActivity.FocusOverride = true;
        // Construction runs later on the handler's thread; results come back only through the
        // events sent by the listeners.
        RunnerActivity.ViewHandler.post(new Runnable() {
        public void run() {
            AlertDialog.Builder builder = new AlertDialog.Builder(RunnerJNILib.ms_context);
            // Not cancelable, so the back key does not dismiss it; the only ways out are the
            // cancel button or an item, and both send an event.
            builder.setTitle(sTitle).setCancelable(false);
			builder.setNegativeButton(sCancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					int ds_map_index = RunnerJNILib.jCreateDsMap(null, null, null);
					RunnerJNILib.DsMapAddString(ds_map_index, "type", "radio_dialog");
					RunnerJNILib.DsMapAddString(ds_map_index, "id", idDialog);
					RunnerJNILib.DsMapAddDouble(ds_map_index, "index", -1.0);
					RunnerJNILib.CreateAsynEventWithDSMap(ds_map_index, EVENT_OTHER_DIALOG);							
				}
			});
			// Tapping an item dismisses the dialog, and which is that item's position in sOptions.
			builder.setItems(sOptions, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					int ds_map_index = RunnerJNILib.jCreateDsMap(null, null, null);
					RunnerJNILib.DsMapAddString(ds_map_index, "type", "radio_dialog");
					RunnerJNILib.DsMapAddString(ds_map_index, "id", idDialog);
					RunnerJNILib.DsMapAddDouble(ds_map_index, "index", which);
					RunnerJNILib.CreateAsynEventWithDSMap(ds_map_index, EVENT_OTHER_DIALOG);		
				}
			});
            AlertDialog dialog = builder.create();
            dialog.show(); 			
		}
		});
	}
	
    /**
     * Builds a dialog from JSON with optional title, cancelable, orientation, content and
     * negative/neutral/positive labels. The result codes are -3 for invalid JSON, -2 for no
     * context, -1 for negative, 0 for neutral or cancel, and 1 for positive. Buttons inside
     * content send "custom_dialog_button" events without closing the dialog.
     */
    public static void ShowAsyncDialogJson(final String idDialog, final String sJsonText) {
		JSONObject json;
		
		try {
			// Parsing comes first, so malformed text reports -3 even when the context is also
			// missing.
			json = new JSONObject(sJsonText);
		} catch (JSONException e) {
			int ds_map_index = RunnerJNILib.jCreateDsMap(null, null, null);
			RunnerJNILib.DsMapAddString(ds_map_index, "type", "custom_dialog");
			RunnerJNILib.DsMapAddString(ds_map_index, "id", idDialog);
			RunnerJNILib.DsMapAddDouble(ds_map_index, "result", -3.0);
			RunnerJNILib.DsMapAddString(ds_map_index, "error", "invalid JSON");
			RunnerJNILib.CreateAsynEventWithDSMap(ds_map_index, EVENT_OTHER_DIALOG);
			return;
		}
		
		final boolean isCancelable;
		
		// optBoolean accepts the boolean true or the string "true"; unlike the "disabled" checks
		// below, a number such as 1 leaves the dialog non-cancelable.
		if (json.has("cancelable") && json.optBoolean("cancelable")) {
			isCancelable = true;
		} else {
			isCancelable = false;
		}
		
		if (RunnerJNILib.ms_context == null) {
			int ds_map_index = RunnerJNILib.jCreateDsMap(null, null, null);
			RunnerJNILib.DsMapAddString(ds_map_index, "type", "custom_dialog");
			RunnerJNILib.DsMapAddString(ds_map_index, "id", idDialog);
			RunnerJNILib.DsMapAddDouble(ds_map_index, "result", -2.0);
			RunnerJNILib.DsMapAddString(ds_map_index, "error", "ms_context undefined");			
			RunnerJNILib.CreateAsynEventWithDSMap(ds_map_index, EVENT_OTHER_DIALOG);
			return;
		}

        RunnerActivity.FocusOverride = true;
        RunnerActivity.ViewHandler.post(new Runnable() {
        public void run() {
            AlertDialog.Builder builder = new AlertDialog.Builder(RunnerJNILib.ms_context);
			// Final because the close listeners read this layout's children when the dialog ends,
			// long after construction.
			final LinearLayout viewGroup = new LinearLayout(RunnerJNILib.ms_context);
			// The layout is wrapped in a ScrollView so that content taller than the screen can
			// scroll.
			ScrollView elementScrollView = new ScrollView(RunnerJNILib.ms_context);
			
			// Without "content" the layout stays empty, and the close listeners then send no
			// "json" key.
			if (json.has("content")) {
				try {
					JSONArray content = json.getJSONArray("content");
					int elementCount = content.length();
					if (elementCount > 0) {
						if (!json.has("orientation")) {
							viewGroup.setOrientation(LinearLayout.VERTICAL);
						} else {
							// Matching is case-insensitive, and any unknown value falls back to
							// vertical; "Horizontal" therefore lays elements side by side.
							switch (json.optString("orientation", "vertical").toLowerCase()){
								case "horizontal":
									viewGroup.setOrientation(LinearLayout.HORIZONTAL);
									break;
								case "vertical":
								default:
									viewGroup.setOrientation(LinearLayout.VERTICAL);
									break;
							}
						}
						
						for (int i = 0; i < elementCount; i++) {
							// A non-object entry throws JSONException, which jumps to the catch
							// below and cancels the whole dialog.
							final JSONObject thisItem = content.getJSONObject(i);
							// Entries with no type or an unknown type add no view and are silently
							// skipped.
							if (thisItem.has("type")) {
								switch (thisItem.optString("type", "").toLowerCase()) {
									// Labels are plain TextViews, so they contribute nothing to
									// the returned data array.
									case "label":
										TextView label = new TextView(RunnerJNILib.ms_context);
										if (thisItem.has("label")) {
											label.setText(thisItem.optString("label"));
										}
										label.setGravity(Gravity.LEFT);
										label.setPadding(8,8,8,8);
										viewGroup.addView(label);
										break;
									case "button":
										Button button = new Button(RunnerJNILib.ms_context);
										button.setText(thisItem.optString("label", ""));
										button.setGravity(Gravity.CENTER);
										
										// "disabled" counts as true when it is the boolean true or
										// a number above 0.5, so 1 disables the control and 0.3
										// does not. The same test is used for every control type
										// below.
										if (thisItem.has("disabled") && (thisItem.optBoolean("disabled", false) || thisItem.optDouble("disabled", 0.0) > 0.5)) {
											button.setEnabled(false);
										}
										
										// Without callback_id the button is shown but does nothing
										// when pressed.
										if (thisItem.has("callback_id")) {
											button.setOnClickListener(new View.OnClickListener() {
												public void onClick(View v) {
													int ds_map_index = RunnerJNILib.jCreateDsMap(null, null, null);
													RunnerJNILib.DsMapAddString(ds_map_index, "type", "custom_dialog_button");
													RunnerJNILib.DsMapAddString(ds_map_index, "id", idDialog);
													// The id is read from the captured item at click
													// time; a button never closes the dialog and never
													// appears in the returned data.
													RunnerJNILib.DsMapAddString(ds_map_index, "callback_id", thisItem.optString("callback_id", "undefined"));
													RunnerJNILib.CreateAsynEventWithDSMap(ds_map_index, EVENT_OTHER_DIALOG);		
												}
											});
										}
										viewGroup.addView(button);
										break;
									case "password":
									case "passwordinput":
										// A single-line field whose characters are masked on
										// screen.
										EditText passwordInput = new EditText(RunnerJNILib.ms_context);
										if (thisItem.has("default")) {
											passwordInput.setText(thisItem.optString("default"));
										}
										if (thisItem.has("maxlength")) {
											// optInt yields 0 when maxlength is not numeric, and a
											// length limit of 0 blocks all typing.
											passwordInput.setFilters(new InputFilter[] {new InputFilter.LengthFilter(thisItem.optInt("maxlength"))});
										}
										passwordInput.setMaxLines(1);
										passwordInput.setLines(1);
										passwordInput.setSingleLine(true);
										if (thisItem.has("hint")) {
											passwordInput.setHint(thisItem.optString("hint", ""));
										}
										if (thisItem.has("disabled") && (thisItem.optBoolean("disabled", false) || thisItem.optDouble("disabled", 0.0) > 0.5)) {
											passwordInput.setEnabled(false);
										}
										// The transformation changes only what is displayed; the
										// close listeners return the real typed text.
										passwordInput.setTransformationMethod(new PasswordTransformationMethod());
										passwordInput.setGravity(Gravity.FILL_HORIZONTAL);
										passwordInput.setHorizontallyScrolling(true);
										viewGroup.addView(passwordInput);
										break;
									case "text":
									case "textinput":
										EditText textInput = new EditText(RunnerJNILib.ms_context);
										if (thisItem.has("default")) {
											textInput.setText(thisItem.optString("default"));
										}
										textInput.setGravity(Gravity.FILL_HORIZONTAL);
										textInput.setHorizontallyScrolling(true);
										textInput.setMaxLines(1);
										textInput.setLines(1);
										textInput.setSingleLine(true);
										if (thisItem.has("maxlength")) {
											textInput.setFilters(new InputFilter[] {new InputFilter.LengthFilter(thisItem.optInt("maxlength"))});
										}
										if (thisItem.has("hint")) {
											textInput.setHint(thisItem.optString("hint", ""));
										}
										if (thisItem.has("disabled") && (thisItem.optBoolean("disabled", false) || thisItem.optDouble("disabled", 0.0) > 0.5)) {
											textInput.setEnabled(false);
										}
										viewGroup.addView(textInput);
										break;
									case "spinner":
										// A spinner without "options" adds no view, so it takes no
										// slot in the returned data.
										if (thisItem.has("options")) {
											JSONArray jOptions = thisItem.getJSONArray("options");
											ArrayList<String> optionList = new ArrayList<String>();
											for (int k = 0; k < jOptions.length(); k++) {
												// Each option is read with optString, so non-string
												// entries such as 5 appear as "5".
												optionList.add(jOptions.optString(k, ""));
											}
											ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(RunnerJNILib.ms_context, android.R.layout.simple_spinner_item, optionList);
											spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
											Spinner spinner = new Spinner(RunnerJNILib.ms_context);
											spinner.setAdapter(spinnerArrayAdapter);
											spinner.setGravity(Gravity.FILL_HORIZONTAL);
											if (thisItem.has("default")) {
												// "default" is a zero-based option index, not an
												// option's text.
												spinner.setSelection(thisItem.optInt("default", 0));
											}
											if (thisItem.has("disabled") && (thisItem.optBoolean("disabled", false) || thisItem.optDouble("disabled", 0.0) > 0.5)) {
												spinner.setEnabled(false);
											}
											viewGroup.addView(spinner);
										}
										break;
									case "textarea":
										// A multi-line text field whose height can be set in
										// lines.
										EditText textArea = new EditText(RunnerJNILib.ms_context);
										if (thisItem.has("default")) {
											textArea.setText(thisItem.optString("default"));
										}
										if (thisItem.has("maxlength")) {
											textArea.setFilters(new InputFilter[] {new InputFilter.LengthFilter(thisItem.optInt("maxlength"))});
										}
										// "height" fixes the line count first; maxheight and
										// minheight are applied afterwards and widen it. For
										// example, height 3 with maxheight 5 gives a minimum of 3
										// lines and a maximum of 5.
										if (thisItem.has("height")) {
											textArea.setMaxLines(thisItem.optInt("height"));
											textArea.setLines(thisItem.optInt("height"));
											textArea.setMinLines(thisItem.optInt("height"));
										}
										if (thisItem.has("maxheight")) {
											textArea.setMaxLines(thisItem.optInt("maxheight"));
										}
										if (thisItem.has("minheight")) {
											textArea.setMinLines(thisItem.optInt("minheight"));
										}
										if (thisItem.has("hint")) {
											textArea.setHint(thisItem.optString("hint", ""));
										}
										if (thisItem.has("disabled") && (thisItem.optBoolean("disabled", false) || thisItem.optDouble("disabled", 0.0) > 0.5)) {
											textArea.setEnabled(false);
										}
										textArea.setGravity(Gravity.FILL_HORIZONTAL);
										viewGroup.addView(textArea);
										break;
									case "checkbox":
										CheckBox checkBox = new CheckBox(RunnerJNILib.ms_context);
										if (thisItem.has("label")) {
											checkBox.setText(thisItem.optString("label"));
										}
										// "checked" uses the same boolean-or-number-above-0.5 test
										// as "disabled".
										if (thisItem.has("checked") && (thisItem.optBoolean("checked", false) || thisItem.optDouble("checked", 0.0) > 0.5)) {
											checkBox.setChecked(true);
										} else {
											checkBox.setChecked(false);
										}
										
										if (thisItem.has("disabled") && (thisItem.optBoolean("disabled", false) || thisItem.optDouble("disabled", 0.0) > 0.5)) {
											checkBox.setEnabled(false);
										}
										
										checkBox.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
										viewGroup.addView(checkBox);
										break;
								}
							}
						}
					}
				} catch (JSONException e) {
					// This runs inside the posted runnable, so the -3 event comes from the handler
					// thread; the views built so far are dropped, and no dialog is shown.
					int ds_map_index = RunnerJNILib.jCreateDsMap(null, null, null);
					RunnerJNILib.DsMapAddString(ds_map_index, "type", "custom_dialog");
					RunnerJNILib.DsMapAddString(ds_map_index, "id", idDialog);
					RunnerJNILib.DsMapAddDouble(ds_map_index, "result", -3.0);
					RunnerJNILib.DsMapAddString(ds_map_index, "error", "invalid JSON");
					RunnerJNILib.CreateAsynEventWithDSMap(ds_map_index, EVENT_OTHER_DIALOG);
					return;
				}
			}
			viewGroup.setPadding(8,8,8,8);
			elementScrollView.addView(viewGroup);
			builder.setView(elementScrollView);
			
			if (json.has("title")) {
				builder.setTitle(json.optString("title"));
			}
			// Cancelable controls the back key here, and setCanceledOnTouchOutside below applies
			// the same flag to outside taps.
			builder.setCancelable(isCancelable);
			
			if (json.has("negative")) {
				// The negative button reports -1 along with a snapshot of the inputs taken before
				// the dialog is dismissed.
				builder.setNegativeButton(json.optString("negative"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						int ds_map_index = RunnerJNILib.jCreateDsMap(null, null, null);
						RunnerJNILib.DsMapAddString(ds_map_index, "type", "custom_dialog");
						RunnerJNILib.DsMapAddString(ds_map_index, "id", idDialog);
						RunnerJNILib.DsMapAddDouble(ds_map_index, "result", -1.0);
						try {
							// Only EditText, CheckBox and Spinner children are collected, in
							// on-screen order, so indices need not match content indices. For
							// example, content [label, text, checkbox] gives data ["typed", true].
							if (viewGroup.getChildCount() > 0) {
								JSONObject returnedJson = new JSONObject();
								JSONArray returnedArray = new JSONArray();
								for (int i = 0; i < viewGroup.getChildCount(); i++) {
									View thisView = viewGroup.getChildAt(i);
									if (thisView instanceof EditText) {
										// Text fields give their string, checkboxes a boolean, and
										// spinners the selected zero-based position.
										returnedArray.put(((EditText) thisView).getText().toString());
									} else if (thisView instanceof CheckBox) {
										returnedArray.put(((CheckBox) thisView).isChecked());
									} else if (thisView instanceof Spinner) {
										returnedArray.put(((Spinner) thisView).getSelectedItemPosition());
									}
								}
								returnedJson.put("data", returnedArray);
								RunnerJNILib.DsMapAddString(ds_map_index, "json", returnedJson.toString());
							}
						} catch (JSONException e) {
							// If the JSON cannot be built, the event still goes out with "error"
							// instead of "json".
							RunnerJNILib.DsMapAddString(ds_map_index, "error", "Failed To Construct Returned JSON");
						}
						RunnerJNILib.CreateAsynEventWithDSMap(ds_map_index, EVENT_OTHER_DIALOG);							
					}
				});
			}
			
			if (json.has("neutral")) {
				// The neutral button reports result 0 and collects the same data as the negative
				// button.
				builder.setNeutralButton(json.optString("neutral"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						int ds_map_index = RunnerJNILib.jCreateDsMap(null, null, null);
						RunnerJNILib.DsMapAddString(ds_map_index, "type", "custom_dialog");
						RunnerJNILib.DsMapAddString(ds_map_index, "id", idDialog);
						RunnerJNILib.DsMapAddDouble(ds_map_index, "result", 0);
						try {
							if (viewGroup.getChildCount() > 0) {
								JSONObject returnedJson = new JSONObject();
								JSONArray returnedArray = new JSONArray();
								for (int i = 0; i < viewGroup.getChildCount(); i++) {
									View thisView = viewGroup.getChildAt(i);
									if (thisView instanceof EditText) {
										returnedArray.put(((EditText) thisView).getText().toString());
									} else if (thisView instanceof CheckBox) {
										returnedArray.put(((CheckBox) thisView).isChecked());
									} else if (thisView instanceof Spinner) {
										returnedArray.put(((Spinner) thisView).getSelectedItemPosition());
									}
								}
								returnedJson.put("data", returnedArray);
								RunnerJNILib.DsMapAddString(ds_map_index, "json", returnedJson.toString());
							}
						} catch (JSONException e) {
							RunnerJNILib.DsMapAddString(ds_map_index, "error", "Failed To Construct Returned JSON");
						}
						RunnerJNILib.CreateAsynEventWithDSMap(ds_map_index, EVENT_OTHER_DIALOG);							
					}
				});
			}
			
			if (json.has("positive")) {
				// The positive button reports result 1 and collects the same data as the other
				// buttons.
				builder.setPositiveButton(json.optString("positive"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						int ds_map_index = RunnerJNILib.jCreateDsMap(null, null, null);
						RunnerJNILib.DsMapAddString(ds_map_index, "type", "custom_dialog");
						RunnerJNILib.DsMapAddString(ds_map_index, "id", idDialog);
						RunnerJNILib.DsMapAddDouble(ds_map_index, "result", 1.0);
						try {
							if (viewGroup.getChildCount() > 0) {
								JSONObject returnedJson = new JSONObject();
								JSONArray returnedArray = new JSONArray();
								for (int i = 0; i < viewGroup.getChildCount(); i++) {
									View thisView = viewGroup.getChildAt(i);
									if (thisView instanceof EditText) {
										returnedArray.put(((EditText) thisView).getText().toString());
									} else if (thisView instanceof CheckBox) {
										returnedArray.put(((CheckBox) thisView).isChecked());
									} else if (thisView instanceof Spinner) {
										returnedArray.put(((Spinner) thisView).getSelectedItemPosition());
									}
								}
								returnedJson.put("data", returnedArray);
								RunnerJNILib.DsMapAddString(ds_map_index, "json", returnedJson.toString());
							}
						} catch (JSONException e) {
							RunnerJNILib.DsMapAddString(ds_map_index, "error", "Failed To Construct Returned JSON");
						}
						RunnerJNILib.CreateAsynEventWithDSMap(ds_map_index, EVENT_OTHER_DIALOG);					
					}
				});
			}
			
			// Fires on the back key or an outside tap when the dialog is cancelable, not on button
			// presses. It reports 0 like the neutral button, so the result code alone cannot tell
			// the two apart.
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					int ds_map_index = RunnerJNILib.jCreateDsMap(null, null, null);
					RunnerJNILib.DsMapAddString(ds_map_index, "type", "custom_dialog");
					RunnerJNILib.DsMapAddString(ds_map_index, "id", idDialog);
					RunnerJNILib.DsMapAddDouble(ds_map_index, "result", 0);
					try {
						if (viewGroup.getChildCount() > 0) {
							JSONObject returnedJson = new JSONObject();
							JSONArray returnedArray = new JSONArray();
							for (int i = 0; i < viewGroup.getChildCount(); i++) {
								View thisView = viewGroup.getChildAt(i);
								if (thisView instanceof EditText) {
									returnedArray.put(((EditText) thisView).getText().toString());
								} else if (thisView instanceof CheckBox) {
									returnedArray.put(((CheckBox) thisView).isChecked());
								} else if (thisView instanceof Spinner) {
									returnedArray.put(((Spinner) thisView).getSelectedItemPosition());
								}
							}
							returnedJson.put("data", returnedArray);
							RunnerJNILib.DsMapAddString(ds_map_index, "json", returnedJson.toString());
						}
					} catch (JSONException e) {
						RunnerJNILib.DsMapAddString(ds_map_index, "error", "Failed To Construct Returned JSON");
					}
					RunnerJNILib.CreateAsynEventWithDSMap(ds_map_index, EVENT_OTHER_DIALOG);	
				}
			});
			
            AlertDialog dialog = builder.create();
			// This is a Dialog method, so it can only be applied after create().
			dialog.setCanceledOnTouchOutside(isCancelable);
            dialog.show(); 			
		}
		});
	}
	
	  /**
	   * Asks a confirm/cancel question and sends "error_reporter" events with index 0 for confirm
	   * and -1 for cancel.
	   */
	  public static void ShowErrorReportingQuestion(final String idDialog, final String sTitle, final String sConfirm, final String sCancel, final String sItems) {
		// As in the other dialog methods, a missing context is reported at once with index -1 and
		// an "error" string.
		if (RunnerJNILib.ms_context == null) {
			int ds_map_index = RunnerJNILib.jCreateDsMap(null, null, null);
			RunnerJNILib.DsMapAddString(ds_map_index, "type", "error_reporter");
			RunnerJNILib.DsMapAddString(ds_map_index, "id", idDialog);
			RunnerJNILib.DsMapAddDouble(ds_map_index, "index", -1.0);
			RunnerJNILib.DsMapAddString(ds_map_index, "error", "ms_context undefined");			
			RunnerJNILib.CreateAsynEventWithDSMap(ds_map_index, EVENT_OTHER_DIALOG);
			return;
		}

		final String[] sOptions = sItems.split(";");
		
        RunnerActivity.FocusOverride = true;
        RunnerActivity.ViewHandler.post(new Runnable() {
        public void run() {
            AlertDialog.Builder builder = new AlertDialog.Builder(RunnerJNILib.ms_context);
			
			// Two text fields with fixed text are shown; neither button includes their contents in
			// its event.
			LinearLayout viewGroup = new LinearLayout(RunnerJNILib.ms_context);
			viewGroup.setOrientation(LinearLayout.VERTICAL);
			
			EditText textInput = new EditText(RunnerJNILib.ms_context);
			textInput.setText("Yum! A good test!");
			
			viewGroup.addView(textInput);
			
			textInput = new EditText(RunnerJNILib.ms_context);
			textInput.setText("Yum! A second slice of cake!");
			
			viewGroup.addView(textInput);
			
			builder.setView(viewGroup);
			
            builder.setTitle(sTitle).setCancelable(false)
			.setPositiveButton(sConfirm, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					int ds_map_index = RunnerJNILib.jCreateDsMap(null, null, null);
					RunnerJNILib.DsMapAddString(ds_map_index, "type", "error_reporter");
					RunnerJNILib.DsMapAddString(ds_map_index, "id", idDialog);
					RunnerJNILib.DsMapAddDouble(ds_map_index, "index", 0.0);
					RunnerJNILib.CreateAsynEventWithDSMap(ds_map_index, EVENT_OTHER_DIALOG);							
				}
			});
			builder.setNegativeButton(sCancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					int ds_map_index = RunnerJNILib.jCreateDsMap(null, null, null);
					RunnerJNILib.DsMapAddString(ds_map_index, "type", "error_reporter");
					RunnerJNILib.DsMapAddString(ds_map_index, "id", idDialog);
					RunnerJNILib.DsMapAddDouble(ds_map_index, "index", -1.0);
					RunnerJNILib.CreateAsynEventWithDSMap(ds_map_index, EVENT_OTHER_DIALOG);							
				}
			});
            AlertDialog dialog = builder.create();
			// Combined with setCancelable(false), only the two buttons can close this dialog, so
			// every closing sends exactly one event.
			dialog.setCanceledOnTouchOutside(false);
            dialog.show(); 			
		}
		});
	}	
}

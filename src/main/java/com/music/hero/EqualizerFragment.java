/*
 * Runs a five-band equalizer screen that keeps EqualizerService, five vertical sliders, a preset
 * popup and shared preferences in step. Setup that needs the service happens in
 * EqualizerServiceConnection.onServiceConnected. It sizes the bars, builds the preset list from
 * Presets.names plus up to five stored presets, restores the saved mode and power state, and
 * pushes levels through updateLabels. The field currentMode is the shared state: 0 to 8 are
 * built-in gain tables, 9 is the custom preset changed by dragging, and 10 to 14 are stored slots
 * 0 to 4. Each stored slot is a "name,l0,l1,l2,l3,l4" string. onDestroyView saves currentMode, and
 * the next connection reads it back.
 */
package com.music.hero;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.music.hero.equalizer.EqualizerVerticalBar;
import com.music.hero.main.MainAppActivity;

import equaliizer.volume.booster.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Fragment for displaying the equalizer UI including presets.
 * 세로 바 그림 터치하고 이동시에 값변경
 *
 */
public final class EqualizerFragment extends Fragment {

  /** The bound equalizer service. */
  EqualizerService service;
  /**
   * Created in onCreateView for bindService and handed back to unbindService in onDestroyView, so
   * the same instance must be used for both calls.
   */
  private EqualizerServiceConnection serviceConnection;

  /** The parent activity. */
  MainAppActivity activity;

  /** Preferences wrapper. */
  private EqualizerPrefs prefs;

  /** Presets. */
  List<String> presetNames;
  /**
   * Built in onServiceConnected, so it is null until the service connects; its items are the
   * presetNames list and its selection callback is presetListener.
   */
  EqualizerSpinnerPopup presetPopup;
  /** Names typed by the user in the save and edit dialogs. */
  CharSequence pendingSaveName, pendingEditName;
  /** True when sliders are being changed after the user has selected the
   * custom preset. This serves to allow the user to change the sliders
   * from the selected preset value when the custom preset is selected before,
   * but to restore the custom value from preferences when the user first
   * selects the custom preset from another preset.
   */
  private boolean customPending;
  /** True when the slider levels are applied via the equalizer service. */
  private boolean eqEnabled;
  /** The currently displayed preset. */
  private int currentMode;

  /** Sliders. */
  EqualizerVerticalBar bar0, bar1, bar2, bar3, bar4;
  /** Gain level indicators under each slider. */
  private TextView eq0Label, eq1Label, eq2Label, eq3Label, eq4Label;
  /**
   * These frequency labels only get a typeface in onCreateView; their text comes from the layout.
   */
  private TextView hz60Label, hz230Label, hz910Label, hz3kLabel, hz14kLabel;

  /** Labels on the left side of the sliders. */
  private TextView tvLeft1, tvLeft2, tvLeft3;
  /** The preset indicator, needed as a reference to position the popup. */
  TextView presetLabel;
  /**
   * Tapping this icon opens presetPopup through spinnerClick.
   */
  private ImageView spinnerIcon;
  /**
   * Save is allowed only in mode 9 and edit only in modes above 9; each click listener checks this
   * and shows a toast otherwise.
   */
  private ImageButton saveButton, editButton;
  /**
   * Its checked state is the power flag: powerClick reads it, and onServiceConnected sets it from
   * the stored KEY_EQ_ON_OFF value, with true when the key is missing.
   */
  private CheckBox powerCheckBox;

  /** Applies the selected preset to the seek bars. */
  private BaseSpinnerAdapter.SelectionListener presetListener = new BaseSpinnerAdapter.SelectionListener() {
    // Item numbers are positions in presetNames: 0 to 8 are built-in gain tables, 9 is custom, and
    // 10 and up are stored names in list order, which may differ from slot order after renames.
    @Override public void onItemSelected(int item) {
      // 커스텀 동작
      if (item == 9 && !customPending) {
        // The initial status should be the saved custom eq and not the
        // status left by another selected preset.
        int centerFreq = service.getBandLevelRange(1);
        // For example, a stored custom value of -3 with a range value of 15 gives a bar progress
        // of 12.
        int progress0 = prefs.getCustomEq0() + centerFreq,
            progress1 = prefs.getCustomEq1() + centerFreq,
            progress2 = prefs.getCustomEq2() + centerFreq,
            progress3 = prefs.getCustomEq3() + centerFreq,
            progress4 = prefs.getCustomEq4() + centerFreq;
        // These plain numbers are replaced soon after: the else branch below calls applyMode(9),
        // which ends in updateLabels and rewrites every label with its sign.
        eq0Label.setText(String.valueOf(progress0));
        eq1Label.setText(String.valueOf(progress1));
        eq2Label.setText(String.valueOf(progress2));
        eq3Label.setText(String.valueOf(progress3));
        eq4Label.setText(String.valueOf(progress4));
        // The gains reach the service before the bars move, so the new levels take effect even
        // though the bar listeners are not called here.
        service.setBandGains(progress0, progress1, progress2, progress3, progress4); 
        bar0.setProgress(progress0);
        bar1.setProgress(progress1);
        bar2.setProgress(progress2);
        bar3.setProgress(progress3);
        bar4.setProgress(progress4);
      }
      // 저장 이퀄라이저 풀기
      if (item > 9) {
        // Items above 9 are stored presets appended after the built-in names. The list position
        // only selects the name; the levels are looked up by matching that name against the slots,
        // and the mode kept is 9 plus the slot number, which the restore path reads back.
        String mode = presetNames.get(item);

        // Each slot is checked by its name field, the part before the first comma. An empty slot
        // is skipped so "".split never gives a name that could match.
        String eqmode0 = prefs.getEqMode0();
        if(!eqmode0.equals("") && eqmode0.split(",")[0].equals(mode)){
          String[] eqmodemap = eqmode0.split(",");
          // Fields 1 to 5 of the split record are the five levels. For "Party,3,0,-2,1,5", 3 goes
          // to bar0 and 5 goes to bar4.
          applyStoredPreset(10, eqmodemap[1], eqmodemap[2], eqmodemap[3], eqmodemap[4], eqmodemap[5]);
        }
        String eqmode1 = prefs.getEqMode1();
        if(!eqmode1.equals("") && eqmode1.split(",")[0].equals(mode)){
          String[] eqmodemap = eqmode1.split(",");
          applyStoredPreset(11, eqmodemap[1], eqmodemap[2], eqmodemap[3], eqmodemap[4], eqmodemap[5]);
        }
        String eqmode2 = prefs.getEqMode2();
        if(!eqmode2.equals("") && eqmode2.split(",")[0].equals(mode)){
          String[] eqmodemap = eqmode2.split(",");
          applyStoredPreset(12, eqmodemap[1], eqmodemap[2], eqmodemap[3], eqmodemap[4], eqmodemap[5]);
        }
        String eqmode3 = prefs.getEqMode3();
        if(!eqmode3.equals("") && eqmode3.split(",")[0].equals(mode)){
          String[] eqmodemap = eqmode3.split(",");
          applyStoredPreset(13, eqmodemap[1], eqmodemap[2], eqmodemap[3], eqmodemap[4], eqmodemap[5]);
        }
        String eqmode4 = prefs.getEqMode4();
        if(!eqmode4.equals("") && eqmode4.split(",")[0].equals(mode)){
          String[] eqmodemap = eqmode4.split(",");
          applyStoredPreset(14, eqmodemap[1], eqmodemap[2], eqmodemap[3], eqmodemap[4], eqmodemap[5]);
        }

        // The label shows the chosen name even if no slot matched it; in that case currentMode and
        // the bars keep their old values.
        presetLabel.setText(mode);
      } else {
        // For item 9 this only sets currentMode and the label, since applyMode has no gain table
        // for 9. The bars keep whatever the block above or the last drag left on them.
        applyMode(item);
        // For item 9 this sets the same text applyMode(9) already set.
        presetLabel.setText(Presets.names[item]);
      }
      // Cleared on every selection, so the next pick of the custom item reloads its saved levels.
      customPending = false;
    }
  };

  /** Tracks slider changes and stores them as the custom preset. */
  private EqualizerVerticalBar.OnVerticalBarChangeListener barListener = new EqualizerVerticalBar.OnVerticalBarChangeListener() {
    // Runs on every drag step, so the value labels and the service gains follow the finger live.
    @Override public void onProgressChanged() {
      updateLabels();
    }
    @Override public void onStartTracking() {
      // Switches to the custom preset.
      customPending = true;
      // Putting currentMode at 9 before the drag changes anything is what lets the save button
      // accept the result. Setting customPending first means a later pick of the custom item keeps
      // these dragged levels and does not reload the saved ones.
      applyMode(9);
    }
    // Runs once when the finger lifts; only then are the levels written to preferences and set on
    // the service.
    @Override public void onStopTracking() {
      // This uses getBandLevelRange(0), the same value updateLabels adds, so the stored numbers
      // match the numbers shown on the labels.
      int centerFreq = service.getBandLevelRange(0);
      int[] progress = {
          bar0.getProgress() + centerFreq, bar1.getProgress() + centerFreq, bar2.getProgress() + centerFreq,
          bar3.getProgress() + centerFreq, bar4.getProgress() + centerFreq};       
      // This writes straight to the shared preference object under the custom keys, not through an
      // EqualizerPrefs setter.
      SharedPreferences.Editor editor = EqualizerPrefs.prefs.edit();
      editor.putInt("KEY_EQ_MODE_CUSTOM_0", progress[0]);
      editor.putInt("KEY_EQ_MODE_CUSTOM_1", progress[1]);
      editor.putInt("KEY_EQ_MODE_CUSTOM_2", progress[2]);
      editor.putInt("KEY_EQ_MODE_CUSTOM_3", progress[3]);
      editor.putInt("KEY_EQ_MODE_CUSTOM_4", progress[4]);
      // apply() saves the values in the background and does not block the touch handler.
      editor.apply();

      // This uses setBandLevels instead of the setBandGains that updateLabels calls, and it runs
      // whether or not the power switch is on.
      service.setBandLevels(progress[0], progress[1], progress[2], progress[3], progress[4]);
    }
  };

  /** Shows the preset popup below the preset label. */
  private View.OnClickListener spinnerClick = new View.OnClickListener() {
    // presetPopup is created only in onServiceConnected, so this relies on the service having
    // connected first.
    @Override public void onClick(View v) {
      // Determine required width based on anchor view.
      presetPopup.setWidth(presetLabel.getWidth());
      // Opens the popup under the preset label, 8 pixels higher, with its width set to the label's
      // width just above.
      presetPopup.showAsDropDown(presetLabel, 0, -8);
    }
  };

  /** Saves the new custom preset for later use. */
  private View.OnClickListener saveClick = new View.OnClickListener() {
    // Saving is only possible from the custom mode (9); from any other mode a toast explains that
    // saving is off.
    @Override public void onClick(View v) {
      if (currentMode == 9) {      
        // The dialog opens with its OK button in whatever state the input callback sets. Because
        // of alwaysCallInputCallback, that callback runs on every edit and keeps pendingSaveName
        // current for the positive button.
        new MaterialDialog.Builder(activity)
            .title(R.string.equalizer_save_title)
            .content(R.string.equalizer_save_content)
            .positiveText(R.string.equalizer_save_ok)
            .onPositive(new MaterialDialog.SingleButtonCallback() {
              @Override public void onClick(MaterialDialog dialog, DialogAction which) {
                // Each level is a bar position plus getBandLevelRange(0), the same form
                // onStopTracking stores for the custom preset.
                int centerFreq = service.getBandLevelRange(0);
                String c_eq0 = "," + (bar0.getProgress() + centerFreq);
                String c_eq1 = "," + (bar1.getProgress() + centerFreq);
                String c_eq2 = "," + (bar2.getProgress() + centerFreq);
                String c_eq3 = "," + (bar3.getProgress() + centerFreq);
                String c_eq4 = "," + (bar4.getProgress() + centerFreq);
                
                // This gives a string of five comma-led numbers, such as ",3,0,-2,1,5", which is
                // added after the name to make the record.
                String c_eq = c_eq0  + c_eq1 + c_eq2 + c_eq3 + c_eq4;
                // This was set by the input callback. The OK button is only enabled when the name
                // is non-empty, unused and has no comma, so it is always set by the time this
                // runs.
                String presetText = pendingSaveName.toString();
                // Slots are filled in order 0 to 4, and the first empty one is used. The new name
                // is added at the end of presetNames, so its list position is the last one
                // whatever slot it went into.
                if (prefs.getEqMode0().equals("")) {
                  presetNames.add(presetText);
                  presetLabel.setText(presetText);
                  // This rebuilds the popup items and selects the name just added, the last entry.
                  presetPopup.setItems(presetNames, presetNames.size() - 1);
                  
                  // For example, a name "Party" with levels 3,0,-2,1,5 is stored as
                  // "Party,3,0,-2,1,5".
                  prefs.setEqMode0(presetText+c_eq);
                  // Mode 10 means slot 0, and onServiceConnected maps it back by subtracting 9.
                  currentMode = 10;
                  Toast.makeText(activity, R.string.equalizer_save_done,
                      Toast.LENGTH_SHORT).show();
                } else if (prefs.getEqMode1().equals("")) {
                	presetNames.add(presetText);
                  presetLabel.setText(presetText);
                  presetPopup.setItems(presetNames, presetNames.size() - 1);
                  
                  prefs.setEqMode1(presetText+c_eq);
                  currentMode = 11;
                  Toast.makeText(activity, R.string.equalizer_save_done,
                      Toast.LENGTH_SHORT).show();
                } else if (prefs.getEqMode2().equals("")) {
                  presetNames.add(presetText);
                  presetLabel.setText(presetText);
                  presetPopup.setItems(presetNames, presetNames.size() - 1);
                  
                  prefs.setEqMode2(presetText+c_eq);
                  currentMode = 12;
                  Toast.makeText(activity, R.string.equalizer_save_done,
                      Toast.LENGTH_SHORT).show();
                } else if (prefs.getEqMode3().equals("")) {
                  presetNames.add(presetText);
                  presetLabel.setText(presetText);
                  presetPopup.setItems(presetNames, presetNames.size() - 1);
                  
                  prefs.setEqMode3(presetText+c_eq);
                  currentMode = 13;
                  Toast.makeText(activity, R.string.equalizer_save_done,
                      Toast.LENGTH_SHORT).show();
                } else if (prefs.getEqMode4().equals("")) {
                  presetNames.add(presetText);
                  presetLabel.setText(presetText);
                  presetPopup.setItems(presetNames, presetNames.size() - 1);
                  
                  prefs.setEqMode4(presetText+c_eq);
                  currentMode = 14;
                  Toast.makeText(activity, R.string.equalizer_save_done,
                      Toast.LENGTH_SHORT).show();
                } else {
                  // All five slots are in use; nothing is saved and currentMode stays 9.
                  Toast.makeText(activity, R.string.equalizer_save_fail,
                      Toast.LENGTH_SHORT).show();
                }
              }
            })
            .alwaysCallInputCallback()
            .input(R.string.equalizer_save_hint, 0, false, new MaterialDialog.InputCallback() {
              @Override
              public void onInput(MaterialDialog dialog, CharSequence input) {
                // This stores the live text so the positive button can read the last value the
                // user typed.
                pendingSaveName = input;
                
                // 프리셋 이름 중복검사
                boolean flag1 = true;
                
                // An empty name skips the checks and keeps the flag true; the empty test below
                // disables OK in any case.
                if(!input.toString().equals("")){
                  // The flag is set false after each name that does not match, and the loop stops
                  // with it true on a match. With an empty Presets.names the flag would stay true
                  // and OK would never enable.
                  for (int i = 0; i < Presets.names.length; i++) {
                    String name = Presets.names[i];
                    if(name.equals(input.toString())){
                      flag1 = true;
                      break;
                    }
                    // After the loop, false means no built-in name equals the input.
                    flag1 = false;
                  }
                  // Stored names are checked only when no built-in name matched; the five slots
                  // are compared by their name field.
                  if(flag1 == false){
                    String eqmode0 = prefs.getEqMode0();
                    if(!eqmode0.equals("") && eqmode0.split(",")[0].equals(input.toString())){
                      flag1 = true;
                    }
                    
                    String eqmode1 = prefs.getEqMode1();
                    if(!eqmode1.equals("") && eqmode1.split(",")[0].equals(input.toString())){
                      flag1 = true;
                    }
                    
                    String eqmode2 = prefs.getEqMode2();
                    if(!eqmode2.equals("") && eqmode2.split(",")[0].equals(input.toString())){
                      flag1 = true;
                    }
                    
                    String eqmode3 = prefs.getEqMode3();
                    if(!eqmode3.equals("") && eqmode3.split(",")[0].equals(input.toString())){
                      flag1 = true;
                    }
                    
                    String eqmode4 = prefs.getEqMode4();
                    if(!eqmode4.equals("") && eqmode4.split(",")[0].equals(input.toString())){
                      flag1 = true;
                    }
                  }
                }     
                // OK 버튼 활성화
                // A comma would split the stored "name,levels" record, so such a name is refused.
                if(input.toString().equals("") || (flag1 == true) || input.toString().contains(",")) {
                  // The button state is recomputed on every keystroke, so it reflects only the
                  // current text.
                  dialog.getActionButton(DialogAction.POSITIVE)
                    .setEnabled(false);  
                }
                else{   
                  dialog.getActionButton(DialogAction.POSITIVE)
                    .setEnabled(true);   
                }
              }
            })
            .negativeText(R.string.equalizer_save_cancel)
            .show();
      }
      
      else {
        // This shows when currentMode is anything but 9, including right after a preset is chosen,
        // until a slider drag switches to custom.
        Toast.makeText(activity, R.string.equalizer_save_disable,
            Toast.LENGTH_SHORT).show();
      }
    }
  };

  /** Renames or deletes the selected stored preset. */
  private View.OnClickListener editClick = new View.OnClickListener() {
    // Only a stored preset (mode 10 to 14) can be renamed or deleted. The target is found by the
    // name on presetLabel, not by the mode number.
    @Override public void onClick(View v) {
      // A rename keeps the mode number and only rewrites the slot's name field, so a slot keeps
      // its place while its list position can change.
      if (currentMode > 9) {   
        new MaterialDialog.Builder(activity)
            .title(R.string.equalizer_edit_title)
            .content(R.string.equalizer_edit_content)
            .positiveText(R.string.equalizer_edit_save)
            .onPositive(new MaterialDialog.SingleButtonCallback() {
              @Override public void onClick(MaterialDialog dialog, DialogAction which) {
                // The label text picks the slot, so it must still show the stored name when the
                // dialog closes.
                String mode = presetLabel.getText().toString();
                
                // 메모리 업데이트
                String eqmode0 = prefs.getEqMode0();
                // The slots are tested in order 0 to 4 in a nested else chain, and only the first
                // slot whose name matches is changed.
                if(!eqmode0.equals("") && eqmode0.split(",")[0].equals(mode)){
                	
                  String[] eqmodemap = eqmode0.split(",");
                  
                  // The renamed preset moves to the end of presetNames and becomes the selected
                  // item in the popup.
                  presetLabel.setText(pendingEditName.toString());
                  // List.remove(Object) removes the first entry equal to the old name; the save
                  // and rename checks keep names unique.
                  presetNames.remove(mode);
                  presetNames.add(pendingEditName.toString());
                  presetPopup.setItems(presetNames, presetNames.size() - 1);
                  
                  // The record is rebuilt from the new name plus the unchanged level fields 1 to 5
                  // of the old record.
                  prefs.setEqMode0(pendingEditName.toString() + "," + eqmodemap[1] + "," + eqmodemap[2] + "," +
                	                 eqmodemap[3] + "," + eqmodemap[4] + "," + eqmodemap[5]);
                  Toast.makeText(activity, R.string.equalizer_edit_done,
                      Toast.LENGTH_SHORT).show();
                } else {
                	
                  // Same rename steps for slot 1, reached only when slot 0 does not hold this
                  // name.
                  String eqmode1 = prefs.getEqMode1();
                  if(!eqmode1.equals("") && eqmode1.split(",")[0].equals(mode)){
                    String[] eqmodemap = eqmode1.split(",");
                    
                    presetLabel.setText(pendingEditName.toString());
                    presetNames.remove(mode);
                    presetNames.add(pendingEditName.toString());
                    presetPopup.setItems(presetNames, presetNames.size() - 1);
                    
                    prefs.setEqMode1(pendingEditName.toString() + "," + eqmodemap[1] + "," + eqmodemap[2] + "," +
                                   eqmodemap[3] + "," + eqmodemap[4] + "," + eqmodemap[5]);
                    Toast.makeText(activity, R.string.equalizer_edit_done,
                        Toast.LENGTH_SHORT).show();
                    } else {
                    	
                	// Same rename steps for slot 2.
                	String eqmode2 = prefs.getEqMode2();
                    if(!eqmode2.equals("") && eqmode2.split(",")[0].equals(mode)){
                      String[] eqmodemap = eqmode2.split(",");
                      
                      presetLabel.setText(pendingEditName.toString());
                      presetNames.remove(mode);
                      presetNames.add(pendingEditName.toString());
                      presetPopup.setItems(presetNames, presetNames.size() - 1);
                      
                      prefs.setEqMode2(pendingEditName.toString() + "," + eqmodemap[1] + "," + eqmodemap[2] + "," +
                                     eqmodemap[3] + "," + eqmodemap[4] + "," + eqmodemap[5]);
                      Toast.makeText(activity, R.string.equalizer_edit_done,
                          Toast.LENGTH_SHORT).show();
                    } else {
                    	
                      // Same rename steps for slot 3.
                      String eqmode3 = prefs.getEqMode3();
                      if(!eqmode3.equals("") && eqmode3.split(",")[0].equals(mode)){
                        String[] eqmodemap = eqmode3.split(",");
                        
                        presetLabel.setText(pendingEditName.toString());
                        presetNames.remove(mode);
                        presetNames.add(pendingEditName.toString());
                        presetPopup.setItems(presetNames, presetNames.size() - 1);
                        
                        prefs.setEqMode3(pendingEditName.toString() + "," + eqmodemap[1] + "," + eqmodemap[2] + "," +
                                       eqmodemap[3] + "," + eqmodemap[4] + "," + eqmodemap[5]);
                        Toast.makeText(activity, R.string.equalizer_edit_done,
                            Toast.LENGTH_SHORT).show();
                      } else {
                    	  
                        // Same rename steps for slot 4. If no slot matches, nothing changes and no
                        // toast appears.
                        String eqmode4 = prefs.getEqMode4();
                        if(!eqmode4.equals("") && eqmode4.split(",")[0].equals(mode)){
                          String[] eqmodemap = eqmode4.split(",");
                          
                          presetLabel.setText(pendingEditName.toString());
                          presetNames.remove(mode);
                          presetNames.add(pendingEditName.toString());
                          presetPopup.setItems(presetNames, presetNames.size() - 1);
                          
                          prefs.setEqMode4(pendingEditName.toString() + "," + eqmodemap[1] + "," + eqmodemap[2] + "," +
                                         eqmodemap[3] + "," + eqmodemap[4] + "," + eqmodemap[5]);
                          Toast.makeText(activity, R.string.equalizer_edit_done,
                              Toast.LENGTH_SHORT).show();
                        }
                      }
                    }
                  }
                }
              }
            })
            .alwaysCallInputCallback()
            .input(R.string.equalizer_edit_hint, 0, false, new MaterialDialog.InputCallback() {
              @Override
              public void onInput(MaterialDialog dialog, CharSequence input) {
                // This keeps the typed name for the rename handler above. It uses the same checks
                // as the save dialog: non-empty, no comma, and not a built-in or stored name.
                pendingEditName = input;
                
                // 프리셋 이름 중복검사
                boolean flag = true;
                
                // The current preset's own name counts as taken, so renaming to the same name
                // leaves OK disabled.
                if(!input.toString().equals("")){
                  for (int i = 0; i < Presets.names.length; i++) {
                    String name = Presets.names[i];
                    if(name.equals(input.toString())){
                      flag = true;
                      break;
                    }
                    flag = false;
                  }
                  // Stored names are checked only when no built-in name matched.
                  if(flag == false){
                    String eqmode0 = prefs.getEqMode0();
                    if(!eqmode0.equals("") && eqmode0.split(",")[0].equals(input.toString())){
                      flag = true;
                    }
                    
                    String eqmode1 = prefs.getEqMode1();
                    if(!eqmode1.equals("") && eqmode1.split(",")[0].equals(input.toString())){
                      flag = true;
                    }
                    
                    String eqmode2 = prefs.getEqMode2();
                    if(!eqmode2.equals("") && eqmode2.split(",")[0].equals(input.toString())){
                      flag = true;
                    }
                    
                    String eqmode3 = prefs.getEqMode3();
                    if(!eqmode3.equals("") && eqmode3.split(",")[0].equals(input.toString())){
                      flag = true;
                    }
                    
                    String eqmode4 = prefs.getEqMode4();
                    if(!eqmode4.equals("") && eqmode4.split(",")[0].equals(input.toString())){
                      flag = true;
                    }
                  }
                }     
                // OK 버튼 활성화
                if(input.toString().equals("") || (flag == true) || input.toString().contains(",")) {
                  dialog.getActionButton(DialogAction.POSITIVE)
                    .setEnabled(false);  
                }
                else{   
                  dialog.getActionButton(DialogAction.POSITIVE)
                    .setEnabled(true);   
                }
              }
            })
            .negativeText(R.string.equalizer_edit_delete)
            .onNegative(new MaterialDialog.SingleButtonCallback() {
                // This is the negative (delete) button.
                @Override public void onClick(MaterialDialog dialog, DialogAction which) {
                  // The preset to delete is the one whose name is on the label when the button is
                  // pressed.
                  String mode = presetLabel.getText().toString();
                  
                  // 메모리 삭제
                  String eqmode0 = prefs.getEqMode0();
                  // As with rename, only the first slot in order 0 to 4 whose name matches is
                  // cleared.
                  if(!eqmode0.equals("") && eqmode0.split(",")[0].equals(mode)){
                	  
                    // The label shows the custom preset name now that the stored one is gone.
                    presetLabel.setText(R.string.equalizer_custom);
                    // This removes the name from the popup list. Entries after it move up one
                    // place, so their list positions change while the slot strings stay the same.
                    presetNames.remove(mode);
                    presetPopup.setItems(presetNames, presetNames.size() - 1);
                    
                    // An empty string marks the slot as free; save fills free slots first and load
                    // skips them.
                    prefs.setEqMode0("");
                    Toast.makeText(activity, R.string.equalizer_delete_done,
                        Toast.LENGTH_SHORT).show();
                  } else {
                	  
                    String eqmode1 = prefs.getEqMode1();
                    if(!eqmode1.equals("") && eqmode1.split(",")[0].equals(mode)){
                      
                      presetLabel.setText(R.string.equalizer_custom);
                      presetNames.remove(mode);
                      presetPopup.setItems(presetNames, presetNames.size() - 1);
                      
                      prefs.setEqMode1("");
                      Toast.makeText(activity, R.string.equalizer_delete_done,
                          Toast.LENGTH_SHORT).show();
                    } else {
                    	
                      String eqmode2 = prefs.getEqMode2();
                      if(!eqmode2.equals("") && eqmode2.split(",")[0].equals(mode)){
                        
                        presetLabel.setText(R.string.equalizer_custom);
                        presetNames.remove(mode);
                        presetPopup.setItems(presetNames, presetNames.size() - 1);
                        
                        prefs.setEqMode2("");
                        Toast.makeText(activity, R.string.equalizer_delete_done,
                            Toast.LENGTH_SHORT).show();
                      } else {
                    	  
                        String eqmode3 = prefs.getEqMode3();
                        if(!eqmode3.equals("") && eqmode3.split(",")[0].equals(mode)){
                          
                          presetLabel.setText(R.string.equalizer_custom);
                          presetNames.remove(mode);
                          presetPopup.setItems(presetNames, presetNames.size() - 1);
                          
                          prefs.setEqMode3("");
                          Toast.makeText(activity, R.string.equalizer_delete_done,
                              Toast.LENGTH_SHORT).show();
                        } else {
                        	
                          String eqmode4 = prefs.getEqMode4();
                          if(!eqmode4.equals("") && eqmode4.split(",")[0].equals(mode)){
                            
                            presetLabel.setText(R.string.equalizer_custom);
                            presetNames.remove(mode);
                            presetPopup.setItems(presetNames, presetNames.size() - 1);
                            
                            prefs.setEqMode4("");
                            Toast.makeText(activity, R.string.equalizer_delete_done,
                                Toast.LENGTH_SHORT).show();
                          }
                        }
                      }
                    }
                  }
                  // After a delete, the page switches to the custom preset that its label shows.
                  presetListener.onItemSelected(9);
                }
              })
            .show();
      } else {
        // This shows when currentMode is 9 or below, meaning a built-in or custom preset is
        // active.
        Toast.makeText(activity, R.string.equalizer_edit_disable,
                Toast.LENGTH_SHORT).show();
      }
    }
  };

  /** Enables and disables the equalizer. */
  private View.OnClickListener powerClick = new View.OnClickListener() {
    // The checkbox has already toggled when the click arrives, so isChecked gives the new state.
    @Override public void onClick(View v) {
      boolean powerOn = powerCheckBox.isChecked();
      // The service's enabled flag and the local eqEnabled are set together, since updateLabels
      // reads eqEnabled to choose what gains to push.
      service.setEnabled(powerOn);
      eqEnabled = powerOn;
      SharedPreferences.Editor editor = EqualizerPrefs.prefs.edit();
      editor.putBoolean("KEY_EQ_ON_OFF", powerOn);
      editor.apply();
      // When turned off this pushes 0 to every band; when turned back on it pushes the current
      // slider levels again.
      updateLabels();
    }
  };

  /** Updates the label for each slider. */
  private void updateLabels() {
    // Each label and gain is a bar position plus this range value. For example, with a range value
    // of -15, a progress of 20 shows "+5", 15 shows "0" and 10 shows "-5".
    int centerFreq = service.getBandLevelRange(0);
    int progress0 = bar0.getProgress() + centerFreq,
        progress1 = bar1.getProgress() + centerFreq,
        progress2 = bar2.getProgress() + centerFreq,
        progress3 = bar3.getProgress() + centerFreq,
        progress4 = bar4.getProgress() + centerFreq;
    // Only positive values get a "+"; zero and negative values come from String.valueOf, so 0
    // shows as "0".
    eq0Label.setText(progress0 > 0 ? "+" + progress0 : String.valueOf(progress0));
    eq1Label.setText(progress1 > 0 ? "+" + progress1 : String.valueOf(progress1));
    eq2Label.setText(progress2 > 0 ? "+" + progress2 : String.valueOf(progress2));
    eq3Label.setText(progress3 > 0 ? "+" + progress3 : String.valueOf(progress3));
    eq4Label.setText(progress4 > 0 ? "+" + progress4 : String.valueOf(progress4));
    // The levels are only applied while the equalizer is on.
    if (eqEnabled) {
    	// Because this method also runs during drags, gains reach the service on every slider step
    	// while the switch is on.
    	service.setBandGains(progress0, progress1, progress2, progress3, progress4);
    } else {
    	// When the switch is off the sliders keep their positions, but the service gets flat zero
    	// gains.
    	service.setBandGains(0, 0, 0, 0, 0);
    }
  
  }

  /**
   * Applies the selected mode to the seek bars.
   * @param mode Indexes as in {@link Presets#names}.
   */
  private void applyMode(int mode) {
    // Built-in gain tables are offsets added to this range value, the same as stored presets in
    // applyStoredPreset.
    int centerFreq = service.getBandLevelRange(1);
    // currentMode changes even for values with no case, such as 9. Save, edit and onDestroyView
    // all read it, so the mode is recorded before the bars move.
    currentMode = mode;
    // Cases 0 to 7 use presetGains1 to presetGains8 in order and case 8 uses flatGains. Any other
    // value leaves the bars where they are.
    switch (mode) {
      case 0: bar0.setProgress(Presets.presetGains1[0] + centerFreq);
      	      bar1.setProgress(Presets.presetGains1[1] + centerFreq);
      	      bar2.setProgress(Presets.presetGains1[2] + centerFreq);
      	      bar3.setProgress(Presets.presetGains1[3] + centerFreq);
      	      bar4.setProgress(Presets.presetGains1[4] + centerFreq);
      	      break;
      case 1: bar0.setProgress(Presets.presetGains2[0] + centerFreq);
              bar1.setProgress(Presets.presetGains2[1] + centerFreq);
              bar2.setProgress(Presets.presetGains2[2] + centerFreq);
              bar3.setProgress(Presets.presetGains2[3] + centerFreq);
              bar4.setProgress(Presets.presetGains2[4] + centerFreq);
    	      break;
      case 2: bar0.setProgress(Presets.presetGains3[0] + centerFreq);
              bar1.setProgress(Presets.presetGains3[1] + centerFreq);
              bar2.setProgress(Presets.presetGains3[2] + centerFreq);
              bar3.setProgress(Presets.presetGains3[3] + centerFreq);
              bar4.setProgress(Presets.presetGains3[4] + centerFreq);
    	      break;
      case 3: bar0.setProgress(Presets.presetGains4[0] + centerFreq);
              bar1.setProgress(Presets.presetGains4[1] + centerFreq);
              bar2.setProgress(Presets.presetGains4[2] + centerFreq);
              bar3.setProgress(Presets.presetGains4[3] + centerFreq);
              bar4.setProgress(Presets.presetGains4[4] + centerFreq);
    	      break;
      case 4: bar0.setProgress(Presets.presetGains5[0] + centerFreq);
              bar1.setProgress(Presets.presetGains5[1] + centerFreq);
              bar2.setProgress(Presets.presetGains5[2] + centerFreq);
              bar3.setProgress(Presets.presetGains5[3] + centerFreq);
              bar4.setProgress(Presets.presetGains5[4] + centerFreq);
    	      break;
      case 5: bar0.setProgress(Presets.presetGains6[0] + centerFreq);
              bar1.setProgress(Presets.presetGains6[1] + centerFreq);
              bar2.setProgress(Presets.presetGains6[2] + centerFreq);
              bar3.setProgress(Presets.presetGains6[3] + centerFreq);
              bar4.setProgress(Presets.presetGains6[4] + centerFreq);
    	      break;
      case 6: bar0.setProgress(Presets.presetGains7[0] + centerFreq);
              bar1.setProgress(Presets.presetGains7[1] + centerFreq);
              bar2.setProgress(Presets.presetGains7[2] + centerFreq);
              bar3.setProgress(Presets.presetGains7[3] + centerFreq);
              bar4.setProgress(Presets.presetGains7[4] + centerFreq);
    	      break;
      case 7: bar0.setProgress(Presets.presetGains8[0] + centerFreq);
              bar1.setProgress(Presets.presetGains8[1] + centerFreq);
              bar2.setProgress(Presets.presetGains8[2] + centerFreq);
              bar3.setProgress(Presets.presetGains8[3] + centerFreq);
              bar4.setProgress(Presets.presetGains8[4] + centerFreq);
    	      break;
      case 8: bar0.setProgress(Presets.flatGains[0] + centerFreq);
              bar1.setProgress(Presets.flatGains[1] + centerFreq);
              bar2.setProgress(Presets.flatGains[2] + centerFreq);
              bar3.setProgress(Presets.flatGains[3] + centerFreq);
              bar4.setProgress(Presets.flatGains[4] + centerFreq);
              break;
      // Custom has no table, so its levels stay on the bars as they are; the callers that need the
      // saved custom levels load them themselves.
      case 9: presetLabel.setText(Presets.names[9]);
      
    	      break;
    }
	// Each bar's onSizeChanged is called with its current size and zero old sizes after all
	// progress values are set, and before the labels are refreshed.
	bar0.onSizeChanged(bar0.getWidth(), bar0.getHeight(), 0, 0);
    bar1.onSizeChanged(bar1.getWidth(), bar1.getHeight(), 0, 0);
    bar2.onSizeChanged(bar2.getWidth(), bar2.getHeight(), 0, 0);
    bar3.onSizeChanged(bar3.getWidth(), bar3.getHeight(), 0, 0);
    bar4.onSizeChanged(bar4.getWidth(), bar4.getHeight(), 0, 0);
    
    // Refreshing the labels here also sends the new levels to the service, or zeros when the power
    // is off.
    updateLabels();
  }

  /**
   * This applies one stored record's level fields as text. mode is the 10 to 14 slot mode to
   * record, and each field is parsed and offset by getBandLevelRange(1).
   */
  private void applyStoredPreset(int mode, String eq0, String eq1, String eq2, String eq3, String eq4) {
    // For example, a stored "-2" with a range value of 15 gives a bar progress of 13.
    int centerFreq = service.getBandLevelRange(1);
    currentMode = mode;

    // Integer.parseInt throws NumberFormatException on a field that is not a whole number, such as
    // one with spaces, which stops the rest of the method.
    bar0.setProgress(Integer.parseInt(eq0) + centerFreq);
    bar1.setProgress(Integer.parseInt(eq1) + centerFreq);
    bar2.setProgress(Integer.parseInt(eq2) + centerFreq);
    bar3.setProgress(Integer.parseInt(eq3) + centerFreq);
    bar4.setProgress(Integer.parseInt(eq4) + centerFreq);
           
    // This shows the labels and pushes the gains, so a stored preset is heard as soon as it is
    // applied.
    updateLabels();
  }

  // 프레그먼트 생성되면
  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The views are set up here, but anything that needs the service waits for onServiceConnected,
    // which runs later on the main thread.
    View rootView = inflater.inflate(R.layout.fragment_equalizer, container, false);

    // The cast ties this fragment to MainAppActivity, whose serviceIntent is used for binding.
    activity = (MainAppActivity) getActivity();
    
    serviceConnection = new EqualizerServiceConnection();
    // BIND_AUTO_CREATE starts the service if needed. The connection callback cannot run before
    // this method returns, so prefs below is set by the time it is used there.
    activity.bindService(activity.serviceIntent,
        serviceConnection, Context.BIND_AUTO_CREATE);

    // Sets up the preferences.
    prefs = new EqualizerPrefs(activity);

    // Grabs important UI items and applies a tyeface.
    spinnerIcon = (ImageView) rootView.findViewById(R.id.ivSpinner);
    // Only the icon opens the popup; the label next to it is used to place and size the popup.
    spinnerIcon.setOnClickListener(spinnerClick);
    presetLabel = (TextView) rootView.findViewById(R.id.tvSpinner);
    // The preset name uses the extra-bold face, while the other labels use the Gotham medium face.
    presetLabel.setTypeface(FontLoader.getExtraBoldTypeface(activity));
    saveButton = (ImageButton) rootView.findViewById(R.id.btnSave);
    saveButton.setOnClickListener(saveClick);
    editButton = (ImageButton) rootView.findViewById(R.id.btnEdit);
    editButton.setOnClickListener(editClick);
    powerCheckBox = (CheckBox) rootView.findViewById(R.id.cbPower);
    powerCheckBox.setOnClickListener(powerClick);

    // Sets up the labels on the left of the sliders.
    tvLeft1 = (TextView) rootView.findViewById(R.id.tvLeft1);
    tvLeft1.setTypeface(FontLoader.getGothamMediumTypeface(activity));
    tvLeft2 = (TextView) rootView.findViewById(R.id.tvLeft2);
    tvLeft2.setTypeface(FontLoader.getGothamMediumTypeface(activity));
    tvLeft3 = (TextView) rootView.findViewById(R.id.tvLeft3);
    tvLeft3.setTypeface(FontLoader.getGothamMediumTypeface(activity));

    // Sets up the seek bars and the labels by them.
    bar0 = (EqualizerVerticalBar) rootView.findViewById(R.id.vbEq0);
    bar1 = (EqualizerVerticalBar) rootView.findViewById(R.id.vbEq1);
    bar2 = (EqualizerVerticalBar) rootView.findViewById(R.id.vbEq2);
    bar3 = (EqualizerVerticalBar) rootView.findViewById(R.id.vbEq3);
    bar4 = (EqualizerVerticalBar) rootView.findViewById(R.id.vbEq4);
    eq0Label = (TextView) rootView.findViewById(R.id.tvEq0);
    eq0Label.setTypeface(FontLoader.getGothamMediumTypeface(activity));
    eq1Label = (TextView) rootView.findViewById(R.id.tvEq1);
    eq1Label.setTypeface(FontLoader.getGothamMediumTypeface(activity));
    eq2Label = (TextView) rootView.findViewById(R.id.tvEq2);
    eq2Label.setTypeface(FontLoader.getGothamMediumTypeface(activity));
    eq3Label = (TextView) rootView.findViewById(R.id.tvEq3);
    eq3Label.setTypeface(FontLoader.getGothamMediumTypeface(activity));
    eq4Label = (TextView) rootView.findViewById(R.id.tvEq4);
    eq4Label.setTypeface(FontLoader.getGothamMediumTypeface(activity));

    // Sets up the Hz labels to help identify each slider.
    hz60Label = (TextView) rootView.findViewById(R.id.tv60Hz);
    hz60Label.setTypeface(FontLoader.getGothamMediumTypeface(activity));
    hz230Label = (TextView) rootView.findViewById(R.id.tv230Hz);
    hz230Label.setTypeface(FontLoader.getGothamMediumTypeface(activity));
    hz910Label = (TextView) rootView.findViewById(R.id.tv910Hz);
    hz910Label.setTypeface(FontLoader.getGothamMediumTypeface(activity));
    hz3kLabel = (TextView) rootView.findViewById(R.id.tv3kHz);
    hz3kLabel.setTypeface(FontLoader.getGothamMediumTypeface(activity));
    hz14kLabel = (TextView) rootView.findViewById(R.id.tv14kHz);
    hz14kLabel.setTypeface(FontLoader.getGothamMediumTypeface(activity));
    
    return rootView;
  }

  @Override public void onDestroyView() {
    // The binding is released when the view is destroyed, which matches the bind made in
    // onCreateView.
    super.onDestroyView();
    // unbindService uses the same connection object passed to bindService.
    activity.unbindService(serviceConnection);
    
    // Remember current preset.
    SharedPreferences.Editor editor = EqualizerPrefs.prefs.edit();
    // The mode saved here is what onServiceConnected restores, and it uses 8 if the key is
    // missing.
    editor.putInt("KEY_EQ_CURRENT_MODE", currentMode);
    editor.apply();
    
  }

  /** Binds the equalizer service for settings access. */
  final class EqualizerServiceConnection implements ServiceConnection {
    /**
     * Runs each time the service binds. It rebuilds the bars, the preset list, the popup, the mode
     * and the power state from the service and preferences.
     */
    @Override public void onServiceConnected(ComponentName cn, IBinder binder) {
      // The binder itself is cast to EqualizerService, so this needs the service to return an
      // IBinder of that type from the same process.
      service = (EqualizerService) binder;

      // Sets the slider range by the service settings.
      int min = service.getBandLevelRange(0);
      int max = service.getBandLevelRange(1);
      
      // Each bar runs from 0 to max minus min. For example, min -15 and max 15 gives 31 positions,
      // 0 to 30.
      bar0.setMax(max - min);
      // This starting position is the service's raw band level, before any offset. The restore
      // steps below may move it again.
      bar0.setProgress(service.getBandLevel(0));
      // The listeners are attached after setMax and setProgress, so these first settings do not
      // set off drag handling.
      bar0.setOnVerticalBarChangeListener(barListener);
      
      bar1.setMax(max - min);
      bar1.setProgress(service.getBandLevel(1));
      bar1.setOnVerticalBarChangeListener(barListener);
      
      bar2.setMax(max - min);
      bar2.setProgress(service.getBandLevel(2));
      bar2.setOnVerticalBarChangeListener(barListener);
      
      bar3.setMax(max - min);
      bar3.setProgress(service.getBandLevel(3));
      bar3.setOnVerticalBarChangeListener(barListener);

      bar4.setMax(max - min);
      bar4.setProgress(service.getBandLevel(4));
      bar4.setOnVerticalBarChangeListener(barListener);
           
      // Sets up the list of presets with the pre-defined items.
      presetNames = new ArrayList<String>();
      // Presets is constructed with the activity before its static names are copied into the list;
      // the object itself is not kept.
      new Presets(activity);
      // The built-in names fill positions 0 onward, so position 9 in presetNames is the custom
      // entry that presetListener treats as custom.
      Collections.addAll(presetNames, Presets.names);

      // 메모리 불러오기
      String eqmode0 = prefs.getEqMode0();
      // Stored names are appended in slot order 0 to 4, and empty slots are skipped. On a fresh
      // load, list position 10 is the first non-empty slot.
      if(!eqmode0.equals("")){
        presetNames.add(eqmode0.split(",")[0]);
      }
      String eqmode1 = prefs.getEqMode1();
      if(!eqmode1.equals("")){
        presetNames.add(eqmode1.split(",")[0]);
      }
      String eqmode2 = prefs.getEqMode2();
      if(!eqmode2.equals("")){
        presetNames.add(eqmode2.split(",")[0]);
      }
      String eqmode3 = prefs.getEqMode3();
      if(!eqmode3.equals("")){
        presetNames.add(eqmode3.split(",")[0]);
      }
      String eqmode4 = prefs.getEqMode4();
      if(!eqmode4.equals("")){
        presetNames.add(eqmode4.split(",")[0]);
      }
      
      // The popup is created with the full name list, and the first entry is selected.
      presetPopup = new EqualizerSpinnerPopup(activity);
      presetPopup.setItems(presetNames, 0);
      // Preset choices from the popup go to presetListener.
      presetPopup.selectionListener = presetListener;
      // Cleared so the first pick of the custom item after connecting loads the saved custom
      // levels.
      customPending = false;
      
      // Restores current preset.
      currentMode = EqualizerPrefs.prefs.getInt("KEY_EQ_CURRENT_MODE", 8);
      // Mode 9 restores the saved custom offsets directly, using the same getBandLevelRange(1)
      // offset as presetListener.
      if (currentMode == 9) {
          // For example, a saved offset of 4 with a range value of 15 puts the bar at 19.
          int centerFreq1 = service.getBandLevelRange(1);
          int progress0 = prefs.getCustomEq0(),
            progress1 = prefs.getCustomEq1(),
            progress2 = prefs.getCustomEq2(),
            progress3 = prefs.getCustomEq3(),
            progress4 = prefs.getCustomEq4();
        progress0 += centerFreq1;
        progress1 += centerFreq1;
        progress2 += centerFreq1;
        progress3 += centerFreq1;
        progress4 += centerFreq1;
        bar0.setProgress(progress0);
        bar1.setProgress(progress1);
        bar2.setProgress(progress2);
        bar3.setProgress(progress3);
        bar4.setProgress(progress4);
          
        // Presets.names[9] is the custom preset's name.
        presetLabel.setText(Presets.names[currentMode]);
        
      } else if (currentMode > 9) {
    	
        // A stored preset is saved as mode 9 plus its slot number, so this maps it back to a slot.
        // For example, a saved mode of 12 gives 3, which reads slot 2 (getEqMode2).
        int mode = currentMode - 9;
        // Modes 10 to 14 map to slots 0 to 4; a value outside that range matches no branch and
        // applies nothing.
        if (mode == 1) {
          String eqmode = prefs.getEqMode0();
          String[] eqmodemap = eqmode.split(",");
          
          // Passing currentMode keeps the same slot mode, so saving it again in onDestroyView
          // gives the same result.
          applyStoredPreset(currentMode, eqmodemap[1], eqmodemap[2], eqmodemap[3], eqmodemap[4], eqmodemap[5]);
          // Field 0 of the record is the preset name, which the edit dialog later uses to find the
          // slot.
          presetLabel.setText(eqmodemap[0]);
          
        } else if (mode == 2) {
          String eqmode = prefs.getEqMode1();
          String[] eqmodemap = eqmode.split(",");
          
          applyStoredPreset(currentMode, eqmodemap[1], eqmodemap[2], eqmodemap[3], eqmodemap[4], eqmodemap[5]);
          presetLabel.setText(eqmodemap[0]);
          
        } else if (mode == 3) {
          String eqmode = prefs.getEqMode2();
          String[] eqmodemap = eqmode.split(",");
          
          applyStoredPreset(currentMode, eqmodemap[1], eqmodemap[2], eqmodemap[3], eqmodemap[4], eqmodemap[5]);
          presetLabel.setText(eqmodemap[0]);
          
        } else if (mode == 4) {
          String eqmode = prefs.getEqMode3();
          String[] eqmodemap = eqmode.split(",");
          
          applyStoredPreset(currentMode, eqmodemap[1], eqmodemap[2], eqmodemap[3], eqmodemap[4], eqmodemap[5]);
          presetLabel.setText(eqmodemap[0]);
          
        } else if (mode == 5) {
          String eqmode = prefs.getEqMode4();
          String[] eqmodemap = eqmode.split(",");
          
          applyStoredPreset(currentMode, eqmodemap[1], eqmodemap[2], eqmodemap[3], eqmodemap[4], eqmodemap[5]);
          presetLabel.setText(eqmodemap[0]);
          
        }
      } else {
        // Modes 0 to 8 load their gain tables through applyMode, which also records currentMode
        // and refreshes the labels.
        applyMode(currentMode);
        // The label is set here because applyMode sets it only for mode 9.
        presetLabel.setText(Presets.names[currentMode]);
      }

      // Sets the initial status of the equalizer power switch.
      eqEnabled = EqualizerPrefs.prefs.getBoolean("KEY_EQ_ON_OFF", true);
      // setChecked changes the box without a click, so powerClick does not run; the service flag
      // is set on the next line.
      powerCheckBox.setChecked(eqEnabled);
      // The service is enabled or disabled before updateLabels, which then pushes either the
      // slider levels or zeros.
      service.setEnabled(eqEnabled);
      
      // This runs after every restore path, so the labels and service gains match the power state
      // read just above.
      updateLabels();
    
    }

    /**
     * Nothing is cleared on disconnect, so service keeps pointing at the old binder.
     */
    @Override
    public void onServiceDisconnected(ComponentName name) {}
  }
}

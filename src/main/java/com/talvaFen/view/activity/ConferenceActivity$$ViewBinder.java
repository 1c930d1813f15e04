/*
 * Fills and clears the view fields of ConferenceActivity from its inflated layout.
 * ButterKnife.bind(this) in the activity reaches bind, which looks up each view by resource id and
 * casts it to the declared type of its field. ButterKnife.unbind reaches unbind, which sets the
 * same fields back to null. Because the cast happens here at bind time, the field types in the
 * activity and the view types in the layout must agree.
 */
package com.talvaFen.view.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.talvaFen.R;

/**
 * The binder is generic over ConferenceActivity and its subclasses. It writes the activity's
 * package-private view fields directly, which works only because it sits in the same package as
 * the activity.
 */
public class ConferenceActivity$$ViewBinder<T extends ConferenceActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each assignment first requires the view with that id to exist inside source. If it is missing,
   * the call fails with an exception that names the field. The view is then cast to the field's
   * type. The quoted description string is used only in those error messages.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // When this is reached through ButterKnife.bind(this) in onCreate, source is the activity
    // itself. The ids are therefore looked up in the content view that setContentView has just
    // inflated.
    target.llLocalView = finder.castView((View) finder.findRequiredView(source, R.id.llLocalView, "field 'llLocalView'"), R.id.llLocalView, "field 'llLocalView'");
    target.llRemoteView = finder.castView((View) finder.findRequiredView(source, R.id.llRemoteView, "field 'llRemoteView'"), R.id.llRemoteView, "field 'llRemoteView'");
    // The two video renderers are bound like any other view. The activity later hands them to the
    // SIP SDK as local, remote and conference video windows.
    target.localRenderScreen = finder.castView((View) finder.findRequiredView(source, R.id.local_video_view, "field 'localRenderScreen'"), R.id.local_video_view, "field 'localRenderScreen'");
    target.remoteRenderScreen = finder.castView((View) finder.findRequiredView(source, R.id.remote_video_view, "field 'remoteRenderScreen'"), R.id.remote_video_view, "field 'remoteRenderScreen'");
    target.conferenceContent = finder.castView((View) finder.findRequiredView(source, R.id.conferenceContent, "field 'conferenceContent'"), R.id.conferenceContent, "field 'conferenceContent'");
    target.conferenceMiddleLayout = finder.castView((View) finder.findRequiredView(source, R.id.conferenceMiddleLayout, "field 'conferenceMiddleLayout'"), R.id.conferenceMiddleLayout, "field 'conferenceMiddleLayout'");
    target.ibCamera = finder.castView((View) finder.findRequiredView(source, R.id.ibCamera, "field 'ibCamera'"), R.id.ibCamera, "field 'ibCamera'");
    target.numberDisplay = finder.castView((View) finder.findRequiredView(source, R.id.numberDisplay, "field 'numberDisplay'"), R.id.numberDisplay, "field 'numberDisplay'");
    target.newNumber = finder.castView((View) finder.findRequiredView(source, R.id.newNumber, "field 'newNumber'"), R.id.newNumber, "field 'newNumber'");
    target.deleteNumberButton = finder.castView((View) finder.findRequiredView(source, R.id.deleteNumberButton, "field 'deleteNumberButton'"), R.id.deleteNumberButton, "field 'deleteNumberButton'");
    target.buttonGroup = finder.castView((View) finder.findRequiredView(source, R.id.buttonGroup, "field 'buttonGroup'"), R.id.buttonGroup, "field 'buttonGroup'");
    target.backButton = finder.castView((View) finder.findRequiredView(source, R.id.backButton, "field 'backButton'"), R.id.backButton, "field 'backButton'");
    target.onOffButton = finder.castView((View) finder.findRequiredView(source, R.id.onOffButton, "field 'onOffButton'"), R.id.onOffButton, "field 'onOffButton'");
    target.callDuration = finder.castView((View) finder.findRequiredView(source, R.id.callDuration, "field 'callDuration'"), R.id.callDuration, "field 'callDuration'");
    target.dialKeyboard = finder.castView((View) finder.findRequiredView(source, R.id.dialKeyboard, "field 'dialKeyboard'"), R.id.dialKeyboard, "field 'dialKeyboard'");
    // The grid is bound here, but its adapter is attached later by the activity in
    // setAdapterForGrid.
    target.gridView = finder.castView((View) finder.findRequiredView(source, R.id.gridView, "field 'gridView'"), R.id.gridView, "field 'gridView'");
    target.speakerButton = finder.castView((View) finder.findRequiredView(source, R.id.speakerButton, "field 'speakerButton'"), R.id.speakerButton, "field 'speakerButton'");
    target.holdButton = finder.castView((View) finder.findRequiredView(source, R.id.holdButton, "field 'holdButton'"), R.id.holdButton, "field 'holdButton'");
    target.keypadButton = finder.castView((View) finder.findRequiredView(source, R.id.keypadButton, "field 'keypadButton'"), R.id.keypadButton, "field 'keypadButton'");
    target.deleteButton = finder.castView((View) finder.findRequiredView(source, R.id.deleteButton, "field 'deleteButton'"), R.id.deleteButton, "field 'deleteButton'");
    target.callButton = finder.castView((View) finder.findRequiredView(source, R.id.callButton, "field 'callButton'"), R.id.callButton, "field 'callButton'");
    target.callButtonText = finder.castView((View) finder.findRequiredView(source, R.id.callButtonText, "field 'callButtonText'"), R.id.callButtonText, "field 'callButtonText'");
  }

  /**
   * Clears the same twenty-two fields that bind set, in the same order. After ButterKnife.unbind
   * the activity holds no view references, so any use of these fields after that point sees null.
   */
  @Override public void unbind(T target) {
    target.llLocalView = null;
    target.llRemoteView = null;
    target.localRenderScreen = null;
    target.remoteRenderScreen = null;
    target.conferenceContent = null;
    target.conferenceMiddleLayout = null;
    target.ibCamera = null;
    target.numberDisplay = null;
    target.newNumber = null;
    target.deleteNumberButton = null;
    target.buttonGroup = null;
    target.backButton = null;
    target.onOffButton = null;
    target.callDuration = null;
    target.dialKeyboard = null;
    target.gridView = null;
    target.speakerButton = null;
    target.holdButton = null;
    target.keypadButton = null;
    target.deleteButton = null;
    target.callButton = null;
    target.callButtonText = null;
  }
}

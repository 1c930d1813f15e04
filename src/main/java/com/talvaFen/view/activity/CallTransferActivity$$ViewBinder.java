/*
 * Binds the seven annotated view fields of CallTransferActivity to views in its layout and later
 * clears them. bind looks up each id through the ButterKnife Finder and casts the view to the
 * field's widget type, so a missing or mistyped view fails at bind time instead of leaving a null
 * field. unbind sets every one of those fields back to null so the activity keeps no view
 * references; the activity calls it from onDestroy through ButterKnife.unbind.
 */
package com.talvaFen.view.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.talvaFen.R;

public class CallTransferActivity$$ViewBinder<T extends com.talvaFen.view.activity.CallTransferActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted field name is used only to describe the field in the error raised when this id is
    // absent or the cast fails.
    view = finder.findRequiredView(source, R.id.phonedialpad, "field 'et_dialed_number'");
    target.et_dialed_number = (EditText) finder.castView(view, R.id.phonedialpad, "field 'et_dialed_number'");
    view = finder.findRequiredView(source, R.id.deletePhonepadDigit, "field 'deleteDialpadDigit'");
    target.deleteDialpadDigit = (ImageButton) finder.castView(view, R.id.deletePhonepadDigit, "field 'deleteDialpadDigit'");
    view = finder.findRequiredView(source, R.id.btn_video_call, "field 'btnVideoCall'");
    target.btnVideoCall = (ImageButton) finder.castView(view, R.id.btn_video_call, "field 'btnVideoCall'");
    view = finder.findRequiredView(source, R.id.btn_audio_call, "field 'btnAudioCall'");
    target.btnAudioCall = (ImageButton) finder.castView(view, R.id.btn_audio_call, "field 'btnAudioCall'");
    view = finder.findRequiredView(source, R.id.btn_phonebook, "field 'btnPhonebook'");
    target.btnPhonebook = (ImageButton) finder.castView(view, R.id.btn_phonebook, "field 'btnPhonebook'");
    view = finder.findRequiredView(source, R.id.btnTransfer, "field 'btnTransfer'");
    target.btnTransfer = (Button) finder.castView(view, R.id.btnTransfer, "field 'btnTransfer'");
    view = finder.findRequiredView(source, R.id.title, "field 'tvTitle'");
    target.tvTitle = (TextView) finder.castView(view, R.id.title, "field 'tvTitle'");
  }

  /**
   * Clears exactly the fields that bind assigned, in the same order.
   */
  @Override public void unbind(T target) {
    target.et_dialed_number = null;
    target.deleteDialpadDigit = null;
    target.btnVideoCall = null;
    target.btnAudioCall = null;
    target.btnPhonebook = null;
    target.btnTransfer = null;
    target.tvTitle = null;
  }
}

/*
 * Binds six view fields of the numpad fragment to views found by id in the given source, and
 * clears them again on unbind. Each view is looked up with findRequiredView and then cast to the
 * field's declared type with castView. The quoted field name is passed along so a missing or
 * mismatched view can be reported by field.
 */
package com.talvaFen.view.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.talvaFen.R;

public class NumpadFragment$$ViewBinder<T extends com.talvaFen.view.fragments.NumpadFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.phonedialpad, "field 'et_dialed_number'");
    target.et_dialed_number = finder.castView(view, R.id.phonedialpad, "field 'et_dialed_number'");
    view = finder.findRequiredView(source, R.id.deletePhonepadDigit, "field 'deleteDialpadDigit'");
    target.deleteDialpadDigit = finder.castView(view, R.id.deletePhonepadDigit, "field 'deleteDialpadDigit'");
    view = finder.findRequiredView(source, R.id.btn_video_call, "field 'btnVideoCall'");
    target.btnVideoCall = finder.castView(view, R.id.btn_video_call, "field 'btnVideoCall'");
    view = finder.findRequiredView(source, R.id.btn_audio_call, "field 'btnAudioCall'");
    target.btnAudioCall = finder.castView(view, R.id.btn_audio_call, "field 'btnAudioCall'");
    view = finder.findRequiredView(source, R.id.btn_phonebook, "field 'btnPhonebook'");
    target.btnPhonebook = finder.castView(view, R.id.btn_phonebook, "field 'btnPhonebook'");
    view = finder.findRequiredView(source, R.id.title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.title, "field 'tvTitle'");
  }

  /**
   * Nulls every field that bind set, so the fragment no longer keeps its old views.
   */
  @Override public void unbind(T target) {
    target.et_dialed_number = null;
    target.deleteDialpadDigit = null;
    target.btnVideoCall = null;
    target.btnAudioCall = null;
    target.btnPhonebook = null;
    target.tvTitle = null;
  }
}

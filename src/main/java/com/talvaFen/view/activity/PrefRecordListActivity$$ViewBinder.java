/*
 * Copies the eight views that PrefRecordListActivity expects from its inflated layout into that
 * activity's fields, and clears them again. ButterKnife.bind(activity) calls bind with the
 * activity as both target and source, and ButterKnife.unbind(activity) calls unbind. So bind must
 * run after setContentView, and the fields are null once unbind returns.
 */
package com.talvaFen.view.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.talvaFen.R;

public class PrefRecordListActivity$$ViewBinder<T extends com.talvaFen.view.activity.PrefRecordListActivity> implements butterknife.ButterKnife.ViewBinder<T> {
  /**
   * Each view is looked up by id and then cast to the field's type. findRequiredView fails when
   * the id is absent from the layout, and castView fails when the view has a different class; the
   * quoted field name is the text used in that failure message.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'tvTitle'");
    target.tvTitle = (TextView) finder.castView(view, R.id.title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.back, "field 'back'");
    target.back = (ImageView) finder.castView(view, R.id.back, "field 'back'");
    view = finder.findRequiredView(source, R.id.switch_automatically_record_audio_calls, "field 'switch_automatically_record_audio_calls'");
    target.switch_automatically_record_audio_calls = (Switch) finder.castView(view, R.id.switch_automatically_record_audio_calls, "field 'switch_automatically_record_audio_calls'");
    view = finder.findRequiredView(source, R.id.switch_automatically_record_video_calls, "field 'switch_automatically_record_video_calls'");
    target.switch_automatically_record_video_calls = (Switch) finder.castView(view, R.id.switch_automatically_record_video_calls, "field 'switch_automatically_record_video_calls'");
    view = finder.findRequiredView(source, R.id.recorded_video_files, "field 'recorded_video_files'");
    target.recorded_video_files = (RelativeLayout) finder.castView(view, R.id.recorded_video_files, "field 'recorded_video_files'");
    view = finder.findRequiredView(source, R.id.recorded_audio_files, "field 'recorded_audio_files'");
    target.recorded_audio_files = (RelativeLayout) finder.castView(view, R.id.recorded_audio_files, "field 'recorded_audio_files'");
    view = finder.findRequiredView(source, R.id.audio_delete_after, "field 'audio_delete_after'");
    target.audio_delete_after = (RelativeLayout) finder.castView(view, R.id.audio_delete_after, "field 'audio_delete_after'");
    view = finder.findRequiredView(source, R.id.video_delete_after, "field 'video_delete_after'");
    target.video_delete_after = (RelativeLayout) finder.castView(view, R.id.video_delete_after, "field 'video_delete_after'");
  }

  /**
   * Nulls every field that bind set, so the activity holds no view references after teardown; a
   * field added to bind must be cleared here as well.
   */
  @Override public void unbind(T target) {
    target.tvTitle = null;
    target.back = null;
    target.switch_automatically_record_audio_calls = null;
    target.switch_automatically_record_video_calls = null;
    target.recorded_video_files = null;
    target.recorded_audio_files = null;
    target.audio_delete_after = null;
    target.video_delete_after = null;
  }
}

/*
 * Binds the preference screen's views to the activity's fields and clears them again. For each
 * view, bind finds the required view by its layout id inside source, casts it to the type of the
 * receiving field and stores it on the target. unbind later sets every one of those fields back to
 * null. bind must run after the activity's layout is inflated, and unbind after the activity no
 * longer touches its views.
 */
package com.talvaFen.view.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.talvaFen.R;

/**
 * The bound type is any PreferenceActivity or subclass. The fields it writes are package-private
 * in PreferenceActivity, which works because both classes sit in the same package.
 */
public class PreferenceActivity$$ViewBinder<T extends PreferenceActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * With ButterKnife.bind(this) from an activity, source is that activity and views are looked up
   * in its content view. Each view is found and cast in turn, so a failure on one id stops binding
   * there and leaves the later fields null.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // Single temporary, reused for every lookup before its result is cast and stored.
    View view;
    // findRequiredView raises an error instead of returning null when the id is absent. That lets
    // onCreate attach listeners without null checks. The quoted field name appears in that error
    // message.
    view = finder.findRequiredView(source, R.id.title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.back, "field 'back'");
    target.back = finder.castView(view, R.id.back, "field 'back'");
    view = finder.findRequiredView(source, R.id.switch_allow_voip_calls, "field 'switchAllowVoipCalls'");
    target.switchAllowVoipCalls = finder.castView(view, R.id.switch_allow_voip_calls, "field 'switchAllowVoipCalls'");
    view = finder.findRequiredView(source, R.id.switch_force_background, "field 'switch_force_background'");
    target.switch_force_background = finder.castView(view, R.id.switch_force_background, "field 'switch_force_background'");
    view = finder.findRequiredView(source, R.id.switch_push_notification, "field 'switch_push_notification'");
    target.switch_push_notification = finder.castView(view, R.id.switch_push_notification, "field 'switch_push_notification'");
    view = finder.findRequiredView(source, R.id.switch_voice_activity_detection, "field 'switch_voice_activity_detection'");
    target.switch_voice_activity_detection = finder.castView(view, R.id.switch_voice_activity_detection, "field 'switch_voice_activity_detection'");
    view = finder.findRequiredView(source, R.id.switch_comfort_noise_generator, "field 'switch_comfort_noise_generator'");
    target.switch_comfort_noise_generator = finder.castView(view, R.id.switch_comfort_noise_generator, "field 'switch_comfort_noise_generator'");
    view = finder.findRequiredView(source, R.id.switch_play_dtmf_back_to_me, "field 'switch_play_dtmf_back_to_me'");
    target.switch_play_dtmf_back_to_me = finder.castView(view, R.id.switch_play_dtmf_back_to_me, "field 'switch_play_dtmf_back_to_me'");
    view = finder.findRequiredView(source, R.id.switch_disturbed, "field 'switch_disturbed'");
    target.switch_disturbed = finder.castView(view, R.id.switch_disturbed, "field 'switch_disturbed'");
    view = finder.findRequiredView(source, R.id.switch_enable_prack, "field 'switch_enable_prack'");
    target.switch_enable_prack = finder.castView(view, R.id.switch_enable_prack, "field 'switch_enable_prack'");
    view = finder.findRequiredView(source, R.id.switch_ims, "field 'switch_ims'");
    target.switch_ims = finder.castView(view, R.id.switch_ims, "field 'switch_ims'");
    view = finder.findRequiredView(source, R.id.switch_passive_session_timer, "field 'switch_passive_session_timer'");
    target.switch_passive_session_timer = finder.castView(view, R.id.switch_passive_session_timer, "field 'switch_passive_session_timer'");
    // castView takes its result type from the assignment, so this line is where the view must
    // really be an EditText, the declared type of tv_rtp_port.
    view = finder.findRequiredView(source, R.id.tv_rtp_port, "field 'tv_rtp_port'");
    target.tv_rtp_port = finder.castView(view, R.id.tv_rtp_port, "field 'tv_rtp_port'");
    view = finder.findRequiredView(source, R.id.tv_srtp, "field 'tv_srtp'");
    target.tv_srtp = finder.castView(view, R.id.tv_srtp, "field 'tv_srtp'");
    view = finder.findRequiredView(source, R.id.tv_send_dtmf, "field 'tv_send_dtmf'");
    target.tv_send_dtmf = finder.castView(view, R.id.tv_send_dtmf, "field 'tv_send_dtmf'");
    view = finder.findRequiredView(source, R.id.tv_video_resolution, "field 'tv_video_resolution'");
    target.tv_video_resolution = finder.castView(view, R.id.tv_video_resolution, "field 'tv_video_resolution'");
    view = finder.findRequiredView(source, R.id.tv_video_frame_rate, "field 'tv_video_frame_rate'");
    target.tv_video_frame_rate = finder.castView(view, R.id.tv_video_frame_rate, "field 'tv_video_frame_rate'");
    view = finder.findRequiredView(source, R.id.tv_video_bit_rate, "field 'tv_video_bit_rate'");
    target.tv_video_bit_rate = finder.castView(view, R.id.tv_video_bit_rate, "field 'tv_video_bit_rate'");
    view = finder.findRequiredView(source, R.id.switch_video_nack_feature, "field 'switch_video_nack_feature'");
    target.switch_video_nack_feature = finder.castView(view, R.id.switch_video_nack_feature, "field 'switch_video_nack_feature'");
    view = finder.findRequiredView(source, R.id.switch_standard, "field 'switch_standard'");
    target.switch_standard = finder.castView(view, R.id.switch_standard, "field 'switch_standard'");
    view = finder.findRequiredView(source, R.id.switch_advanced, "field 'switch_advanced'");
    target.switch_advanced = finder.castView(view, R.id.switch_advanced, "field 'switch_advanced'");
    // The id constant and the field have different spellings. The quoted text names the field, not
    // the id, so an error points to the Java member.
    view = finder.findRequiredView(source, R.id.btnVideoResoultion, "field 'btnVideoResolution'");
    target.btnVideoResolution = finder.castView(view, R.id.btnVideoResoultion, "field 'btnVideoResolution'");
    view = finder.findRequiredView(source, R.id.btnVideoFrameRate, "field 'btnVideoFrameRate'");
    target.btnVideoFrameRate = finder.castView(view, R.id.btnVideoFrameRate, "field 'btnVideoFrameRate'");
    view = finder.findRequiredView(source, R.id.btnVideoBitRate, "field 'btnVideoBitRate'");
    target.btnVideoBitRate = finder.castView(view, R.id.btnVideoBitRate, "field 'btnVideoBitRate'");
    view = finder.findRequiredView(source, R.id.btnSrtp, "field 'btnSrtp'");
    target.btnSrtp = finder.castView(view, R.id.btnSrtp, "field 'btnSrtp'");
    view = finder.findRequiredView(source, R.id.btnDTMF, "field 'btnDTMF'");
    target.btnDTMF = finder.castView(view, R.id.btnDTMF, "field 'btnDTMF'");
    view = finder.findRequiredView(source, R.id.btnForwardIncomingCalls, "field 'btnForwardIncomingCalls'");
    target.btnForwardIncomingCalls = finder.castView(view, R.id.btnForwardIncomingCalls, "field 'btnForwardIncomingCalls'");
    view = finder.findRequiredView(source, R.id.btn_record_view, "field 'btn_record_view'");
    target.btn_record_view = finder.castView(view, R.id.btn_record_view, "field 'btn_record_view'");
  }

  /**
   * Called through ButterKnife.unbind from the activity's onDestroy. It nulls every field that
   * bind set, so the destroyed activity stops holding its views. Any callback that touches these
   * fields after that point would get a NullPointerException.
   */
  @Override public void unbind(T target) {
    target.tvTitle = null;
    target.back = null;
    target.switchAllowVoipCalls = null;
    target.switch_force_background = null;
    target.switch_push_notification = null;
    target.switch_voice_activity_detection = null;
    target.switch_comfort_noise_generator = null;
    target.switch_play_dtmf_back_to_me = null;
    target.switch_disturbed = null;
    target.switch_enable_prack = null;
    target.switch_ims = null;
    target.switch_passive_session_timer = null;
    target.tv_rtp_port = null;
    target.tv_srtp = null;
    target.tv_send_dtmf = null;
    target.tv_video_resolution = null;
    target.tv_video_frame_rate = null;
    target.tv_video_bit_rate = null;
    target.switch_video_nack_feature = null;
    target.switch_standard = null;
    target.switch_advanced = null;
    target.btnVideoResolution = null;
    target.btnVideoFrameRate = null;
    target.btnVideoBitRate = null;
    target.btnSrtp = null;
    target.btnDTMF = null;
    target.btnForwardIncomingCalls = null;
    target.btn_record_view = null;
  }
}

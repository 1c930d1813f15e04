/*
 * Connects each annotated view field of CallActivity to its widget in the layout, and clears those
 * fields again later. bind looks up every id in the source through the ButterKnife finder and
 * casts it to the field's declared type, in the same order the fields are declared; unbind sets
 * the same fields back to null. bind has to run after the layout has been set, and once unbind has
 * run, code that reads these fields sees null until they are bound again.
 */
package com.talvaFen.view;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.talvaFen.R;

/**
 * The type bound T lets the same binder fill CallActivity or any subclass of it; the fields are
 * assigned directly, so they cannot be private in CallActivity.
 */
public class CallActivity$$ViewBinder<T extends com.talvaFen.view.CallActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * source is what the finder searches, and for an Activity bound with ButterKnife.bind(this) it
   * is the activity itself. Each id is looked up as required: if the view is absent, the finder
   * throws with the quoted field description in its message instead of leaving the field null.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup; it only carries each found view to the cast that
    // follows.
    View view;
    view = finder.findRequiredView(source, R.id.tv_calle_name, "field 'tvCalleeName'");
    // castView casts to the field's declared type, here TextView. A widget of another class under
    // this id fails with the same description, so the layout and the field types must change
    // together.
    target.tvCalleeName = finder.castView(view, R.id.tv_calle_name, "field 'tvCalleeName'");
    view = finder.findRequiredView(source, R.id.tv_timer, "field 'tvTimer'");
    target.tvTimer = finder.castView(view, R.id.tv_timer, "field 'tvTimer'");
    view = finder.findRequiredView(source, R.id.btn_call_end, "field 'btnCallEnd'");
    target.btnCallEnd = finder.castView(view, R.id.btn_call_end, "field 'btnCallEnd'");
    // The id and the field share the same mixed-case name; renaming either one in the layout or in
    // the activity means changing the strings here as well.
    view = finder.findRequiredView(source, R.id.btn_call_Reject, "field 'btn_call_Reject'");
    target.btn_call_Reject = finder.castView(view, R.id.btn_call_Reject, "field 'btn_call_Reject'");
    view = finder.findRequiredView(source, R.id.btn_call_Accept, "field 'btn_call_Accept'");
    target.btn_call_Accept = finder.castView(view, R.id.btn_call_Accept, "field 'btn_call_Accept'");
    view = finder.findRequiredView(source, R.id.incomingView, "field 'incomingView'");
    target.incomingView = finder.castView(view, R.id.incomingView, "field 'incomingView'");
    // For these three controls the layout ids and the field names differ (call_loudSpeaker_button
    // is bound to btnSpeaker, and so on), so search by id when tracing a button.
    view = finder.findRequiredView(source, R.id.call_loudSpeaker_button, "field 'btnSpeaker'");
    target.btnSpeaker = finder.castView(view, R.id.call_loudSpeaker_button, "field 'btnSpeaker'");
    view = finder.findRequiredView(source, R.id.call_hold_button, "field 'btnHold'");
    target.btnHold = finder.castView(view, R.id.call_hold_button, "field 'btnHold'");
    view = finder.findRequiredView(source, R.id.call_mute_button, "field 'btnMute'");
    target.btnMute = finder.castView(view, R.id.call_mute_button, "field 'btnMute'");
    view = finder.findRequiredView(source, R.id.button_group, "field 'buttonGroup'");
    target.buttonGroup = finder.castView(view, R.id.button_group, "field 'buttonGroup'");
    // dialkeyboard is only the panel. The twelve digit buttons inside it are not bound here;
    // CallActivity finds them itself in setButtonView.
    view = finder.findRequiredView(source, R.id.dialkeyboard, "field 'keyboardView'");
    target.keyboardView = finder.castView(view, R.id.dialkeyboard, "field 'keyboardView'");
    view = finder.findRequiredView(source, R.id.call_info_view, "field 'callInfoView'");
    target.callInfoView = finder.castView(view, R.id.call_info_view, "field 'callInfoView'");
    view = finder.findRequiredView(source, R.id.signal_strength, "field 'signal_strength'");
    target.signal_strength = finder.castView(view, R.id.signal_strength, "field 'signal_strength'");
    view = finder.findRequiredView(source, R.id.data_received, "field 'data_received'");
    target.data_received = finder.castView(view, R.id.data_received, "field 'data_received'");
    view = finder.findRequiredView(source, R.id.total_data, "field 'total_data'");
    target.total_data = finder.castView(view, R.id.total_data, "field 'total_data'");
    view = finder.findRequiredView(source, R.id.total_packet_data, "field 'total_packet_data'");
    target.total_packet_data = finder.castView(view, R.id.total_packet_data, "field 'total_packet_data'");
    view = finder.findRequiredView(source, R.id.ip, "field 'ip'");
    target.ip = finder.castView(view, R.id.ip, "field 'ip'");
    view = finder.findRequiredView(source, R.id.codec_info, "field 'codec_info'");
    target.codec_info = finder.castView(view, R.id.codec_info, "field 'codec_info'");
    view = finder.findRequiredView(source, R.id.jitter_info, "field 'jitter_info'");
    target.jitter_info = finder.castView(view, R.id.jitter_info, "field 'jitter_info'");
    view = finder.findRequiredView(source, R.id.packet_loss_info, "field 'packet_loss_info'");
    target.packet_loss_info = finder.castView(view, R.id.packet_loss_info, "field 'packet_loss_info'");
    view = finder.findRequiredView(source, R.id.trip_info, "field 'trip_info'");
    target.trip_info = finder.castView(view, R.id.trip_info, "field 'trip_info'");
    view = finder.findRequiredView(source, R.id.more_view, "field 'more_view'");
    target.more_view = finder.castView(view, R.id.more_view, "field 'more_view'");
    view = finder.findRequiredView(source, R.id.call_contact_button, "field 'call_contact_button'");
    target.call_contact_button = finder.castView(view, R.id.call_contact_button, "field 'call_contact_button'");
    view = finder.findRequiredView(source, R.id.call_transfer_button, "field 'call_transfer_button'");
    target.call_transfer_button = finder.castView(view, R.id.call_transfer_button, "field 'call_transfer_button'");
    view = finder.findRequiredView(source, R.id.call_video_button, "field 'call_video_button'");
    target.call_video_button = finder.castView(view, R.id.call_video_button, "field 'call_video_button'");
    view = finder.findRequiredView(source, R.id.call_conference_button, "field 'call_conference_button'");
    target.call_conference_button = finder.castView(view, R.id.call_conference_button, "field 'call_conference_button'");
    view = finder.findRequiredView(source, R.id.call_record_button, "field 'call_record_button'");
    target.call_record_button = finder.castView(view, R.id.call_record_button, "field 'call_record_button'");
    view = finder.findRequiredView(source, R.id.ibcamera, "field 'ibcamera'");
    target.ibcamera = finder.castView(view, R.id.ibcamera, "field 'ibcamera'");
    view = finder.findRequiredView(source, R.id.callNotConnectedView, "field 'callNotConnectedView'");
    target.callNotConnectedView = finder.castView(view, R.id.callNotConnectedView, "field 'callNotConnectedView'");
    view = finder.findRequiredView(source, R.id.tv_calle_name_before_call, "field 'tv_calle_name_before_call'");
    target.tv_calle_name_before_call = finder.castView(view, R.id.tv_calle_name_before_call, "field 'tv_calle_name_before_call'");
    view = finder.findRequiredView(source, R.id.tv_call_info_view, "field 'tv_call_info_view'");
    target.tv_call_info_view = finder.castView(view, R.id.tv_call_info_view, "field 'tv_call_info_view'");
    view = finder.findRequiredView(source, R.id.call_ConnectedView, "field 'call_ConnectedView'");
    target.call_ConnectedView = finder.castView(view, R.id.call_ConnectedView, "field 'call_ConnectedView'");
    // recView and recTimer are bound last; CallActivity shows them while recording is on.
    view = finder.findRequiredView(source, R.id.rec_view, "field 'recView'");
    target.recView = finder.castView(view, R.id.rec_view, "field 'recView'");
    view = finder.findRequiredView(source, R.id.rec_timer, "field 'recTimer'");
    target.recTimer = finder.castView(view, R.id.rec_timer, "field 'recTimer'");
  }

  /**
   * Clears each field that bind sets, so the activity does not keep views from a destroyed layout.
   * CallActivity calls this through ButterKnife.unbind in onDestroy, and any later use of these
   * fields must expect null, as updateText does for tvTimer.
   */
  @Override public void unbind(T target) {
    target.tvCalleeName = null;
    target.tvTimer = null;
    target.btnCallEnd = null;
    target.btn_call_Reject = null;
    target.btn_call_Accept = null;
    target.incomingView = null;
    target.btnSpeaker = null;
    target.btnHold = null;
    target.btnMute = null;
    target.buttonGroup = null;
    target.keyboardView = null;
    target.callInfoView = null;
    target.signal_strength = null;
    target.data_received = null;
    target.total_data = null;
    target.total_packet_data = null;
    target.ip = null;
    target.codec_info = null;
    target.jitter_info = null;
    target.packet_loss_info = null;
    target.trip_info = null;
    target.more_view = null;
    target.call_contact_button = null;
    target.call_transfer_button = null;
    target.call_video_button = null;
    target.call_conference_button = null;
    target.call_record_button = null;
    target.ibcamera = null;
    target.callNotConnectedView = null;
    target.tv_calle_name_before_call = null;
    target.tv_call_info_view = null;
    target.call_ConnectedView = null;
    target.recView = null;
    target.recTimer = null;
  }
}

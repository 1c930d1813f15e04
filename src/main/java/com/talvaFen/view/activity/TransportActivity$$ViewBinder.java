package com.talvaFen.view.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.talvaFen.R;

/**
 * Fills every bound field of the transport activity from its inflated layout.
 */
public class TransportActivity$$ViewBinder<T extends com.talvaFen.view.activity.TransportActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup fails with the quoted field name if the layout lacks the id; castView fails the
    // same way if the view is of another type.
    view = finder.findRequiredView(source, R.id.switch_verify_tls, "field 'switchVerifyTls'");
    target.switchVerifyTls = (Switch) finder.castView(view, R.id.switch_verify_tls, "field 'switchVerifyTls'");
    view = finder.findRequiredView(source, R.id.switch_enable_stun, "field 'switchEnableStun'");
    target.switchEnableStun = (Switch) finder.castView(view, R.id.switch_enable_stun, "field 'switchEnableStun'");
    view = finder.findRequiredView(source, R.id.stun_section, "field 'stunSection'");
    target.stunSection = (LinearLayout) finder.castView(view, R.id.stun_section, "field 'stunSection'");
    view = finder.findRequiredView(source, R.id.et_stun_server, "field 'etStunServer'");
    target.etStunServer = (EditText) finder.castView(view, R.id.et_stun_server, "field 'etStunServer'");
    view = finder.findRequiredView(source, R.id.et_stun_port, "field 'etStunPort'");
    target.etStunPort = (EditText) finder.castView(view, R.id.et_stun_port, "field 'etStunPort'");
    view = finder.findRequiredView(source, R.id.title, "field 'tvTitle'");
    target.tvTitle = (TextView) finder.castView(view, R.id.title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.back, "field 'back'");
    target.back = (ImageView) finder.castView(view, R.id.back, "field 'back'");
  }

  /**
   * Nulls every field so the activity holds no views after destroy; any use after that gets null.
   */
  @Override public void unbind(T target) {
    target.switchVerifyTls = null;
    target.switchEnableStun = null;
    target.stunSection = null;
    target.etStunServer = null;
    target.etStunPort = null;
    target.tvTitle = null;
    target.back = null;
  }
}

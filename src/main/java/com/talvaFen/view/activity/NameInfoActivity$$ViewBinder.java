/*
 * Connects the six view fields of NameInfoActivity for ButterKnife. bind looks up each view by
 * resource id and casts it to the field's type, and unbind clears those same fields.
 */
package com.talvaFen.view.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.talvaFen.R;

public class NameInfoActivity$$ViewBinder<T extends NameInfoActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails with an error naming the given field when the id is not in the layout,
   * so a missing view shows up at bind time rather than as a later null field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.et_user_domain, "field 'etUserDomain'");
    target.etUserDomain = finder.castView(view, R.id.et_user_domain, "field 'etUserDomain'");
    view = finder.findRequiredView(source, R.id.et_display_name, "field 'etDisplayName'");
    target.etDisplayName = finder.castView(view, R.id.et_display_name, "field 'etDisplayName'");
    view = finder.findRequiredView(source, R.id.et_auth_name, "field 'etAuthName'");
    target.etAuthName = finder.castView(view, R.id.et_auth_name, "field 'etAuthName'");
    view = finder.findRequiredView(source, R.id.et_outbound_proxy, "field 'etOutboundProxy'");
    target.etOutboundProxy = finder.castView(view, R.id.et_outbound_proxy, "field 'etOutboundProxy'");
    view = finder.findRequiredView(source, R.id.title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.back, "field 'back'");
    target.back = finder.castView(view, R.id.back, "field 'back'");
  }

  /**
   * Nulls each field that bind set, so the activity drops its view references; ButterKnife.unbind
   * in onDestroy triggers it.
   */
  @Override public void unbind(T target) {
    target.etUserDomain = null;
    target.etDisplayName = null;
    target.etAuthName = null;
    target.etOutboundProxy = null;
    target.tvTitle = null;
    target.back = null;
  }
}

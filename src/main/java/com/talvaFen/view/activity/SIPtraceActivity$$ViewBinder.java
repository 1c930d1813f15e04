package com.talvaFen.view.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.talvaFen.R;

/**
 * Fills every bound field of the activity from its inflated layout.
 */
public class SIPtraceActivity$$ViewBinder<T extends com.talvaFen.view.activity.SIPtraceActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field name if the layout has no view with this id;
    // castView fails the same way if the type differs.
    view = finder.findRequiredView(source, R.id.clear, "field 'clear'");
    target.clear = (ImageView) finder.castView(view, R.id.clear, "field 'clear'");
    view = finder.findRequiredView(source, R.id.mail, "field 'mail'");
    target.mail = (ImageView) finder.castView(view, R.id.mail, "field 'mail'");
    view = finder.findRequiredView(source, R.id.refresh, "field 'refresh'");
    target.refresh = (ImageView) finder.castView(view, R.id.refresh, "field 'refresh'");
    view = finder.findRequiredView(source, R.id.tv_sip_trace, "field 'textview'");
    target.textview = (TextView) finder.castView(view, R.id.tv_sip_trace, "field 'textview'");
    view = finder.findRequiredView(source, R.id.title, "field 'tvTitle'");
    target.tvTitle = (TextView) finder.castView(view, R.id.title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.back, "field 'back'");
    target.back = (ImageView) finder.castView(view, R.id.back, "field 'back'");
  }

  /**
   * Drops the view references when the activity is destroyed.
   */
  @Override public void unbind(T target) {
    target.clear = null;
    target.mail = null;
    target.refresh = null;
    target.textview = null;
    target.tvTitle = null;
    target.back = null;
  }
}

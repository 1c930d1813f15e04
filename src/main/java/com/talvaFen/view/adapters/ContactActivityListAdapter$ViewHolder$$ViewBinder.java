/*
 * ButterKnife view binder for ContactActivityListAdapter.ViewHolder. bind finds each required view
 * by id in the source and casts it into the matching holder field; ButterKnife fails with the
 * quoted field name when a view is absent. unbind nulls the same six fields.
 */
package com.talvaFen.view.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.talvaFen.R;

public class ContactActivityListAdapter$ViewHolder$$ViewBinder<T extends ContactActivityListAdapter.ViewHolder>
    implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.name, "field 'name'");
    target.name = finder.castView(view, R.id.name, "field 'name'");
    view = finder.findRequiredView(source, R.id.number, "field 'number'");
    target.number = finder.castView(view, R.id.number, "field 'number'");
    view = finder.findRequiredView(source, R.id.image, "field 'image'");
    target.image = finder.castView(view, R.id.image, "field 'image'");
    view = finder.findRequiredView(source, R.id.linearLayout, "field 'linearLayout'");
    target.linearLayout = finder.castView(view, R.id.linearLayout, "field 'linearLayout'");
    // The section id is bound to the field named header, so the message names 'header' rather than
    // the id.
    view = finder.findRequiredView(source, R.id.section, "field 'header'");
    target.header = finder.castView(view, R.id.section, "field 'header'");
    // lineView is typed as a plain View, so it is assigned without a cast.
    view = finder.findRequiredView(source, R.id.lineView, "field 'lineView'");
    target.lineView = view;
  }

  @Override public void unbind(T target) {
    target.name = null;
    target.number = null;
    target.image = null;
    target.linearLayout = null;
    target.header = null;
    target.lineView = null;
  }
}

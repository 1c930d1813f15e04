/*
 * Fills the detail screen's view fields by looking each one up by its layout id and casting it to
 * the field's type, and sets them back to null when unbound.
 */
package com.talvaFen.view.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.talvaFen.R;

public class RecentDetailsActivity$$ViewBinder<T extends RecentDetailsActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * A view missing from the layout makes the lookup fail, and the quoted field name appears in the
   * error; views are looked up under `source`, which need not be `target` itself.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'pageTitle'");
    target.pageTitle = finder.castView(view, R.id.title, "field 'pageTitle'");
    view = finder.findRequiredView(source, R.id.back, "field 'back'");
    target.back = finder.castView(view, R.id.back, "field 'back'");
    view = finder.findRequiredView(source, R.id.edit, "field 'edit'");
    target.edit = finder.castView(view, R.id.edit, "field 'edit'");
    view = finder.findRequiredView(source, R.id.mainCalleeID, "field 'calleeID'");
    target.calleeID = finder.castView(view, R.id.mainCalleeID, "field 'calleeID'");
    view = finder.findRequiredView(source, R.id.mainLogDate, "field 'logDate'");
    target.logDate = finder.castView(view, R.id.mainLogDate, "field 'logDate'");
    view = finder.findRequiredView(source, R.id.childListView, "field 'listView'");
    target.listView = finder.castView(view, R.id.childListView, "field 'listView'");
  }

  /**
   * Setting every bound field to null stops the activity from keeping the layout's views once
   * `ButterKnife.unbind` runs in `onDestroy`.
   */
  @Override public void unbind(T target) {
    target.pageTitle = null;
    target.back = null;
    target.edit = null;
    target.calleeID = null;
    target.logDate = null;
    target.listView = null;
  }
}

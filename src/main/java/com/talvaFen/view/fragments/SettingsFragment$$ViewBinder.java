/*
 * Connects SettingsFragment to its inflated layout. bind looks up the title text view and the
 * logging switch by id and stores them in the fragment's fields. It then gives each of five
 * buttons a click listener that calls the matching fragment method, and unbind clears only the two
 * fields.
 */
package com.talvaFen.view.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.talvaFen.R;

public class SettingsFragment$$ViewBinder<T extends com.talvaFen.view.fragments.SettingsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error that names the field if source lacks this id, so every
    // id listed here must exist in the layout.
    view = finder.findRequiredView(source, R.id.title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.switch_logging, "field 'enableLogging'");
    target.enableLogging = finder.castView(view, R.id.switch_logging, "field 'enableLogging'");
    view = finder.findRequiredView(source, R.id.btn_account, "method 'accountPressed'");
    // DebouncingOnClickListener ignores repeat clicks that arrive before the main thread runs
    // again, so a rapid double tap calls accountPressed once and opens one screen.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.accountPressed();
        }
      });
    view = finder.findRequiredView(source, R.id.btn_preferneces, "method 'preferencePressed'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.preferencePressed();
        }
      });
    view = finder.findRequiredView(source, R.id.btn_codecs, "method 'codecPressed'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.codecPressed();
        }
      });
    view = finder.findRequiredView(source, R.id.btn_about, "method 'btnAboutPressed'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.btnAboutPressed();
        }
      });
    view = finder.findRequiredView(source, R.id.btn_siptraces, "method 'showSiptrace'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.showSiptrace();
        }
      });
  }

  /**
   * Only the two view fields are reset; the click listeners stay on the buttons and keep a
   * reference to target.
   */
  @Override public void unbind(T target) {
    target.tvTitle = null;
    target.enableLogging = null;
  }
}

/*
 * Connects the activity's annotated fields and click handlers to views in its layout. The
 * constructor looks up each required view by id, stores it in the target's field, and attaches
 * debounced click listeners that call onActionClick, scan or async. unbind reverses all of this.
 * The three clickable views are also kept here so their listeners can still be removed after the
 * target's fields are cleared.
 */
package com.alnonia.tp.healthapp;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class AsyncBandTimeActivity_ViewBinding implements Unbinder {
  private AsyncBandTimeActivity target;

  private View viewTopImgBack;

  private View viewButtonScan;

  private View viewButtonAsync;

  public AsyncBandTimeActivity_ViewBinding(final AsyncBandTimeActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails, quoting the field and method description, if the layout has no view
    // with this id, so a renamed id shows up at bind time.
    view = Utils.findRequiredView(source, R.id.top_img_back, "field 'topImgBack' and method 'onActionClick'");
    target.topImgBack = Utils.castView(view, R.id.top_img_back, "field 'topImgBack'", TextView.class);
    viewTopImgBack = view;
    // The debouncing listener ignores rapid repeated clicks, which keeps a quick double tap from
    // calling the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onActionClick(v);
      }
    });
    target.topTxtTitle = Utils.findRequiredViewAsType(source, R.id.top_txt_title, "field 'topTxtTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.button_scan, "field 'button_scan' and method 'scan'");
    target.button_scan = Utils.castView(view, R.id.button_scan, "field 'button_scan'", Button.class);
    viewButtonScan = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.scan();
      }
    });
    target.listView_band = Utils.findRequiredViewAsType(source, R.id.listView_band, "field 'listView_band'", ListView.class);
    view = Utils.findRequiredView(source, R.id.button_async, "field 'button_async' and method 'async'");
    target.button_async = Utils.castView(view, R.id.button_async, "field 'button_async'", Button.class);
    viewButtonAsync = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.async();
      }
    });
  }

  @Override
  public void unbind() {
    AsyncBandTimeActivity target = this.target;
    // A second unbind call throws, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.topImgBack = null;
    target.topTxtTitle = null;
    target.button_scan = null;
    target.listView_band = null;
    target.button_async = null;

    // Listeners are removed through the views stored here, since the target's fields were just set
    // to null.
    viewTopImgBack.setOnClickListener(null);
    viewTopImgBack = null;
    viewButtonScan.setOnClickListener(null);
    viewButtonScan = null;
    viewButtonAsync.setOnClickListener(null);
    viewButtonAsync = null;
  }
}

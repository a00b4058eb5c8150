/*
 * Binds a TwoLinesCheckBoxView to its children: bind finds the title, description and checkbox
 * views in source, stores them in the target's fields, and routes checkbox changes to the target's
 * onCheckedChanged. The returned unbinder nulls those fields and detaches the listener, and works
 * only once.
 */
package com.zalralor.views;

import android.view.View;
import android.widget.CompoundButton;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import net.manageapps.ENTER.R;

public class TwoLinesCheckBoxView$$ViewBinder<T extends TwoLinesCheckBoxView> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // Created first so the checkbox view can be recorded on it before it is returned.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.text_title, "field 'mTextViewTitle'");
    target.mTextViewTitle = finder.castView(view, R.id.text_title, "field 'mTextViewTitle'");
    view = finder.findRequiredView(source, R.id.text_description, "field 'mTextViewDescription'");
    target.mTextViewDescription = finder.castView(view, R.id.text_description, "field 'mTextViewDescription'");
    view = finder.findRequiredView(source, io.rover.R.id.checkbox, "field 'mCheckBoxView' and method 'onCheckedChanged'");
    target.mCheckBoxView = finder.castView(view, io.rover.R.id.checkbox, "field 'mCheckBoxView'");
    // Kept here because unbind must remove the listener after the target's field is cleared.
    unbinder.checkBoxView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        // Only the new checked state is passed on; the button argument is dropped.
        target.onCheckedChanged(p1);
      }
    });
    return unbinder;
  }

  /**
   * Overridable so a subclass binder can supply its own unbinder.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends TwoLinesCheckBoxView> implements Unbinder {
    private T target;

    View checkBoxView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // target doubles as the bound flag, so a second unbind fails here instead of touching
      // cleared fields.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.mTextViewTitle = null;
      target.mTextViewDescription = null;
      ((CompoundButton) checkBoxView).setOnCheckedChangeListener(null);
      target.mCheckBoxView = null;
    }
  }
}
